package unnamed;

/** Created once when SaveManager is first used; it has nothing of its own to set up. */
final class Bootstrap {
}

package unnamed;

/** Start-up step after GameData's tables: loads the item, equipment and role tables of /res/dg.i. */
public final class ResourceInit {
   public static void init() {
      GameDataLoader.load();
   }
}

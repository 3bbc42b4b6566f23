package game;

/** Number of actors linked into the active list: spawnActor adds one, removeActor takes one away. */
final class ActorCounter {
   static int count;

   static void increment() {
      count++;
   }
}

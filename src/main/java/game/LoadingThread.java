package game;

/** Started by setScene(3): takes the level load one step at a time until loadStep reaches 100. */
final class LoadingThread extends Thread {
   public final void run() {
      // Yields between steps so the 50 ms frame thread keeps drawing the loading bar.
      while (GameState.getLoadStep() < 100) {
         GameState.loadNextStep();
         Thread.yield();
      }
   }
}

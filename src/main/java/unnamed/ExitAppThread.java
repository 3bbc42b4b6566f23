/*
 * Runs on its own thread: asks the platform to open the splash screen's link, waits three seconds,
 * then ends the MIDlet, only printing any exception.
 */
package unnamed;

final class ExitAppThread extends Thread {
   @Override
   public final void run() {
      try {
         SplashScreen.getMidlet().platformRequest(SplashScreen.getMoreUrl());
         Thread.sleep(3000L);
         SplashScreen.getMidlet().notifyDestroyed();
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }
}

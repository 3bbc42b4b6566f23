package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet: creates the one game canvas on the first start and shows it. */
public final class GameMIDlet extends MIDlet {
   public static GameMIDlet instance;
   public static GameState gameCanvas;

   public GameMIDlet() {
      // Set before the canvas exists: GameState() hands it to the splash screen.
      instance = this;
   }

   protected final void startApp() {
      // A resume shows the same canvas again instead of building a second one.
      if (gameCanvas == null) {
         gameCanvas = new GameState();
      }
      Display.getDisplay(this).setCurrent(gameCanvas);
   }

   protected final void pauseApp() {
   }

   public final void destroyApp(boolean unconditional) {
      notifyDestroyed();
   }
}

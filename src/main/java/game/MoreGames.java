package game;

import javax.microedition.lcdui.Graphics;

import unnamed.Font2;
import unnamed.KeyInput;
import unnamed.SplashScreen;

/**
 * The "more games" screen: scene 25 from the main menu, scene 11 from elsewhere. It shows the
 * [MOREURL] link of /res/ac.i; confirm opens it in the phone's browser, back leaves.
 */
final class MoreGames {
   private static String url;

   static void load() {
      url = SplashScreen.getMoreUrl();
   }

   /** fromMenu: back returns to the main menu, otherwise to the scene before. */
   static void updateList(boolean fromMenu) {
      if (KeyInput.isTriggered(20480)) {
         try {
            GameMIDlet.instance.platformRequest(url);
         } catch (Exception e) {
            e.printStackTrace();
         }
      } else if (KeyInput.isTriggered(8192)) {
         GameState.setScene(fromMenu ? 2 : GameState.prevSceneId);
      }
   }

   static void drawList(Graphics g, boolean fromMenu) {
      GameState.clearScreen(g, 0);
      GameUtil.drawOutlinedString(g, "\u66f4\u591a\u6e38\u620f", 120, 100, 17, 16764672, -1);
      if (url != null) {
         GameUtil.drawOutlinedString(g, url, 120, 160, 17, 16777215, -1);
      }
      GameState.drawBottomText(g, Font2.confirmLabels[0], Font2.confirmLabels[1], 16764672, -1);
   }

   static void update() {
      updateList(false);
   }

   static void draw(Graphics g) {
      drawList(g, false);
   }
}

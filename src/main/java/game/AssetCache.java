package game;

import unnamed.UiDraw;

/** Last start-up step: loads the menu layout (/res/um.i) and its sprites (/res/ir.i) before any menu is drawn. */
final class AssetCache {
   static void preload() {
      new UiDraw();
   }
}

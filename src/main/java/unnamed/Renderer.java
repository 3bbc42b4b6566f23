package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws image regions for SpriteFrames with MIDP's own drawRegion. The sprite and tile data code a
 * transform as 0 to 3 quarter turns clockwise, 4 mirror, 5 vertical flip, 6 and 7 the mirrored
 * quarter and three-quarter turns (Sprite2 mirrors 0, 2, 1 and 3 into 4, 5, 6 and 7).
 */
public final class Renderer {
   /** MIDP Sprite transform for each data transform. */
   private static final int[] transforms = {Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180,
      Sprite.TRANS_ROT270, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270, Sprite.TRANS_MIRROR_ROT90};

   public final void drawRegion(Graphics g, Image image, int srcX, int srcY, int width, int height, int x, int y, int anchor, int transform) {
      g.drawRegion(image, srcX, srcY, width, height, transforms[transform], x, y, anchor);
   }
}

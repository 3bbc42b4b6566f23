/*
 * Extends Sprite2 with its own position and draws the inherited tile and frame there, mirrored
 * when direction is -1. paintScreenWithFrames converts the position to screen space using the
 * camera scroll and passes a frame list, while paintScreen draws at the stored position with no
 * frame list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Sprite extends Sprite2 {
   private int posX;
   private int posY;

   public Sprite(MapLayer layer) {
      super(layer);
   }

   public Sprite(MapLayer layer, int x, int y) {
      super(layer);
      this.posX = x;
      this.posY = y;
   }

   public Sprite(MapLayer layer, int x, int y, int animation) {
      super(layer);
      this.posX = x;
      this.posY = y;
      this.setFrame(animation);
   }

   public final void setPosition(int x, int y) {
      this.posX = x;
      this.posY = y;
   }

   public final void setX(int x) {
      this.posX = x;
   }

   public final void setY(int y) {
      this.posY = y;
   }

   public final void paintScreenWithFrames(Graphics graphics, short[] frames) {
      boolean mirrored = this.getDirection() == -1;
      // Subtracting Camera scroll turns the stored position into screen coordinates.
      this.draw(graphics, super.tileIndex, super.frameIndex, this.posX - Camera.scrollX, this.posY - Camera.scrollY, mirrored, frames);
   }

   public final void paintScreen(Graphics graphics) {
      boolean mirrored = this.getDirection() == -1;
      // Uses the stored position unchanged, so it must already be in screen coordinates.
      this.draw(graphics, super.tileIndex, super.frameIndex, this.posX, this.posY, mirrored, null);
   }
}

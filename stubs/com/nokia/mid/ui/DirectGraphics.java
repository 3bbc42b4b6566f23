/* Stand-in for the Nokia UI API's DirectGraphics (device library), not the real one: only what the game calls. */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectGraphics {
   private final Graphics g;

   DirectGraphics(Graphics g) {
      this.g = g;
   }

   /** Fills the polygon with an ARGB colour: opaque as a triangle fan, translucent as an alpha-blended image. */
   public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
      int alpha = argbColor >>> 24;
      if (alpha == 0 || nPoints < 3) {
         return;
      }
      if (alpha == 255) {
         int color = g.getColor();
         g.setColor(argbColor & 0xFFFFFF);
         for (int i = 1; i < nPoints - 1; i++) {
            g.fillTriangle(xPoints[xOffset], yPoints[yOffset], xPoints[xOffset + i], yPoints[yOffset + i],
                  xPoints[xOffset + i + 1], yPoints[yOffset + i + 1]);
         }
         g.setColor(color);
         return;
      }
      int minY = Integer.MAX_VALUE;
      int maxY = Integer.MIN_VALUE;
      int minX = Integer.MAX_VALUE;
      int maxX = Integer.MIN_VALUE;
      for (int i = 0; i < nPoints; i++) {
         minY = Math.min(minY, yPoints[yOffset + i]);
         maxY = Math.max(maxY, yPoints[yOffset + i]);
         minX = Math.min(minX, xPoints[xOffset + i]);
         maxX = Math.max(maxX, xPoints[xOffset + i]);
      }
      int width = maxX - minX;
      int height = maxY - minY;
      if (width <= 0 || height <= 0) {
         return;
      }
      // A translucent image of the bounding box, drawn over the screen with alpha blending. Each row
      // is cut at the edges crossing its centre; the spans between pairs of cuts are inside.
      int[] argb = new int[width * height];
      int[] cuts = new int[nPoints];
      for (int y = minY; y < maxY; y++) {
         int count = 0;
         for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
            int yi = yPoints[yOffset + i];
            int yj = yPoints[yOffset + j];
            if ((yi <= y) != (yj <= y)) {
               int xi = xPoints[xOffset + i];
               int xj = xPoints[xOffset + j];
               int x = xi + ((2 * y + 1 - 2 * yi) * (xj - xi)) / (2 * (yj - yi));
               int k = count++;
               while (k > 0 && cuts[k - 1] > x) {
                  cuts[k] = cuts[k - 1];
                  k--;
               }
               cuts[k] = x;
            }
         }
         for (int k = 0; k + 1 < count; k += 2) {
            for (int x = cuts[k]; x < cuts[k + 1]; x++) {
               argb[(y - minY) * width + x - minX] = argbColor;
            }
         }
      }
      g.drawImage(Image.createRGBImage(argb, width, height, true), minX, minY, Graphics.TOP | Graphics.LEFT);
   }
}

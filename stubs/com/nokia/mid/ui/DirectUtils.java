/* Stand-in for the Nokia UI API's DirectUtils (device library), not the real one: only what the game calls. */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {
   public static DirectGraphics getDirectGraphics(Graphics g) {
      return new DirectGraphics(g);
   }
}

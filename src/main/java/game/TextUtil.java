/*
 * Sets the colour and draws the string once at the given anchor; an outline is made by callers
 * repeating the call at offsets.
 */
package game;

import javax.microedition.lcdui.Graphics;

/**
 * 文字绘制: 设置颜色后按锚点绘制一次 (描边由调用者自行四向偏移绘制)
 */
public final class TextUtil {

    public static void drawAligned(Graphics g, String text, int x, int y, int anchor, int color) {
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }
}

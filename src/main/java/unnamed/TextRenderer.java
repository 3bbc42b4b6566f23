/*
 * Both marquees keep their scroll position in static fields and advance 5 pixels per call, so each
 * must be called once per frame with the same text to scroll. Every method saves the clip into one
 * shared set of fields, narrows it, then restores it, so calls must not nest. Outlines come from
 * four one-pixel-offset copies in shadowColor, drawn only when it is not negative.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Text display utilities: word-wrapping, centered text, and scrolling marquee.
// A marquee restarts from the right edge when its text changes.
// Two marquee states: one drawn with an outline, one plain white.
public final class TextRenderer {

    /**
     * One save slot: a second saveClip before restoreClip overwrites it.
     */
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;
    /**
     * Text is drawn at x minus this offset, so -w puts it at the box's right edge; as a short it
     * must stay in short range.
     */
    private static short marqueeOffset = 0;
    private static String marqueeText = "";
    private static short plainOffset = 0;
    private static String plainText = "";

    private static void saveClip(Graphics graphics) {
        clipX = graphics.getClipX();
        clipY = graphics.getClipY();
        clipWidth = graphics.getClipWidth();
        clipHeight = graphics.getClipHeight();
    }

    private static void restoreClip(Graphics graphics) {
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Returns the height used, font height plus 1 per line: three lines of a 12-pixel font give
     * 39, empty text 0. '&' forces a break and is not drawn; offsetY moves the text without
     * changing the result. Only align 17, HCENTER | TOP, and 20, TOP | LEFT, draw; other values
     * still advance lines.
     */
    public static int drawWrappedText(Graphics graphics, String text, int offsetY, int x, int y, int width, int height, int align, int color, int shadowColor) {
        String line = null;
        int lineWidth = 0;
        int drawX = x;
        int drawY = y;
        int endY = 0;
        int lineStart = 0;
        int unused = 0;

        for (int i = 0; i < text.length(); ++i) {
            lineWidth += graphics.getFont().charWidth(text.charAt(i));
            if (text.charAt(i) == '&') {
                line = text.substring(lineStart, i - 1 + 1);
                lineStart = i + 1;
                lineWidth = 0;
            } else if (lineWidth > width) {
                // Ends the line before the overflowing character; the loop's increment then
                // measures it again as the first of the next line.
                --i;
                line = text.substring(lineStart, i + 1);
                lineWidth = 0;
                lineStart = i + 1;
            } else if (i == text.length() - 1) {
                line = text.substring(lineStart, i + 1);
                lineWidth = 0;
            }

            if (line != null) {
                saveClip(graphics);
                graphics.setClip(x, y, width, height);
                switch (align) {
                    case 17:
                        drawX = x + (width >> 1);
                        if (shadowColor >= 0) {
                            game.TextUtil.drawAligned(graphics, line, drawX + 1, drawY + offsetY, align, shadowColor);
                            game.TextUtil.drawAligned(graphics, line, drawX - 1, drawY + offsetY, align, shadowColor);
                            game.TextUtil.drawAligned(graphics, line, drawX, drawY + 1 + offsetY, align, shadowColor);
                            game.TextUtil.drawAligned(graphics, line, drawX, drawY - 1 + offsetY, align, shadowColor);
                        }

                        game.TextUtil.drawAligned(graphics, line, drawX, drawY + offsetY, align, color);
                        break;
                    case 20:
                        if (shadowColor >= 0) {
                            game.TextUtil.drawAligned(graphics, line, drawX + 1, drawY + offsetY, align, shadowColor);
                            game.TextUtil.drawAligned(graphics, line, drawX - 1, drawY + offsetY, align, shadowColor);
                            game.TextUtil.drawAligned(graphics, line, drawX, drawY + 1 + offsetY, align, shadowColor);
                            game.TextUtil.drawAligned(graphics, line, drawX, drawY - 1 + offsetY, align, shadowColor);
                        }

                        game.TextUtil.drawAligned(graphics, line, drawX, drawY + offsetY, align, color);
                }

                endY = drawY += graphics.getFont().getHeight() + 1;
                line = null;
                restoreClip(graphics);
            }
        }

        return endY - y;
    }

    /**
     * Empty text makes the next drawMarquee see a change and restart at the right edge.
     */
    public static void resetMarquee() {
        marqueeOffset = 0;
        marqueeText = "";
    }

    /**
     * New text restarts at offset -w. Example with w 100: the first call draws at x + 100 and the
     * 21st at x. The clip is 3 pixels narrower than the box.
     */
    public static final void drawMarquee(Graphics graphics, String text, Quad textPosition, int color, int shadowColor) {
        if (text != null && text != "") {
            if (!marqueeText.equals(text)) {
                marqueeOffset = (short) (-textPosition.w);
                marqueeText = text;
            }

            saveClip(graphics);
            graphics.setClip(textPosition.x, textPosition.y, textPosition.w - 3, textPosition.h);
            if (shadowColor >= 0) {
                game.TextUtil.drawAligned(graphics, text, textPosition.x - marqueeOffset + 1, textPosition.y, 20, shadowColor);
                game.TextUtil.drawAligned(graphics, text, textPosition.x - marqueeOffset - 1, textPosition.y, 20, shadowColor);
                game.TextUtil.drawAligned(graphics, text, textPosition.x - marqueeOffset, textPosition.y + 1, 20, shadowColor);
                game.TextUtil.drawAligned(graphics, text, textPosition.x - marqueeOffset, textPosition.y - 1, 20, shadowColor);
            }

            graphics.setColor(color);
            game.TextUtil.drawAligned(graphics, text, textPosition.x - marqueeOffset, textPosition.y, 20, color);
            marqueeOffset = (short) (marqueeOffset + 5);
            // Wraps once the whole string has passed the box's left edge.
            if (marqueeOffset > graphics.getFont().stringWidth(text)) {
                marqueeOffset = (short) (-textPosition.w);
            }

            restoreClip(graphics);
        }
    }

    public static void resetPlainMarquee() {
        plainOffset = 0;
        plainText = "";
    }

    public static final void drawPlainMarquee(Graphics graphics, String text, Quad textPosition, int color, int shadowColor) {
        if (text != null && text != "") {
            if (!plainText.equals(text)) {
                plainOffset = (short) (-textPosition.w);
                plainText = text;
            }

            saveClip(graphics);
            graphics.setClip(textPosition.x, textPosition.y, textPosition.w - 3, textPosition.h);
            graphics.setColor(16777215);
            game.TextUtil.drawAligned(graphics, text, textPosition.x - plainOffset, textPosition.y, 20, 16777215);
            plainOffset = (short) (plainOffset + 5);
            if (plainOffset > graphics.getFont().stringWidth(text)) {
                plainOffset = (short) (-textPosition.w);
            }

            restoreClip(graphics);
        }
    }
}

/*
 * Static helpers shared by the game: image loading from /res, random numbers, and fixed-point
 * angle math on a 256-step circle backed by Font2 lookup tables. It also provides rectangle tests
 * on short[] quads {x0, y0, x1, y1}, byte and stream conversions, and several text drawers
 * hard-coded to a 240x320 screen. Most methods keep no state. drawScrollingText keeps the current
 * text and offset in static fields between calls, and drawParagraph stores the font it uses in
 * smallFont.
 */
package game;

import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Font2;
import unnamed.TextRenderer;

public final class GameUtil {
    // quad { x0, y0, x1, y1 }

    private static Random random = new Random();
    /**
     * Pixel offset of the scrolling text; it is reset whenever a different string is passed.
     */
    private static int scrollOffset = 0;
    private static String scrollText;
    private static Font smallFont;

    static {
        GameUtil.scrollText = "";
    }

    /**
     * Returns null when the resource is missing or cannot be decoded, since any exception is
     * swallowed; callers must allow for null.
     */
    public static final Image loadImage(final String s) {
        Image create = null;
        try {
            create = Image.createImage("/res/" + s + ".png");
        } catch (Exception ex) {
        }
        return create;
    }

    public static final Image loadImage(final String s, final String s2) {
        Image create = null;
        try {
            create = Image.createImage("/res/" + s + "/" + s2 + ".png");
        } catch (Exception ex) {
        }
        return create;
    }

    /**
     * Inclusive range: randomRange(5, 15) yields 5 through 15.
     */
    public static int randomRange(final int n, final int n2) {
        return Math.abs(GameUtil.random.nextInt()) % (n2 - n + 1) + n;
    }

    public static int randomInt(final int n) {
        return Math.abs(GameUtil.random.nextInt()) % n;
    }

    /**
     * The ratio of the smaller to the larger magnitude, in 12-bit fixed point, picks an index
     * 0..32 within one eighth turn. That index is mirrored to 64 minus it when n2 dominates, then
     * placed in its quadrant, giving 64 steps per quadrant and a result from 0 to 256.
     */
    public static int angleOf(int n, int n2) {
        if (n == 0 && n2 == 0) {
            return 0;
        }
        final int n3 = (n < 0) ? (-n) : n;
        final int n4 = (n2 < 0) ? (-n2) : n2;
        int n5;
        if (n3 >= n4) {
            n5 = nearestIndex((n4 << 12) / n3);
        } else {
            n5 = 64 - nearestIndex((n3 << 12) / n4);
        }
        if (n >= 0) {
            if (n2 >= 0) {
                return n5;
            }
            return 256 - n5;
        } else if (n2 >= 0) {
            return 128 - n5;
        } else {
            return n5 + 128;
        }
    }

    /**
     * Binary search over Font2.angleTable indices 0..32, treating the table as ascending. Five
     * halving steps (8, 4, 2, 1, 0) narrow left and right around mid. The index whose entry is
     * closer to mid then wins, with ties going to left.
     */
    private static int nearestIndex(int mid) {
        int left = 0;
        int right = 32;
        int position = 16;
        int step = position;

        while (step > 0) {
            step >>= 1;
            if (Font2.angleTable[position] > mid) {
                right = position;
                position -= step;
            } else {
                left = position;
                position += step;
            }
        }
        if (Font2.angleTable[right] - mid < mid - Font2.angleTable[left]) {
            return right;
        } else {
            return left;
        }
    }

    /**
     * Folds the angle into 0..64 by mirroring about 128 and then about 64. It scales n by the
     * table entry with a 12-bit shift and negates strictly between 64 and 192, e.g. angle 100
     * folds to 28 and is negated.
     */
    public static int cosScaled(final int n, final int n2) {
        final int n3 = (n2 >= 128) ? (256 - n2) : n2;
        final int n4 = (n3 > 64) ? (128 - n3) : n3;
        int n5 = n * Font2.cosTable[n4] >> 12;
        if (n2 > 64 && n2 < 192) {
            n5 = -n5;
        }
        return n5;
    }

    /**
     * Same folding as cosScaled, negated only above 128; e.g. angle 200 folds to 56 and is
     * negated.
     */
    public static int sinScaled(final int n, final int n2) {
        final int n3 = (n2 >= 128) ? (256 - n2) : n2;
        final int n4 = (n3 > 64) ? (128 - n3) : n3;
        int n5 = n * Font2.sinTable[n4] >> 12;
        if (n2 <= 128) {
            return n5;
        }
        return -n5;
    }

    /**
     * Approximates the length of (n, n2) as max + 3/8 * min using shifts; e.g. (3, 4) gives 7 - 1
     * - 0 + 0 = 6.
     */
    public static int distance(final int n, final int n2) {
        final int n3 = (n >= 0) ? n : (-n);
        final int n4 = (n2 >= 0) ? n2 : (-n2);
        int n5;
        if (n3 > n4) {
            n5 = n4;
        } else {
            n5 = n3;
        }
        return n3 + n4 - (n5 >> 1) - (n5 >> 2) + (n5 >> 3);
    }

    /**
     * Edges count as touching. A quad with x0 equal to x1 in either argument never overlaps.
     */
    public static boolean rectsOverlap(final short[] array, final short[] array2) {
        return array[0] != array[2] && array2[0] != array2[2] && array[0] <= array2[2] && array[2] >= array2[0] && array[1] <= array2[3] && array[3] >= array2[1];
    }

    /**
     * Translates both corners of the quad in place.
     */
    public static final void moveRect(final short[] array, final int n, final int n2) {
        final short[] array2 = array;
        final int n3 = 0;
        array2[n3] += (short) n;
        final short[] array3 = array;
        final int n4 = 2;
        array3[n4] += (short) n;
        final short[] array4 = array;
        final int n5 = 1;
        array4[n5] += (short) n2;
        final short[] array5 = array;
        final int n6 = 3;
        array5[n6] += (short) n2;
    }

    public static void clearScreen(final Graphics graphics, final int n, final int n2, final int n3) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Inclusive on all four edges.
     */
    public static boolean rectContains(final short[] array, final int n, final int n2) {
        return array[0] <= n && array[2] >= n && array[1] <= n2 && array[3] >= n2;
    }

    /**
     * Builds the four corners of a w by h rectangle and fills it through Nokia DirectGraphics. The
     * colour n5 is ARGB there, so its alpha byte applies.
     */
    public static final void fillQuad(final Graphics graphics, int n, int n2, int n3, int n4, final int n5) {
        final int n6 = n;
        final int[] array = { n6, n6 + n3, n6 + n3, n };
        final int n7 = n2;
        final int[] array2 = { n2, n7, n7 + n4, n7 + n4 };
        DirectUtils.getDirectGraphics(graphics).fillPolygon(array, 0, array2, 0, 4, n5);
    }

    /**
     * Reads n2 bytes big-endian from offset n and sign-extends 1- and 2-byte values; other widths
     * return the assembled bits. E.g. bytes 0xFF 0xFE with width 2 give 0xFFFE, cast to short as
     * -2.
     */
    public static final int readSigned(final byte[] array, final int n, final int n2) {
        int n3 = 0;
        for (int i = n2 - 1; i >= 0; --i) {
            final int n4 = n2 - i - 1 << 3;
            n3 |= ((array[n + i] << n4) & (255 << n4));
        }
        int n5 = 0;
        switch (n2) {
            case 1: {
                n5 = (byte) n3;
                break;
            }
            case 2: {
                n5 = (short) n3;
                break;
            }
            default:
                n5 = n3;
                break;
        }
        return n5;
    }

    /**
     * Each call draws once and advances 6 pixels. When the offset passes the text width it becomes
     * -n3, so the text re-enters from the right edge of the n3-wide box. The clip is reset to the
     * full screen afterwards.
     */
    public static final void drawScrollingText(final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        if (s != null && s != "") {
            if (!GameUtil.scrollText.equals(s)) {
                GameUtil.scrollText = s;
                GameUtil.scrollOffset = 0;
            }
            graphics.setClip(n, n2, n3 - 3, n4);
            drawOutlinedString(graphics, s, n - GameUtil.scrollOffset, n2, 20, n5, n6);
            GameUtil.scrollOffset += 6;
            if (GameUtil.scrollOffset > Font2.small.stringWidth(s)) {
                GameUtil.scrollOffset = -n3;
            }
            graphics.setClip(0, 0, 240, 320);
        }
    }

    /**
     * Writes a short length prefix followed by each element; readShortArray reads the same layout
     * back.
     */
    public static final void writeShortArray(final short[] array, final DataOutputStream dataOutputStream) throws IOException {
        final int nOfArrays = array.length;
        dataOutputStream.writeShort(nOfArrays);
        for (int i = 0; i < nOfArrays; ++i) {
            dataOutputStream.writeShort(array[i]);
        }
    }

    public static final short[] readShortArray(final DataInputStream dataInputStream) throws IOException {
        final short short1;
        final short[] array = new short[short1 = dataInputStream.readShort()];
        for (int i = 0; i < short1; ++i) {
            array[i] = dataInputStream.readShort();
        }
        return array;
    }

    /**
     * Masking the low byte stops its sign extension, e.g. 0x01 and 0xFF give 0x01FF = 511.
     */
    public static short toShort(final byte b, final byte b2) {
        return (short) ((b << 8) | (b2 & 0xFF));
    }

    /**
     * An x of -1 centres the text on the 240-pixel width using Font2.small. A negative outline
     * colour skips the four 1-pixel offset copies drawn behind the text.
     */
    public static void drawOutlinedString(final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4, final int n5) {
        int n6 = n;
        if (n6 == -1) {
            n6 = (240 - Font2.small.stringWidth(s)) / 2;
        }
        if (n5 >= 0) {
            graphics.setColor(n5);
            graphics.drawString(s, n6 + 1, n2, n3);
            graphics.drawString(s, n6 - 1, n2, n3);
            graphics.drawString(s, n6, n2 + 1, n3);
            graphics.drawString(s, n6, n2 - 1, n3);
        }
        graphics.setColor(n4);
        graphics.drawString(s, n6, n2, n3);
    }

    /**
     * Integer.MIN_VALUE as an ARGB value is alpha 0x80 over black. s is wrapped inside that box,
     * and the optional labels go to its bottom corners (anchors 36 and 40 are BOTTOM|LEFT and
     * BOTTOM|RIGHT).
     */
    public static final void drawDialogFrame(final Graphics graphics, final String s, final String s2, final String s3, final int n, final int n2) {
        graphics.setClip(0, 0, 240, 320);
        fillQuad(graphics, 10, 106, 220, 106, Integer.MIN_VALUE);
        TextRenderer.drawWrappedText(graphics, s, 0, 10, 116, 220, 116, 17, n, 0);
        if (s2 != null) {
            drawOutlinedString(graphics, s2, 15, 212, 36, n, 0);
        }
        if (s3 != null) {
            drawOutlinedString(graphics, s3, 225, 212, 40, n, 0);
        }
    }

    /**
     * 自动按照最大换行宽度，把字符串分割成多行显示
     *
     * @param text     要进行自动分行处理的字符串
     * @param f        使用的字体
     * @param maxWidth 最大换行宽度
     */
    static String[] wrapText(String text, Font f, int maxWidth) {
        Vector vWords = new Vector(10, 5);
        int endPos = 0;
        StringBuffer sb = new StringBuffer();
        char c = 0;
        int prevLen = 0;
        int i = 0, iTextLen = text.length();

        // The width check runs before appending, so a character that would pass maxWidth starts
        // the next line. Consecutive separators, or a break on an empty buffer, add empty lines.
        while (i < iTextLen) {
            c = text.charAt(i);
            // "|"和"&"表示回车
            if (c == '|' || c == '&') {
                vWords.addElement(sb.toString());
                sb.delete(0, sb.length());
            } else {
                prevLen = f.stringWidth(sb.toString());
                if ((prevLen + f.charWidth(c)) > maxWidth) {
                    vWords.addElement(sb.toString());
                    sb.delete(0, sb.length());
                }
                sb.append(c);
            }
            i++;
        }

        // Flushes the last partial line. Returns null when no lines resulted, e.g. for an empty
        // string.
        if (i == iTextLen) {
            if (sb.length() > 0) {
                vWords.addElement(sb.toString());
            }
        }

        // 如果自动换行函数处理后，行数大于0
        iTextLen = vWords.size();
        if (iTextLen > 0) {
            String[] result = new String[iTextLen];
            for (i = 0; i < iTextLen; i++) {
                result[i] = (String) vWords.elementAt(i);
            }
            return result;
        }
        return null;
    }

    /**
     * Each line is centred on x 120 with a bottom anchor (33 is BOTTOM|HCENTER), stepped down by
     * Font2.lineSpacing, with no outline.
     */
    public static void drawLines(final String[] array, final int n, final int n2, final int n3, final int n4, final int n5) {
        for (int i = 0; i < array.length; ++i) {
            drawOutlinedString(GameState.drawGraphics, array[i], 120, n2 + Font2.lineSpacing * i, 33, 16764672, -1);
        }
    }

    /**
     * Same inclusive test as rectContains, with the quad passed last.
     */
    public static boolean pointInRect(final int n, final int n2, final short[] array) {
        return n >= array[0] && n <= array[2] && n2 >= array[1] && n2 <= array[3];
    }

    /**
     * array[1..4] give the clip x, y, w, h; array[1] is also the text x, array[2] the first line's
     * y and array[3] the wrap width. '|' ends a line, and passing the width backs j up one so the
     * overflowing character starts the next line. Returns the y below the last drawn line, without
     * the n offset, or 0 if nothing was drawn.
     */
    public static int drawWrappedText(final Graphics graphics, String substring, final int n, final int[] array, final int n2) {
        String substring2 = null;
        int i = 0;
        final int n4 = array[1];
        int n3 = array[2];
        final int n6 = array[3];
        int stringWidth = 0;
        int j = 0;
        int n7 = 0;
        while (j < substring.length()) {
            i += graphics.getFont().charWidth(substring.charAt(j));
            if (substring.charAt(j) == '|') {
                substring2 = substring.substring(n7, j - 1 + 1);
                n7 = j + 1;
                i = 0;
            } else if (i > n6) {
                substring2 = substring.substring(n7, --j + 1);
                i = 0;
                n7 = j + 1;
            } else if (j == substring.length() - 1) {
                substring2 = substring.substring(n7, j + 1);
                i = 0;
            }
            if (substring2 != null) {
                graphics.setClip(array[1], array[2], array[3], array[4]);
                graphics.drawString(substring2, n4, n3 + n, 20);
                stringWidth = (n3 += graphics.getFont().getHeight() + 2);
                substring2 = null;
            }
            ++j;
        }
        return stringWidth;
    }

    /**
     * 绘制多行字符串
     *
     * @param g     要绘制的图形环境
     * @param str   要绘制的字符串（如果换行，用（#）代替）
     * @param array 下标1至4为绘制区域的x，y，w，h
     * @param n2    无用
     * @param n3    无用
     * @param b     无用
     */
    public static void drawParagraph(final Graphics g, final String str, final int[] array, final int n2, final int n3, final boolean b) {
        int startIndex = 0;
        int endIndex = 0;

        final Font font = Font.getFont(0, 0, 8);
        smallFont = font;

        final int oneLineHeight = font.getHeight();//绘制字串的高度
        final int sx = array[1] + 2;
        //绘制字串的左上角
        final int sy = array[2];
        //绘制字串的最大宽度
        final int maxWidth = array[3];

        //重新设置剪切区域
        g.setClip(array[1], array[2], array[3], array[4]);
        g.setFont(smallFont);
        g.setColor(16776960);
        boolean written = false;//即字符串绘制完毕
        boolean newline = false;//用于处理“#”即换行标志
        int pos = 0;
        while (!written) {

            newline = endIndex < str.length() && str.charAt(endIndex) == '#'; // "#" at the line start: an empty line
            // endIndex grows while the slice stays narrower than maxWidth - 4. Passing the end of
            // str sets written, and the step back below returns endIndex to str.length(), so the
            // remainder is drawn as the last line.
            while (!newline && smallFont.stringWidth(str.substring(startIndex, endIndex)) < maxWidth - 4) {
                //如果某行的长度小于最大宽度，则继续向后寻找
                endIndex++;

                /*
                 * 某字串结束
                 */
                if (endIndex > str.length()) {
                    written = true;
                    break;//跳出循环
                }

                /*
                 * “#”表示换行
                 */
                if (endIndex < str.length() && str.charAt(endIndex) == '#') {
                    newline = true;
                    break;
                }

            }
            if (newline == false) {
                //如果没有遇到"#"，则回退一个字符
                endIndex--;
            }
            //绘制字串,sx为字串的左上角的x坐标，sy为左上角的y坐标（每绘制一行，向下移动一行的高度）
            g.drawString(str.substring(startIndex, endIndex), sx, sy + pos * oneLineHeight + 2, 20);
            // The '#' itself is skipped so it is never drawn.
            if (newline == true) {
                endIndex += 1;
                newline = false;
            }
            startIndex = endIndex;//过渡到下一字串
            pos++;

        }

    }

    /**
     * Integer square root of 40000 by Newton iteration; the argument is not used.
     */
    public static final int sqrtApprox(final int x) {
        // From 40000 the iterates are 20000, 10001, 5002, 2504, 1259, 645, 353, 233, 202, 200. The
        // next one is 200 again, which is not smaller, so 200 is returned.
        int y = 40000;
        int prev;
        do {
            prev = y;
        } while ((y = y + 40000 / prev >> 1) < prev && y > 0);
        return y;
    }
}

package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Fonts and their metrics, the soft-key and menu labels, the style palette, and the tables of the
 * 256-step angle system (a full turn is 256 steps, values scaled by 4096) that GameUtil uses.
 */
public final class Font2 {
   /** The font every text is drawn and measured with unless a style picks medium or large. */
   public static Font small = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   public static Font medium = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
   public static Font large = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
   /** Height of a line of small, the font paint sets before every scene. */
   public static int lineHeight = small.getHeight();
   /** Width of one Chinese character in small, the unit the HUD boxes are sized in. */
   public static int charWidth = small.charWidth('\u4e00');
   /** Line pitch of the scrolling credits: the about scene restarts after lines * 20 pixels. */
   public static int lineSpacing = 20;
   /** Row 0 turns music on, row 1 off. */
   public static String[] soundOptions = {"\u5f00\u542f\u58f0\u97f3", "\u5173\u95ed\u58f0\u97f3"};
   public static String[] confirmLabels = {"\u786e\u8ba4", "\u8fd4\u56de"};
   public static String[] yesNoLabels = {"\u662f", "\u5426"};
   /** Text colours by style colour index; index 0 is never read (style colour 0 is white). */
   public static int[] palette = {255, 255, 65280, 16711680, 16777215};
   /** angleTable[i] = 4096 * tan(i steps) for i 0..32 (0 to 45 degrees). */
   public static int[] angleTable = new int[33];
   /** cosTable[i] and sinTable[i] = 4096 * cos/sin(i steps) for i 0..64 (0 to 90 degrees). */
   public static int[] cosTable = new int[65];
   public static int[] sinTable = new int[65];

   static {
      for (int i = 0; i <= 64; i++) {
         double angle = Math.PI * 2 * i / 256;
         if (i <= 32) {
            angleTable[i] = (int) (Math.tan(angle) * 4096 + 0.5);
         }
         cosTable[i] = (int) (Math.cos(angle) * 4096 + 0.5);
         sinTable[i] = (int) (Math.sin(angle) * 4096 + 0.5);
      }
   }
}

/*
 * Draws the menu interface from the layout in /res/um.i, where each group of tiles is one screen
 * and each tile is 18 shorts holding its frames, its rectangle and its text mode. The constructor
 * reads the names and tiles and, while sprites[0] is still empty, loads the /res/ir.i sheet and
 * builds four sprites on it: a plain one for tiles and three cursors (hint, panel, focus), each
 * keeping its own animation state. Tiles are drawn centred in their rectangle, and groups 11 to 16
 * are shifted by MenuScreen.panelBounds. Text modes scroll horizontally or vertically and restart
 * when the caller's focus key changes; drawScrollingText only scrolls the target last passed to
 * resetScroll.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import game.MenuScreen;
import game.TextUtil;

/**
 * 界面渲染器
 * 
 */

public final class UiDraw {

    public static int activeIndex;             // 当前界面组索引
    public static int activeMode;              // 当前界面模式
    public static short[][][] tileData;        // 界面布局数据[group][tile]

    /*-------------------- 界面组名称 --------------------*/
    
    /** 界面组名称数组 */
    private static String[] names;
    
    /** 名称索引数据 */
    private static short[][] nameRefs;

    /*-------------------- 渲染相关 --------------------*/
    
    /** Sprite精灵层数组 (最多20层) */
    private static MapLayer[] sprites = new MapLayer[20];
    
    /** Sprite动画帧数组 (最多20组) */
    private static SpriteFrames[] frames = new SpriteFrames[20];
    
    /** 当前活动精灵 */
    private static Sprite cursor;
    
    /** 精灵图集 */
    private static MapLayer spriteSheet;
    
    /** 当前标签ID */
    private static short currentFlag;
    
    /** 面板渲染精灵 */
    private static Sprite panel;
    
    /** 提示光标精灵 (modeA) */
    private static Sprite hintCursor;
    
    /** 焦点光标精灵 (modeC) */
    private static Sprite focusCursor;

    /*-------------------- 光标渲染模式常量 --------------------*/
    
    /** 无 (使用优先级标签) */
    public static byte modeNone = 0;
    
    /** 第一标签模式 */
    private static byte modeFirst = 1;
    
    /** 提示模式 (modeA) */
    public static byte selectFrames = 1;
    
    /** 面板模式 (modeB) */
    public static byte cursorFrames = 2;
    
    /** 焦点模式 (modeC) */
    public static byte focusFrames = 3;

    /*-------------------- 滚动文本状态 --------------------*/
    
    /** 滚动偏移量 */
    private static int scrollOffset = 0;
    
    /** 上次焦点索引key */
    public static int lastFocusKey = 0;
    
    /** 滚动延迟阈值 (ms) */
    private static int scrollDelay = 1500;
    
    /** 滚动开始时间戳 */
    private static long scrollStartTime;

    /** 当前滚动目标 */
    private static int scrollTarget;
    
    /** 水平滚动位置 */
    private static int scrollX;
    
    /** 滚动状态刷新时机 */
    private static long scrollTimeStamp;
    
    /** 滚动间隔时间 (ms) */
    private static long scrollInterval = 1500L;

    /*-------------------- 初始化资源 --------------------*/

    public UiDraw() {
        // The stream has the names section first and the tile section second, so readNames must
        // run before readTiles.
        String filePath = "/res/um.i";
        DataInputStream ds = null;
        try {
            ds = new DataInputStream("".getClass().getResourceAsStream(filePath));
            readNames(ds);
            readTiles(ds);
            ds.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The sheet and the sprites are built only on the first construction; later constructions
        // reload the layout but keep the same sprites and their animation state.
        if (UiDraw.sprites[0] == null) {
            spriteSheet = new MapLayer();
            MapLayer.load("/res/ir.i", new int[] { 0 }, UiDraw.sprites, UiDraw.frames);
            // All four sprites draw from sprites[0], but each has its own frame and position, so
            // the tile sprite and the three cursors can animate independently.
            UiDraw.cursor = new Sprite(UiDraw.sprites[0], 0, 0, 0);
            UiDraw.hintCursor = new Sprite(UiDraw.sprites[0], 0, 0, 0);
            UiDraw.panel = new Sprite(UiDraw.sprites[0], 0, 0, 0);
            UiDraw.focusCursor = new Sprite(UiDraw.sprites[0], 0, 0, 0);
        }

        // A new layout starts on group 0 in mode 0.
        UiDraw.activeIndex = 0;
        UiDraw.activeMode = 0;
    }


    /**
     * 读取各界面组名称
     */
    private static void readNames(DataInputStream dis) throws IOException {
        // The record is a count, then for each name a count of shorts, those shorts and a UTF
        // string; names[i] and nameRefs[i] describe the same entry.
        int count = dis.readShort();
        names = new String[count];
        nameRefs = new short[count][];
        for (int i = 0; i < count; i++) {
            int j = dis.readShort();
            nameRefs[i] = new short[j];
            for (int k = 0; k < j; k++) {
                nameRefs[i][k] = dis.readShort();
            }
            names[i] = dis.readUTF();
        }
    }

    /**
     * 读取各界面组中的图块信息
     */
    private static void readTiles(DataInputStream dis) throws IOException {
        // The record is a group count, then for each group a tile count followed by exactly 18
        // shorts per tile; a different width would misread every later tile.
        int groupCount = dis.readShort();
        tileData = new short[groupCount][][];
        for (int g = 0; g < groupCount; g++) {
            int tileCount = dis.readShort();
            tileData[g] = new short[tileCount][];
            for (int t = 0; t < tileCount; t++) {
                tileData[g][t] = new short[18];
                for (int i = 0; i < 18; i++) {
                    tileData[g][t][i] = dis.readShort();
                }
            }
        }
    }

    /*-------------------- 图块数据访问 --------------------*/

    /**
     * 获取图块标签 (tileData[group][tile][3])
     */
    private static short getFlag(int group, int tile) {
        // Slot [3] is the frame the tile is normally drawn with; drawTile and cursor mode 1 use
        // it.
        return tileData[group][tile][3];
    }

    /**
     * 获取图块矩形坐标 (x, y, w, h)
     */
    public static short[] getRect(int group, int tile) {
        // A new array of x, y, width and height copied from slots 9 to 12, so callers may change
        // it without touching the layout.
        short[] rect = new short[4];
        System.arraycopy(tileData[group][tile], 9, rect, 0, 4);
        return rect;
    }

    /**
     * 获取图块优先级 (tileData[group][tile][16])
     */
    private static short getPriority(int group, int tile) {
        // Slot [16] is the second frame of the tile, which cursor mode 0 draws.
        return tileData[group][tile][16];
    }

    /**
     * 绘制组件信息
     * 
     */
    public static void drawTile(Graphics g, int group, int tile) {
        // Tile -1 stands for no tile, and a negative value in slot [2] hides the tile.
        if (tile == -1) return;
        
        // 标记为负时不绘制
        if (tileData[group][tile][2] < 0) {
            return;
        }
        // The frame is also kept in currentFlag because the six-argument drawSlot tests it
        // afterwards.
        currentFlag = getFlag(group, tile);

        short[] ff = getRect(group, tile);
        // The sprite is placed at the centre of the rectangle; for example x 10, y 20, width 40
        // and height 16 give the point (30, 28).
        int x = ff[0] + ff[2] / 2;
        int y = ff[1] + ff[3] / 2;
        // Groups 11 to 16 are laid out relative to the menu panel, so they are shifted by the
        // panel's position plus its size; group 16 moves a further 36 pixels down while
        // MenuScreen.subState is 2.
        if (group >= 11 && group <= 16) {
            x = x + MenuScreen.panelBounds[0] + MenuScreen.panelBounds[2];
            if (group == 16 && MenuScreen.subState == 2)
                y = y + MenuScreen.panelBounds[1] + MenuScreen.panelBounds[3] + 36;
            else
                y = y + MenuScreen.panelBounds[1] + MenuScreen.panelBounds[3];
        }

        cursor.setX(x);
        cursor.setY(y);
        cursor.setFrame(currentFlag);

        // MapLayer.frames is a static that every MapLayer user shares, so it is pointed at the UI
        // frame table before each advance and paint.
        MapLayer.frames = frames;
        cursor.advance();
        cursor.paintScreen(g);
    }

    /**
     * 系统光标处模式绘制组件信息
     * 
     */
    public static void drawCursorFrame(Graphics g, int group, int tile, byte mode, byte cursorKind) {
        // Mode 0 takes the frame from slot [16] and mode 1 from slot [3]; any other mode reuses
        // the currentFlag left by the previous draw call.
        if (mode == 0) {
            currentFlag = getPriority(group, tile);
        } else if (mode == modeFirst) {
            currentFlag = getFlag(group, tile);
        }
        // A negative frame draws nothing, and currentFlag keeps that value for the six-argument
        // drawSlot.
        if (currentFlag < 0) return;

        short[] ff = getRect(group, tile);
        int x = ff[0] + ff[2] / 2;
        int y = ff[1] + ff[3] / 2;
        if (group >= 11 && group <= 16) {
            x = x + MenuScreen.panelBounds[0] + MenuScreen.panelBounds[2];
            if (group == 16 && MenuScreen.subState == 2)
                y = y + MenuScreen.panelBounds[1] + MenuScreen.panelBounds[3] + 36;
            else
                y = y + MenuScreen.panelBounds[1] + MenuScreen.panelBounds[3];
        }
        // cursorKind picks one of three sprites; a kind other than 1, 2 or 3 draws nothing.
        if (cursorKind == selectFrames) {
            hintCursor.setX(x);
            hintCursor.setY(y);
            // setFrame is called only when the frame differs, so a cursor drawn every frame keeps
            // running its animation instead of being set again on each call.
            if (hintCursor.tileIndex != currentFlag) {
                hintCursor.setFrame(currentFlag);
            }

            MapLayer.frames = frames;
            hintCursor.advance();
            hintCursor.paintScreen(g);
        } else if (cursorKind == cursorFrames) {
            panel.setX(x);
            panel.setY(y);
            if (panel.tileIndex != currentFlag) {
                panel.setFrame(currentFlag);
            }

            MapLayer.frames = frames;
            panel.advance();
            panel.paintScreen(g);
        } else if (cursorKind == focusFrames) {
            focusCursor.setX(x);
            focusCursor.setY(y);
            if (focusCursor.tileIndex != currentFlag) {
                focusCursor.setFrame(currentFlag);
            }

            MapLayer.frames = frames;
            focusCursor.advance();
            focusCursor.paintScreen(g);
        }
    }

    /**
     * 在第5组指定图块处绘制焦点光标
     * 
     */
    public static void drawSlot(Graphics g, short group1, short tile1, short group2,
        short tile2, boolean flag) {
        // The focus cursor shows the slot [16] frame of group 5 tile 47, placed at group 5 tile
        // tile2. It is skipped when the previous draw call left currentFlag negative.
        short frame = getPriority(5, 47);
        // 依据上次记录的标签判断是否绘制
        if (currentFlag < 0) return;
        short[] ff = getRect(5, tile2);
        int x = ff[0] + ff[2] / 2;
        int y = ff[1] + ff[3] / 2;

        focusCursor.setX(x);
        focusCursor.setY(y);
        if (focusCursor.tileIndex != frame) {
            focusCursor.setFrame(frame);
        }
        MapLayer.frames = frames;
        focusCursor.advance();
        focusCursor.paintScreen(g);
    }

    /**
     * 判断 focusCursor 是否到达最后一帧
     */
    public static boolean isAtLastFrame() {
        // The focus cursor counts as finished when its frameIndex equals its tile's tileAttrs
        // entry minus one, so callers can wait for its animation to end.
        if (focusCursor.frameIndex == focusCursor.map.tileAttrs[focusCursor.tileIndex] - 1) {
            return true;
        }
        return false;
    }

    /**
     * 绘制 panel
     * 
     */
    public static void drawSlot(Graphics g, short group1, short tile1, short group2, short tile2) {
        // The frame comes from the first tile and the position from the second. The sprite is not
        // advanced, so it is painted at its current frame without animating.
        short currentFlag = getFlag(group1, tile1);
        short[] ff = getRect(group2, tile2);
        int x = ff[0] + ff[2] / 2;
        int y = ff[1] + ff[3] / 2;

        panel.setX(x);
        panel.setY(y);
        panel.setFrame(currentFlag);
        MapLayer.frames = frames;
        panel.paintScreen(g);
    }

    /**
     * 按图块的文字模式绘制标签：
     * 横向滚动、自动换行纵向滚动或居中绘制。
     *
     * @param g 图形上下文
     * @param text 待绘制文字
     * @param group0 布局主组索引
     * @param tile0  布局子组索引
     * @param focusId 当前按键焦点key
     */
    public final static void drawText(Graphics g, String text, int group0, int tile0,
        int tile1X, int tile1Y, int tile2, int focusId) {
        // Empty text returns before the layout is read. Slot [14] of the tile chooses the mode: 0
        // marquee, 1 wrapped vertical scroll, and any other value one centred line.
        if (text.length() == 0) return;
        short[] tileRect = getRect(group0, tile0);

        switch (tileData[group0][tile0][14]) {
            default: {
                // 其他模式: 居中绘制, 描边色为负时不描边
                int outlineColor = -1;
                int drawColor = 0x03acff;
                // Anchor 0x11 is Graphics.HCENTER | Graphics.TOP, so the text is centred on the
                // rectangle's mid x, one pixel above its top edge.
                int anchor = 0x11;
                int textX;
                int textY;
                if (anchor == 0x11) {
                    textX = tileRect[0] + tileRect[2] / 2;
                    textY = tileRect[1] - 1;
                } else {
                    textX = tileRect[0] + 2;
                    textY = tileRect[1] - 3;
                }
                if (outlineColor >= 0) {
                    TextUtil.drawAligned(g, text, textX + 1, textY, anchor, outlineColor);
                    TextUtil.drawAligned(g, text, textX - 1, textY, anchor, outlineColor);
                    TextUtil.drawAligned(g, text, textX, textY + 1, anchor, outlineColor);
                    TextUtil.drawAligned(g, text, textX, textY - 1, anchor, outlineColor);
                }
                TextUtil.drawAligned(g, text, textX, textY, anchor, drawColor);
                break;
            }

            case 0: {
                // mode=0: 横向滚动条文字
                if (lastFocusKey != focusId) {
                    lastFocusKey = focusId;
                    TextRenderer.resetMarquee();
                }
                int drawColor = 0x03acff;
                int shadowColor = 0xffffffff;

                int dy = -2;
                // The marquee box is the tile rectangle raised by 2 pixels.
                Quad q = new Quad(tileRect[0], tileRect[1] + dy, tileRect[2], tileRect[3]);
                TextRenderer.drawMarquee(g, text, q, drawColor, shadowColor);
                break;
            }
            case 1: {
                // mode=1: 自动换行滚动文字
                if (lastFocusKey != focusId) {
                    // A new focus puts the text back at the top and restarts the 1500 ms wait
                    // before it scrolls.
                    scrollOffset = 0;
                    lastFocusKey = focusId;
                    scrollStartTime = System.currentTimeMillis();
                }

                // drawWrappedText draws the text shifted by scrollOffset and returns the full
                // height of the wrapped lines, which decides whether scrolling is needed.
                int totalH = TextRenderer.drawWrappedText(g, text, scrollOffset, tileRect[0],
                    tileRect[1], tileRect[2], tileRect[3], 0x00000011, 0x03acff, -1);

                // 超过滚动阈值才播放滚动动画
                if (System.currentTimeMillis() - scrollStartTime >= scrollDelay
                    && totalH > tileRect[3]) {
                    // Text moves up one pixel per call, and only after the delay and only when the
                    // wrapped text is taller than the tile.
                    scrollOffset--;
                }

                // 滚动越界后重置
                if (-scrollOffset > totalH) {
                    // Once the text has scrolled fully out at the top, it restarts at the tile
                    // height so it re-enters from the bottom. For example, with height 30 and
                    // totalH 50 the offset runs 0, -1 ... -51 and then jumps to 30.
                    scrollOffset = tileRect[3];
                }
                break;
            }
        }
    }


    /**
     * 在矩形区域内绘制文字，
     * 选中且文字超宽时水平滚动播放。
     *
     * @param g 图形上下文
     * @param text 待绘制文字
     * @param rect 绘制矩形区域
     * @param targetId 当前选中项标识
     */
    public static void drawScrollingText(Graphics g, String text, Quad rect, int tile,
        int group, int targetId) {
        if (text == null || text == "") return;

        // Scrolling needs three things: this item is the target set by resetScroll, 1500 ms have
        // passed since then, and the text is estimated too wide (its length times the width of one
        // wide character exceeds rect.w).
        boolean scrollActive = targetId == scrollTarget
            && (System.currentTimeMillis() - scrollTimeStamp) >= scrollInterval
            && text.length() * g.getFont().stringWidth("宽") > rect.w;
        int scrollOffsetX = 0;
        if (scrollActive) scrollOffsetX = scrollX;

        // The clip is the rectangle less 3 pixels on the right, so scrolled text is cut off inside
        // the box.
        g.setClip(rect.x, rect.y, rect.w - 3, rect.h);
        int drawColor = 0x03acff;

        int drawX = rect.x - scrollOffsetX;
        int drawY = rect.y;
        TextUtil.drawAligned(g, text, drawX, drawY, Graphics.LEFT | Graphics.TOP, drawColor);

        if (scrollActive) {
            // The text moves 3 pixels left per call. Once it is past its full width it restarts at
            // minus the box width and comes back in from the right; for example, with width 80 and
            // text width 120 it runs 0, 3 ... 123 and then jumps to -80.
            scrollX += 3;
            int textWidth = g.getFont().stringWidth(text);
            if (scrollX > textWidth) scrollX = (short) (0 - rect.w);
        }
    }

    /**
     * 重置滚动文本状态
     */
    public static void resetScroll(int targetIndex) {
        // Only a new target resets the position and the delay, so the caller can call this every
        // frame for the selected item without stopping its scroll.
        if (scrollTarget != targetIndex) {
            scrollTarget = targetIndex;
            scrollX = 0;
            scrollTimeStamp = System.currentTimeMillis();
        }
    }

}

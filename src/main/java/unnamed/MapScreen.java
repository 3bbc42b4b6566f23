/*
 * Draws a scrollable overview map of the current level and keeps per-cell flags that can be marked
 * during play. markCell copies the level's flags from levelData into levelCells on first use and
 * sets bit 0x20 on one cell. render draws each cell's fill, tile frame and borders from those
 * flags, shifted by scrollOffset, and blinks a cursor on the player's cell. handleInput moves
 * scrollOffset in 4-pixel steps or leaves the screen; its scroll limit reads bgWidth, which render
 * sets when it first loads the background.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapScreen {

    /**
     * Indexed by level number; a slot stays null until markCell first copies that level, after
     * which its flags, including marks, are kept here between calls.
     */
    public static int[][] levelCells = new int[20][];
    /**
     * Both stay 0 until markCell first runs, so render's grid loop draws nothing before then.
     */
    private static int mapRows;
    private static int mapCols;
    private static int levelIndex;

    // Per-level layout: rows, columns, then encoded cell flags
    private static int[][] levelData;

    private static int originX;
    private static int originY;

    private static int markLength;

    /**
     * Cycles 0 to 3; the first two values show one cursor frame and the last two the other.
     */
    private static int animFrame;
    /**
     * Horizontal scroll in 4-pixel steps, kept from 0 up to the limit checked in handleInput.
     */
    private static int scrollOffset;

    private static int pulseStep;

    private static Image background;
    private static Image tileSheet;
    private static Image cursorSheet;
    private static Image leftArrows;
    private static Image rightArrows;
    private static Image arrowTile;

    private static int bgHeight;
    private static int bgWidth;

    private static boolean ready;

    static {
        MapScreen.levelIndex = 0;
        MapScreen.tileSheet = null;
        MapScreen.cursorSheet = null;
        MapScreen.leftArrows = null;
        MapScreen.rightArrows = null;
        MapScreen.arrowTile = null;
        // Each entry must hold exactly rows times columns values after its two header values,
        // because markCell copies everything after the header into an array of that size.
        MapScreen.levelData = new int[][]{{3, 11, 0, 0, 0, 0, 0, 8328, 4616, 776, 8456, 4099, 0, 520, 8456, 4616, 8456, 12293, 12488, 4616, 776, 4616, 8456, 4099, 0, 0, 0, 0, 0, 8264, 4616, 776, 8456, 4099, 0}, {3, 17, 0, 0, 0, 8328, 4616, 776, 8456, 4232, 0, 8328, 4616, 776, 8456, 4232, 0, 0, 0, 8195, 4616, 8456, 4168, 8328, 4616, 8456, 12360, 12293, 12360, 4616, 8456, 4232, 8264, 4616, 8456, 4099, 0, 0, 0, 0, 8264, 4616, 776, 8456, 12296, 4616, 776, 8456, 4168, 0, 0, 0, 0}, {3, 17, 0, 8328, 4616, 776, 776, 8456, 4616, 776, 776, 8456, 4616, 776, 776, 8456, 12291, 4232, 0, 0, 8392, 4616, 776, 776, 8456, 12293, 4616, 776, 8456, 4616, 776, 776, 8456, 12291, 4168, 0, 8200, 12360, 4616, 776, 776, 8456, 4616, 776, 776, 8456, 4616, 776, 776, 8456, 4099, 0, 0}, {3, 17, 8328, 4616, 8456, 4616, 776, 8456, 4616, 776, 8456, 12424, 4616, 776, 8456, 4616, 776, 8456, 4104, 200, 0, 8328, 4616, 776, 8456, 4616, 8456, 12293, 12360, 4616, 776, 776, 8456, 4616, 8456, 4232, 8264, 4099, 8264, 4616, 776, 8456, 4616, 776, 8456, 4099, 8195, 4616, 776, 8456, 4616, 8456, 4168}, {3, 17, 8328, 4616, 776, 8456, 4099, 0, 0, 0, 8200, 4616, 776, 8456, 4616, 776, 8456, 4232, 0, 200, 8195, 4616, 8456, 4616, 776, 8456, 4232, 520, 776, 776, 904, 904, 392, 8328, 12360, 4099, 8264, 4616, 776, 8456, 4616, 776, 8456, 12360, 4616, 776, 8456, 4616, 776, 776, 8520, 4101, 0}, {3, 17, 8195, 12424, 4616, 776, 8456, 4616, 776, 8456, 12296, 4616, 776, 8456, 4616, 776, 8456, 12424, 4099, 8197, 12360, 4616, 776, 8456, 4616, 776, 8456, 12424, 4616, 776, 8456, 4616, 776, 8456, 12360, 4101, 0, 8195, 4616, 776, 8456, 4616, 776, 8456, 4168, 0, 0, 0, 0, 0, 0, 0, 0}, {3, 17, 0, 8328, 4616, 776, 8456, 4616, 776, 8456, 4099, 8200, 4616, 776, 8456, 4616, 776, 8456, 4232, 0, 8264, 4616, 776, 8456, 4616, 776, 8456, 12424, 4616, 776, 8456, 4616, 776, 776, 8456, 4168, 8195, 4616, 776, 8456, 4616, 776, 8456, 12293, 12360, 4616, 776, 8456, 4616, 776, 8456, 4099, 0}, {3, 17, 8328, 12424, 4616, 776, 8456, 4616, 776, 8456, 4232, 0, 0, 0, 0, 0, 0, 0, 0, 200, 8264, 4616, 776, 8456, 4616, 8456, 4232, 8392, 12293, 4616, 776, 8456, 4616, 776, 8456, 4232, 8264, 4099, 0, 8195, 4616, 776, 8456, 4168, 72, 8195, 4616, 776, 8456, 4616, 776, 8456, 4168}, {3, 17, 8328, 4616, 776, 8456, 4616, 776, 8456, 12293, 12424, 12424, 4616, 776, 8456, 4616, 776, 8456, 4104, 8264, 4616, 776, 8456, 4616, 8456, 4232, 0, 200, 8264, 4616, 776, 8456, 4616, 776, 8456, 4232, 8195, 4616, 776, 8456, 4616, 8456, 4168, 0, 8264, 4616, 8456, 4099, 8195, 4616, 776, 8456, 4168}, {3, 17, 0, 0, 0, 8328, 4616, 776, 8456, 4616, 776, 8456, 4616, 776, 8456, 4616, 8456, 12291, 4232, 8200, 4616, 8456, 4296, 0, 8195, 4616, 776, 8456, 4616, 776, 8456, 4616, 776, 8456, 12293, 4296, 0, 0, 0, 8264, 4616, 776, 8456, 4616, 776, 8456, 4616, 776, 8456, 4616, 8456, 12291, 4168}, {1, 3, 520, 776, 264}};
        MapScreen.markLength = 10;
        MapScreen.animFrame = 0;
        MapScreen.scrollOffset = 0;
        MapScreen.pulseStep = 0;
        MapScreen.background = null;
        MapScreen.ready = false;
    }

    /**
     * When the current level differs from levelIndex or has no cell array yet, this first switches
     * mapRows, mapCols and levelIndex to it and, if needed, copies its flags, so levelData itself
     * never changes. Example: with 11 columns, col 4, row 1 sets the bit at index 1 * 11 + 4 = 15.
     * The current level must index levelData, and col must be below mapCols or the mark lands in
     * another row.
     */
    public static void markCell(int col, int row) {
        if (levelIndex != game.GameState.currentLevel || levelCells[game.GameState.currentLevel] == null) {
            int level = game.GameState.currentLevel;
            if (levelCells[level] != null) {
                mapRows = levelData[level][0];
                mapCols = levelData[level][1];
                levelIndex = level;
            } else {
                levelIndex = level;
                mapRows = levelData[level][0];
                mapCols = levelData[level][1];
                levelCells[level] = new int[mapRows * mapCols];
                for (int i = 2; i < levelData[level].length; ++i) {
                    levelCells[level][i - 2] = levelData[level][i];
                }
            }
        }
        levelCells[game.GameState.currentLevel][row * mapCols + col] |= 0x20;
    }

    /**
     * A trigger of key 8192 or 16 leaves the map, back to scene 20 with menu screen 0 and
     * selection 4 when scene 20 opened it, else to scene 4; holding key 4 or 8 scrolls one step.
     */
    public static void handleInput() {
        if (KeyInput.isTriggered(8192) || KeyInput.isTriggered(16)) {
            if (game.GameState.prevSceneId == 20) {
                game.GameState.setScene(20);
                game.MenuScreen.setScreen(0);
                game.MenuScreen.selectedIndex = 4;
            } else {
                game.GameState.setScene(4);
            }
        } else if (KeyInput.isPressed(4)) {
            // Example: 17 columns and a 200-pixel background give 340 - 200 + 40 = 180, so
            // scrollOffset stops at 45; before render loads the background, bgWidth is 0 and the
            // limit is larger.
            if (scrollOffset << 2 < mapCols * 20 - bgWidth + 16 + 24) {
                ++scrollOffset;
            }
        } else if (KeyInput.isPressed(8) && scrollOffset << 2 > 0) {
            --scrollOffset;
        }
    }

    /**
     * Every position is computed from a 240 by 320 area and the background size. The six images
     * load on the first call and stay cached in static fields.
     */
    public static void render(Graphics graphics) {
        game.GameState.drawScene(graphics);
        if (background == null) {
            background = game.GameUtil.loadImage("ditu");
            bgHeight = background.getHeight();
            bgWidth = background.getWidth();
        }

        if (tileSheet == null) {
            tileSheet = game.GameUtil.loadImage("ditu1");
        }

        if (cursorSheet == null) {
            cursorSheet = game.GameUtil.loadImage("ditu2");
        }

        if (leftArrows == null) {
            leftArrows = game.GameUtil.loadImage("ditu3");
        }

        if (rightArrows == null) {
            rightArrows = game.GameUtil.loadImage("ditu4");
        }

        if (arrowTile == null) {
            arrowTile = game.GameUtil.loadImage("ditu5");
        }

        // Anchor 20 is TOP | LEFT, centering the background; the label uses 40, BOTTOM | RIGHT, to
        // sit 2 pixels inside its lower-right corner.
        graphics.drawImage(background, 240 - bgWidth >> 1, 320 - bgHeight >> 1, 20);
        game.GameUtil.drawOutlinedString(graphics, Font2.confirmLabels[1], (240 - bgWidth >> 1) + bgWidth - 2, (320 - bgHeight >> 1) + bgHeight - 2, 40, 240895, -1);
        int xShift = 0;
        // A value of 6 is reset to 0 after the shift test, so that frame has no shift. Steps 0 to
        // 2 shift the arrows 3 pixels and pick frame x 0 through 11 * (pulseStep / 3); steps 3 to
        // 5 use frame x 11 with no shift.
        if (pulseStep < 3) {
            xShift = 3;
        } else if (pulseStep > 5) {
            pulseStep = 0;
        }

        int arrowY = (320 - bgHeight >> 1) + 120 - 12;

        // Shown while scrolling can still grow, with the same limit as handleInput; transform 2
        // mirrors the tile.
        if (scrollOffset << 2 < mapCols * 20 - bgWidth + 16 + 24) {
            graphics.drawRegion(arrowTile, 0, 0, arrowTile.getWidth(), arrowTile.getHeight(), 2, xShift + 50, arrowY, 24);
            graphics.drawRegion(leftArrows, 11 * (pulseStep / 3), 0, 11, leftArrows.getHeight(), 0, 40 + arrowTile.getWidth(), arrowY, 24);
        }

        // Example: scrollOffset 5 moves the grid 20 pixels left.
        originX = (240 - background.getWidth() >> 1) + 12 - (scrollOffset << 2);

        if (scrollOffset != 0) {
            graphics.drawImage(arrowTile, 190 - xShift, arrowY, 20);
            graphics.drawRegion(rightArrows, 11 * (pulseStep / 3), 0, 11, leftArrows.getHeight(), 0, 200 - arrowTile.getWidth(), arrowY, 20);
        }

        ++pulseStep;
        // Trims 8 pixels from each side of the background so scrolled cells are cut off at its
        // frame.
        graphics.setClip((240 - bgWidth >> 1) + 8, 320 - bgHeight >> 1, bgWidth - 16, bgHeight);
        originY = (320 - background.getHeight() >> 1) + 20;

        // Cells are 20 by 25 on a 21 by 26 pitch. The first bit found in the order 8, 4, 2, 0x10,
        // 0x20, 1 decides the fill; 0x10, 0x20 and 1 only set the border color. A cell with none
        // of them is skipped, borders included. Example: 0x22 gets the quad and the frame at x 20.
        for (int row = 0; row < mapRows; ++row) {
            for (int col = 0; col < mapCols; ++col) {
                int cellX = originX + col * 21;
                int cellY = originY + row * 26;
                int cell;
                if (((cell = levelCells[levelIndex][row * mapCols + col]) & 8) != 0) {
                    game.GameUtil.fillQuad(graphics, cellX - 1, cellY - 1, 22, 27, Integer.MIN_VALUE);
                } else if ((cell & 4) != 0) {
                    game.GameUtil.fillQuad(graphics, cellX - 1, cellY - 1, 22, 27, Integer.MIN_VALUE);
                    graphics.drawRegion(tileSheet, 40, 0, 20, 25, 0, cellX, cellY, 0);
                } else if ((cell & 2) != 0) {
                    game.GameUtil.fillQuad(graphics, cellX - 1, cellY - 1, 22, 27, Integer.MIN_VALUE);
                    if ((cell & 0x20) != 0) {
                        graphics.drawRegion(tileSheet, 20, 0, 20, 25, 0, cellX, cellY, 0);
                    } else {
                        graphics.drawRegion(tileSheet, 0, 0, 20, 25, 0, cellX, cellY, 0);
                    }
                } else if ((cell & 0x10) != 0) {
                    graphics.setColor(16776960);
                } else if ((cell & 0x20) != 0) {
                    graphics.setColor(16711935);
                } else if ((cell & 1) != 0) {
                    graphics.setColor(8388863);
                } else {
                    continue;
                }

                // Bits 64, 128, 256 and 512 hide the top, bottom, left and right sides; 1024,
                // 2048, 4096 and 8192 split them into two end segments. Top segments cover cellX -
                // 2 to cellX + 8 and cellX + 11 to cellX + 21, a 3-pixel gap. After the 8, 4 and 2
                // fills the borders use whatever color is current.
                if ((cell & 64) == 0) {
                    if ((cell & 1024) != 0) {
                        graphics.fillRect(cellX - 2, cellY - 2, markLength, 2);
                        graphics.fillRect(cellX + 20 - markLength + 1, cellY - 2, markLength, 2);
                    } else {
                        graphics.setColor(8421504);
                        graphics.setColor(240895);
                        graphics.fillRect(cellX - 2, cellY - 2, 23, 2);
                    }
                }

                if ((cell & 128) == 0) {
                    if ((cell & 2048) != 0) {
                        graphics.fillRect(cellX - 2, cellY + 25 - 1, markLength, 2);
                        graphics.fillRect(cellX + 20 - markLength + 1, cellY + 25 - 1, markLength, 2);
                    } else {
                        graphics.setColor(240895);
                        graphics.fillRect(cellX - 2, cellY + 25 - 1, 23, 2);
                    }
                }

                // Vertical sides run from cellY - 2 to cellY + 26; split, they leave a gap from
                // cellY + 8 to cellY + 16.
                if ((cell & 256) == 0) {
                    if ((cell & 4096) != 0) {
                        graphics.fillRect(cellX - 2, cellY - 2, 2, markLength);
                        graphics.fillRect(cellX - 2, cellY + 25 - markLength + 1, 2, markLength);
                    } else {
                        graphics.fillRect(cellX - 2, cellY - 2, 2, 28);
                    }
                }

                if ((cell & 512) == 0) {
                    if ((cell & 8192) != 0) {
                        graphics.fillRect(cellX + 20 - 1, cellY - 2, 2, markLength);
                        graphics.fillRect(cellX + 20 - 1, cellY + 25 - markLength + 1, 2, markLength);
                    } else {
                        graphics.fillRect(cellX + 20 - 1, cellY - 2, 2, 28);
                    }
                }
            }
        }

        Graphics pen = graphics;
        // Dropping the low 8 bits and dividing by 240 or 320 maps the position to a cell. Example:
        // posX 600 << 8 gives column 2 and cursorX = originX + 50.
        int cursorCol = (game.GameState.player.posX >> 8) / 240;
        int cursorRow = (game.GameState.player.posY >> 8) / 320;
        int cursorX = originX + cursorCol * 21 + 8;
        int cursorY = originY + cursorRow * 26 + 2;
        if (++animFrame >= 4) {
            animFrame = 0;
        }

        if (animFrame < 2) {
            pen.drawRegion(cursorSheet, 0, 0, 7, 15, 0, cursorX, cursorY, 0);
        } else if (animFrame < 4) {
            pen.drawRegion(cursorSheet, 7, 0, 7, 15, 0, cursorX, cursorY, 0);
        }
    }
}

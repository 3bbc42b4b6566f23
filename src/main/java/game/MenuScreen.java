/*
 * Runs the in-game pause menu: tab screens for status, equipment, skills, upgrades, prize draws
 * and options, plus a shop, a buy/sell chooser, a purchase list and a task list, each known by an
 * int id. setScreen pushes the id onto screenStack or cuts the stack back to it, and resets that
 * screen's cursors. handleInput and handleTouch then change the shared static cursors on each key
 * or tap, and render draws the top screen from the same values. Most screens share phase (which
 * layer has focus) and subState (which dialog or message is open), so a screen's input branch and
 * its draw routine must agree on their meaning. The draw routines refill Inventory.filteredList
 * every frame, and the input branches index into the list as last filled, so a render must come
 * before input acts on a list.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.AnimationInfo;
import unnamed.EventManager;
import unnamed.Font2;
import unnamed.GameData;
import unnamed.KeyInput;
import unnamed.MapLayer;
import unnamed.MusicPlayer;
import unnamed.Player2;
import unnamed.TextRenderer;
import unnamed.UiDraw;

/**
 * All state is static, so only one menu exists at a time. setScreen must run before render,
 * handleInput or handleTouch, because it sets canvas, screen and the stack top that they read.
 */
public final class MenuScreen {


    /**
     * Taken from GameMIDlet.gameCanvas on every setScreen; handleTouch turns taps into keyPressed
     * calls on it.
     */
    private static GameState canvas;
    /**
     * Stock category passed to Inventory.filterByCategory while the shop is in buy mode; set from
     * outside through setCategory.
     */
    private static byte category = 0;
    /**
     * 0 lists shop stock for buying and 1 lists owned items for selling at half price; chosen on
     * screen 10 before screen 7 opens.
     */
    private static int sellMode = 0;
    /**
     * Count in the shop quantity dialog; it starts at 1 and key 4 never takes it below 1.
     */
    private static int quantity = 0;
    /**
     * Set to 1 when screen 10 is opened from the screen 18 list, so that backing out of screen 10
     * returns to options instead of leaving the menu scene.
     */
    public static byte pendingAction = 0;
    /**
     * Frames left on the rolling prize reel: set to 100 when a ticket is used and lowered once per
     * drawn frame while the reel is shown.
     */
    private static int countdown = 0;
    /**
     * Random value from GameUtil.randomRange(-150, 10), picked each time a draw starts.
     */
    private static int offsetX = 0;
    /**
     * Index in Inventory.prizeList of the first prize on the rolling reel; it wraps to 0 at the
     * list size.
     */
    private static int slotIndex = 0;
    /**
     * Frames still to wait before the reel advances by one prize.
     */
    private static int tickCounter = 0;
    /**
     * Rect of the grid cell a popup was opened from. drawIconsAnimated adds its bottom-right
     * corner to the slots of popup panels 11 to 16, so the pointer lands beside the right cell.
     */
    public static short[] panelBounds = new short[4];
    /**
     * Highlighted row on screen 18, from 0 to menuLabels.length - 1.
     */
    private static byte menuIndex = 0;
    /**
     * One sprite reused for every item icon. updateCursor moves it and sets its frame, and the
     * caller must draw it at once, before the next icon moves it again.
     */
    public static unnamed.Sprite cursorSprite;
    /**
     * Pointer images, drawn at iconX/iconY with the last entry first.
     */
    public static Image[] cursorFrames = new Image[1];
    /**
     * Current pointer positions, one per cursorFrames entry, eased toward their target on each
     * frame by drawIconsAnimated.
     */
    public static int[] iconX = new int[1];
    public static int[] iconY = new int[1];

    /**
     * Screens entered, bottom first. setScreen never pushes an id that is already present, so each
     * id appears at most once.
     */
    private static int[] screenStack = new int[15];
    /**
     * Index of the current screen in screenStack. It is -1 until the first setScreen, and render
     * reads screenStack[stackTop], so render must not run before then.
     */
    private static int stackTop = -1;
    /**
     * Id of the current screen, used by handleInput; after setScreen it always equals
     * screenStack[stackTop].
     */
    public static int screen;
    /**
     * Six prize indexes, rolled when a turned card finishes its animation; only the entry at
     * cursorSlot is awarded and shown.
     */
    private static short[] randomRewards;
    /**
     * True while the chosen card animates; updateGacha ignores all input until drawGacha clears it
     * at the animation's last frame.
     */
    private static boolean busy = false;
    /**
     * Which layer of a tab screen has focus. 1 is the top tab bar on every tab screen; higher
     * values mean something different on each screen, such as a category row, an item grid or a
     * dialog's target.
     */
    private static short phase = -1;
    /**
     * Last valid page of the 12-cell grid, recomputed by the draw routines from the list count; it
     * is -1 when the list is empty.
     */
    private static int maxPage = 0;
    /**
     * Current grid page; the list index of a cell is 12 * pageIndex plus the cell cursor.
     */
    private static int pageIndex = 0;
    /**
     * 0 when equipped slot 0 is upgraded with item 8 and 1 when slot 1 is upgraded with item 9; it
     * picks which focus frame drawForge outlines.
     */
    private static int upgradeKind = 0;
    /**
     * While true, the options screen shows only the return-to-main-menu question, and its input
     * reacts only to accept and back.
     */
    private static boolean confirmingExit = false;
    /**
     * Panel 6 slot for each options row. Row 0 opens screen 18, rows 1 and 2 turn auto-use on and
     * off, rows 3 and 4 turn music on and off, and row 5 asks to leave. Navigation skips any row
     * whose entry is negative.
     */
    private static byte[] menuSlots = {16, 4, 5, 6, 7, 8};
    /**
     * Center x and top y of the screen 18 label column. setScreen derives them from panel 18 slot
     * 4, and both drawMenuList and the touch bands use them.
     */
    private static short textX = 0;
    private static short textY = 0;
    /**
     * Rows on screen 18: buy chips, buy levels, buy a lottery ticket pack, and quick shop. The
     * first three start a Billing purchase; the last opens screen 10.
     */
    private static String[] menuLabels = {"购买晶片", "购买等级", "购买奖券礼包", "快捷商店"};
    public static Image cursorSheet;
    /**
     * Which dialog or message is open on the current screen, with 0 meaning none. setScreen resets
     * it, and each screen gives the other values its own meaning.
     */
    public static byte subState = 0;
    /**
     * Chosen card on the prize board, from 0 to 5, laid out as two rows of three.
     */
    private static int cursorSlot = 0;
    /**
     * Frames spent showing the won prize; once it passes 40 the prize panel opens.
     */
    private static short animFrames = 0;
    /**
     * Per-stat difference between the highlighted card and the equipped one, drawn as signed
     * numbers. It is cleared whenever the grid loses focus, so a stale comparison does not stay on
     * screen.
     */
    private static int[] statDeltas = new int[14];

    public static short[][] rectTable = new short[5][2];

    /**
     * Text that drawMessage shows in panel 17; it is set just before subState moves to a message
     * state.
     */
    private static String message = "";

    /**
     * Highlighted tab, from 0 to 5, where tab n is screen n + 1. Screens 7 and 10 reuse it for
     * their own choices: four shop categories, or buy versus sell.
     */
    public static int selectedIndex = 0;
    /**
     * Cursor inside a screen's content: the category row on equipment, a skill cell 0 to 14, a
     * grid cell on upgrade, prize and shop screens, or an options row. -1 means nothing is
     * highlighted.
     */
    private static int subSelection = 0;
    /**
     * Equipment grid cell (0 to 11, or -1 for none). On the skill and upgrade screens it holds the
     * yes (0) or no (1) choice of a dialog, and on the prize screen the ticket type 0 to 2.
     */
    private static int itemCursor = 0;

    /**
     * Yes (0) or no (1) in the two-button dialogs of the equipment and prize screens.
     */
    private static int actionCursor = 0;
    private static short timer = 0;

    /**
     * Title and subtitle for each active task, built when screen -4 is entered.
     */
    static String[][] taskLines;
    private static int listScroll = 0;
    private static int listIndex = 0;
    public static Image uiImage1 = null;
    public static Image uiImage2 = null;

    /**
     * Digit strips read with drawRegion: each digit is 7 px wide, starting at x = digit * 7, and
     * further glyphs follow from x 70 on.
     */
    public static Image grayDigits = null;
    public static Image redDigits = null;
    public static Image greenDigits = null;
    public static Image detailImage = null;

    /**
     * Skill cells by row and column. Unlocking a cell costs column * 10 points, so column 0 is
     * free.
     */
    public static boolean[][] unlocked = new boolean[3][5];
    /**
     * Points still free. drawSummon recomputes it on every frame, and the unlock check in
     * handleInput reads it.
     */
    private static int skillPoints;

    /**
     * Mark drawn on the active auto-use and music options; loaded the first time screen 6 is
     * entered.
     */
    public static Image overlayImage = null;
    /**
     * Figures on the status page. setScreen clears both on every call, so they are rebuilt each
     * time screen 1 is entered.
     */
    public static unnamed.Sprite playerSprite = null;
    public static unnamed.Sprite enemySprite = null;

    /**
     * Last id passed to setScreen; handleTouch dispatches on it.
     */
    private static int screenId;


    /**
     * Moves each pointer image half of the remaining distance toward the bottom-right corner of
     * the target slot on every frame, and snaps it onto the target once the next half step would
     * be zero. Example: going from 0 to 100, x runs 50, 75, 87, 93, 96, 98, 99, 100. For popup
     * panels 11 to 16 the slot corner is shifted by panelBounds' corner, and 36 px further down on
     * panel 16 while subState is 2.
     */
    private static void drawIconsAnimated(Graphics g, int panel, int slot) {
        short[] rect = UiDraw.getRect(panel, slot);


        // Going from the last image to the first lets each trailing image aim at where the image
        // ahead stood last frame, before that one moves, so the chain lags by one frame.
        for (int i = cursorFrames.length - 1; i >= 0; i--) {
            g.drawImage(cursorFrames[i], iconX[i], iconY[i], 0);

            int tx = rect[0] + rect[2];
            int ty = rect[1] + rect[3];
            if (panel >= 11 && panel <= 16) {
                tx = tx + panelBounds[0] + panelBounds[2];
                if (panel == 16 && subState == 2) {
                    ty = ty + panelBounds[1] + panelBounds[3] + 36;
                } else {
                    ty = ty + panelBounds[1] + panelBounds[3];
                }
            }

            // each trailing icon follows the one before it
            if (i != 0) {
                tx = iconX[i - 1];
                ty = iconY[i - 1];
            }

            if (iconX[i] != tx) {
                iconX[i] += (tx - iconX[i]) / 2;
                // Integer halving stalls once the gap is 1, so the gap is closed outright when the
                // next half step would be 0.
                if ((tx - iconX[i]) / 2 == 0) {
                    iconX[i] = tx;
                }
            }
            if (iconY[i] != ty) {
                iconY[i] += (ty - iconY[i]) / 2;
                if ((ty - iconY[i]) / 2 == 0) {
                    iconY[i] = ty;
                }
            }
        }
    }

    /**
     * Centers cursorSprite in the given slot and shows the given frame. A frame of -1 means no
     * icon and leaves the sprite untouched. The sprite is built on first use from the
     * GameData.itemList entry at GameData.tileCount, and the caller must draw it before the next
     * call moves it.
     */
    private static void updateCursor(int screenId, int slot, int frame) {
        if (frame == -1) {
            return;
        }
        short[] rect = UiDraw.getRect(screenId, slot);
        // Center of the slot: for a rect at 10, 20 sized 30 by 40, the icon lands at 25, 40.
        int x = rect[0] + rect[2] / 2;
        int y = rect[1] + rect[3] / 2;

        short itemType = GameData.tileCount;

        if (cursorSprite == null) {
            cursorSprite = new unnamed.Sprite(GameData.itemList[itemType], x, y, frame);
            MapLayer.frames = GameData.listTable;
        }
        cursorSprite.setX(x);
        cursorSprite.setY(y);
        cursorSprite.setFrame(frame);
    }


    /**
     * Applies this frame's triggered keys to the current screen. On every tab screen in phase 1,
     * keys 4 and 8 step selectedIndex down and up through 0 to 5 with wrap, and once it leaves the
     * screen's own tab the branch calls setScreen(selectedIndex + 1). Key 8192 backs out one
     * layer, and from the tab bar it leaves through GameState.setScene(4). Key 20480 accepts, and
     * keys 1 and 2 move between rows or toggle two-button dialogs. The outer label lets nested
     * branches end the whole dispatch.
     */
    public static void handleInput() {
        outer:
        switch (screen) {
            // Task list: keys 4 and 8 only cycle selectedIndex; the screen does not change.
            case -4:
                if (KeyInput.isTriggered(4)) {
                    if (selectedIndex > 0) {
                        selectedIndex--;
                    } else {
                        selectedIndex = 5;
                    }
                }
                if (KeyInput.isTriggered(8)) {
                    if (selectedIndex < 5) {
                        selectedIndex++;
                        return;
                    }
                    selectedIndex = 0;
                }
                break;
            case 0:
                return;

            // The status page has no inner layer, so any tab move away from index 0 switches
            // screen at once.
            case 1:
                if (KeyInput.isTriggered(8192)) {
                    GameState.setScene(4);
                }

                if (KeyInput.isTriggered(4)) {
                    if (selectedIndex > 0) {
                        selectedIndex--;
                    } else {
                        selectedIndex = 5;
                    }
                }
                if (KeyInput.isTriggered(8)) {
                    if (selectedIndex < 5) {
                        selectedIndex++;
                    } else {
                        selectedIndex = 0;
                    }
                }

                if (selectedIndex != 0) {
                    setScreen(selectedIndex + 1);
                }
                return;
            // Equipment screen. subState 1 is the use dialog, 2 the equip dialog and 3 a message.
            // With none open, phase 1 is the tab bar, 2 the category row (subSelection 0 to 3), 3
            // the 12-cell item grid, and 4 marks a dialog as holding focus.
            case 2:
                if (subState == 1) {
                    if (KeyInput.isTriggered(2)) {
                        if (++actionCursor > 1) {
                            actionCursor = 0;
                        }
                    } else if (KeyInput.isTriggered(1)) {
                        if (--actionCursor < 0) {
                            actionCursor = 1;
                        }
                    } else {
                        // Neither accept nor a move: only key 8192 acts, closing the dialog and
                        // returning to the grid.
                        if (!KeyInput.isTriggered(20480)) {
                            if (KeyInput.isTriggered(8192)) {
                                phase = 3;
                                subState = 0;
                                actionCursor = 0;
                            }
                            break;
                        }
                        // actionCursor 0 uses the item; 1 skips to closing the dialog.
                        if (actionCursor != 1) {
                            if (actionCursor == 0) {
                                // Item under the grid cursor, taken from the list that the last
                                // drawEquipment filled. The checks below refuse an item that would
                                // have no effect and say why.
                                Gear attr = (Gear) Inventory.filteredList.elementAt(12 * pageIndex + itemCursor);
                                if (attr.itemId >= 12 && attr.itemId <= 16) {
                                    message = "请在抽奖中使用";
                                    subState = 3;
                                    break;
                                }
                                // Items 0 to 2 need stats[0] below stats[1], items 4 to 6 need
                                // stats[2] below stats[3], item 3 is refused only when both pairs
                                // are full, and item 7 is refused while GameState.levelState is 2.
                                if (attr.itemId >= 0 && attr.itemId <= 2 && GameState.player.stats[0] == GameState.player.stats[1]) {
                                    message = "血量已满";
                                    subState = 3;
                                    break;
                                }
                                if (attr.itemId >= 4 && attr.itemId <= 6 && GameState.player.stats[2] == GameState.player.stats[3]) {
                                    message = "勇气值已满";
                                    subState = 3;
                                    break;
                                }
                                if (attr.itemId == 3 && GameState.player.stats[0] == GameState.player.stats[1] && GameState.player.stats[2] == GameState.player.stats[3]) {
                                    message = "血量和勇气值已满";
                                    subState = 3;
                                    break;
                                }
                                if (attr.itemId == 7 && GameState.levelState == 2) {
                                    message = "此关卡不可使用";
                                    subState = 3;
                                    break;
                                }
                                // The use goes through the stack list, matched by itemId. If no
                                // stack matches, the dialog stays open.
                                for (int i = 0; i < Inventory.stackItems.size(); i++) {
                                    Gear stack = (Gear) Inventory.stackItems.elementAt(i);
                                    if (attr.itemId == stack.itemId) {
                                        Inventory.useItem(i);
                                        phase = 3;
                                        subState = 0;
                                        actionCursor = 0;
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                        phase = 3;
                        subState = 0;
                        actionCursor = 0;
                    }
                } else if (subState == 2) {
                    if (KeyInput.isTriggered(2)) {
                        if (++actionCursor > 1) {
                            actionCursor = 0;
                        }
                    } else if (KeyInput.isTriggered(1)) {
                        if (--actionCursor < 0) {
                            actionCursor = 1;
                        }
                    } else {
                        if (!KeyInput.isTriggered(20480)) {
                            if (KeyInput.isTriggered(8192)) {
                                phase = 3;
                                subState = 0;
                                actionCursor = 0;
                            }
                            break;
                        }
                        // Equipping takes the first single item with the same itemId. If
                        // Inventory.equip refuses it, the level message opens instead of the
                        // dialog closing.
                        if (actionCursor != 1) {
                            Gear res = (Gear) Inventory.filteredList.elementAt(12 * pageIndex + itemCursor);
                            for (int i = 0; i < Inventory.singleItems.size(); i++) {
                                Gear stockItem = (Gear) Inventory.singleItems.elementAt(i);
                                if (stockItem.itemId == res.itemId) {
                                    if (Inventory.equip(i)) {
                                        phase = 3;
                                        subState = 0;
                                        actionCursor = 0;
                                        break outer;
                                    }
                                    message = "等级不足无法装备";
                                    subState = 3;
                                    break outer;
                                }
                            }
                            // No single item matched: returning leaves the dialog open.
                            return;
                        }
                        phase = 3;
                        subState = 0;
                        actionCursor = 0;
                    }
                } else {
                    // Message box: only back closes it, returning to the grid.
                    if (subState == 3) {
                        if (KeyInput.isTriggered(8192)) {
                            phase = 3;
                            subState = 0;
                            actionCursor = 0;
                        }
                        break;
                    }
                    switch (phase) {
                        // Tab bar: accept or key 2 drops into the category row, and tab moves
                        // switch screen unless they land on index 1, this screen's own.
                        case 1:
                            if (KeyInput.isTriggered(8192)) {
                                GameState.setScene(4);
                            } else if (!KeyInput.isTriggered(20480) && !KeyInput.isTriggered(2)) {
                                if (KeyInput.isTriggered(4)) {
                                    if (selectedIndex > 0) {
                                        selectedIndex--;
                                    } else {
                                        selectedIndex = 5;
                                    }
                                } else if (KeyInput.isTriggered(8)) {
                                    if (selectedIndex < 5) {
                                        selectedIndex++;
                                    } else {
                                        selectedIndex = 0;
                                    }
                                }
                            } else {
                                phase = 2;
                            }
                            if (selectedIndex != 1) {
                                setScreen(selectedIndex + 1);
                            }
                            break;
                        case 2:
                            // Category row: key 8192 or 1 returns to the tabs, accept or key 2
                            // enters the grid at cell 0, and keys 4 and 8 cycle the four
                            // categories.
                            if (!KeyInput.isTriggered(8192) && !KeyInput.isTriggered(1)) {
                                if (!KeyInput.isTriggered(20480) && !KeyInput.isTriggered(2)) {
                                    if (KeyInput.isTriggered(4)) {
                                        if (subSelection > 0) {
                                            subSelection--;
                                        } else {
                                            subSelection = 3;
                                        }
                                    } else if (KeyInput.isTriggered(8)) {
                                        if (subSelection < 3) {
                                            subSelection++;
                                        } else {
                                            subSelection = 0;
                                        }
                                    }
                                    break;
                                }
                                phase = 3;
                                itemCursor = 0;
                                actionCursor = 0;
                                break;
                            }
                            subSelection = 0;
                            phase = 1;
                            break;
                        // Item grid: cells 0 to 5 form the first row and 6 to 11 the second; the
                        // list index is 12 * pageIndex + itemCursor.
                        case 3:

                            if (KeyInput.isTriggered(8192)) {
                                phase = 2;
                                for (int i = 0; i < 14; i++) {
                                    statDeltas[i] = 0;
                                }
                            } else if (KeyInput.isTriggered(20480)) {
                                // Accept acts only on a filled cell. Category 0 opens the use
                                // dialog, categories 1 and 2 the equip dialog, and 3 nothing;
                                // panelBounds records the cell so the popup pointer sits beside
                                // it.
                                if (12 * pageIndex + itemCursor < Inventory.filteredList.size()) {
                                    if (subSelection == 0) {
                                        subState = 1;
                                        phase = 4;
                                        panelBounds = UiDraw.getRect(2, 48 + itemCursor);
                                    } else if (subSelection == 1 || subSelection == 2) {
                                        subState = 2;
                                        phase = 4;
                                        panelBounds = UiDraw.getRect(2, 48 + itemCursor);
                                    }
                                }
                            } else if (KeyInput.isTriggered(2)) {

                                // Key 2 from the first row drops 6 cells; from the second row it
                                // turns to the next page's first row when there is one. Example:
                                // cell 8 on page 0 with maxPage 1 becomes cell 2 on page 1.
                                if (itemCursor / 6 == 0) {
                                    itemCursor = itemCursor + 6;
                                } else if (pageIndex < maxPage) {
                                    pageIndex = pageIndex + 1;
                                    itemCursor = itemCursor - 6;
                                }
                            } else if (KeyInput.isTriggered(1)) {
                                // Key 1 from the first row of page 0 leaves the grid and sets
                                // itemCursor to -1, so no item text or deltas are drawn. On a
                                // later page it goes to the previous page's second row.
                                if (itemCursor / 6 == 0 && pageIndex == 0) {
                                    phase = 2;
                                    itemCursor = -1;
                                    for (int i = 0; i < 14; i++) {
                                        statDeltas[i] = 0;
                                    }
                                } else if (itemCursor / 6 == 0 && pageIndex > 0) {
                                    pageIndex = pageIndex - 1;
                                    itemCursor = itemCursor + 6;
                                } else {
                                    itemCursor = itemCursor - 6;
                                }
                            } else if (KeyInput.isTriggered(4)) {
                                // Key 4 stops at the first cell of page 0 and otherwise wraps to
                                // cell 11 of the previous page.
                                itemCursor = itemCursor - 1;
                                if (itemCursor < 0 && pageIndex == 0) {
                                    itemCursor = 0;
                                } else if (itemCursor < 0 && pageIndex > 0) {
                                    pageIndex = pageIndex - 1;
                                    itemCursor = 11;
                                }

                            } else if (KeyInput.isTriggered(8)) {
                                // Key 8 stops at cell 11 on the last page and otherwise moves to
                                // cell 0 of the next page. It can land on an empty cell, which
                                // accept then ignores.
                                itemCursor = itemCursor + 1;
                                if (itemCursor > 11 && (maxPage == 0 || maxPage == pageIndex)) {
                                    itemCursor = 11;
                                } else if (itemCursor > 11 && maxPage > 0) {
                                    pageIndex = pageIndex + 1;
                                    itemCursor = 0;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                return;
            // Skills screen: a 3 by 5 grid of cells 0 to 14, with row subSelection / 5 and column
            // subSelection % 5. Dialog subState 1 asks once, 2 asks again, and 3 shows the result;
            // keys 1 and 2 toggle itemCursor between yes (0) and no (1) in the dialogs.
            case 3:
                if (subState != 0) {
                    if (KeyInput.isTriggered(20480) && subState == 1) {
                        if (itemCursor == 0) {
                            subState = 2;
                        } else {
                            subState = 0;
                            phase = 2;
                        }
                    } else if (KeyInput.isTriggered(20480) && subState == 2) {
                        // The second confirmation tests the cell after subSelection against its
                        // cost of column * 10. Example: from cell 3 the target is cell 4, which
                        // costs 40 points. On success that cell is unlocked; otherwise
                        // subSelection is put back.
                        if (itemCursor == 0) {
                            subSelection = subSelection + 1;
                            if (skillPoints >= (subSelection % 5) * 10 && !unlocked[subSelection / 5][subSelection % 5]) {
                                unlocked[subSelection / 5][subSelection % 5] = true;
                                message = "升级成功";
                                subState = 3;
                            } else {
                                // A target that is already unlocked, with enough points, sets no
                                // message and leaves the dialog open.
                                if (skillPoints < (subSelection % 5) * 10) {
                                    message = "技能点不足";
                                    subState = 3;
                                    TextRenderer.resetMarquee();
                                }
                                subSelection = subSelection - 1;
                            }
                        } else {
                            subState = 1;
                            phase = 3;
                        }
                    } else if (KeyInput.isTriggered(8192) && subState == 3) {
                        subState = 0;
                        phase = 2;
                        itemCursor = 0;

                    } else if (KeyInput.isTriggered(8192) && subState != 3) {
                        if (subState == 1) {
                            subState = 0;
                            phase = 2;
                        } else if (subState == 2) {
                            subState = 1;
                            phase = 3;
                        }

                    }
                    if (KeyInput.isTriggered(2)) {
                        itemCursor = itemCursor + 1;
                        if (itemCursor > 1) {
                            itemCursor = 0;
                        }
                    } else if (KeyInput.isTriggered(1)) {
                        itemCursor--;
                        if (itemCursor < 0) {
                            itemCursor = 1;
                        }
                    }
                    return;
                }


                switch (phase) {

                    // Tab bar: accept or key 2 enters the grid at cell 0, and tab moves away from
                    // index 2 switch screen.
                    case 1:
                        if (KeyInput.isTriggered(8192)) {
                            GameState.setScene(4);
                        } else if (!KeyInput.isTriggered(20480) && !KeyInput.isTriggered(2)) {
                            if (KeyInput.isTriggered(4)) {
                                if (selectedIndex > 0) {
                                    selectedIndex--;
                                } else {
                                    selectedIndex = 5;
                                }
                            } else if (KeyInput.isTriggered(8)) {
                                if (selectedIndex < 5) {
                                    selectedIndex++;
                                } else {
                                    selectedIndex = 0;
                                }
                            }
                        } else {
                            phase = 2;
                            subSelection = 0;
                        }
                        if (selectedIndex != 2) {
                            setScreen(selectedIndex + 1);
                        }
                        break;
                    case 2:
                        if (KeyInput.isTriggered(8192)) {
                            phase = 1;
                            subSelection = -1;
                            break;
                        }
                        // Accept opens the unlock dialog only when the next cell in row order is
                        // still locked; cell 14 has no next cell. After the increment, the rect at
                        // 24 + subSelection - 1 is the current cell's slot.
                        if (KeyInput.isTriggered(20480)) {
                            if (subSelection != 14) {
                                // the confirm dialog is for the next skill in the row
                                subSelection++;
                                if (!unlocked[subSelection / 5][subSelection % 5]) {
                                    phase = 3;
                                    itemCursor = 0;
                                    subState = 1;
                                    panelBounds = UiDraw.getRect(3, 24 + subSelection - 1);
                                }
                                subSelection--;
                            }
                            break;
                        }
                        // Key 4 steps back, then keeps stepping back past locked cells, wrapping
                        // from 0 to 14, so the cursor rests only on unlocked cells. Stepping back
                        // from cell 0 returns to the tab bar.
                        if (KeyInput.isTriggered(4)) {
                            if (--subSelection < 0) {
                                subSelection = -1;
                                phase = 1;
                                break;
                            }
                            while (!unlocked[subSelection / 5][subSelection % 5]) {
                                if (--subSelection < 0) {
                                    subSelection = 14;
                                }
                            }
                            break;
                        }
                        // Key 8 steps forward the same way, wrapping from 14 to 0.
                        if (KeyInput.isTriggered(8)) {
                            if (++subSelection > 14) {
                                subSelection = 0;
                            }
                            while (!unlocked[subSelection / 5][subSelection % 5]) {
                                if (++subSelection > 14) {
                                    subSelection = 0;
                                }
                            }
                            break;
                        }
                        // Keys 2 and 1 jump to column 0 of the next or previous row without
                        // checking locks. Example: cell 7 goes to 10 with key 2 and to 0 with key
                        // 1. Below row 2, key 2 wraps to 0; above row 0, key 1 returns to the
                        // tabs.
                        if (KeyInput.isTriggered(2)) {
                            subSelection = (subSelection / 5 + 1) * 5;
                            if (subSelection > 14) {
                                subSelection = 0;
                            }
                            break;
                        }
                        if (KeyInput.isTriggered(1)) {
                            subSelection = (subSelection / 5 - 1) * 5;
                            if (subSelection < 0) {
                                phase = 1;
                                subSelection = -1;
                            }
                        }
                        break;
                    default:
                        break;
                }
                return;
            // Upgrade screen: the grid holds materials in cells 0 to 11. subState 1 asks whether
            // to use the material, 2 shows the target with phase 4 focusing it, 3 asks the final
            // question, and 4 shows the result.
            case 4:
                // subStates 1 and 3 are yes/no dialogs handled in the outer else branches below;
                // this branch covers 0, 2 and 4.
                if (subState != 1 && subState != 3) {
                    if (subState == 2) {
                        // In subState 2, accept moves on to the final question, and key 8192 or 2
                        // cancels back to the grid.
                        if (!KeyInput.isTriggered(8192) && !KeyInput.isTriggered(2)) {
                            if (KeyInput.isTriggered(20480)) {
                                subState = 3;
                                itemCursor = 0;
                                phase = 3;
                            }
                            break;
                        }
                        itemCursor = 0;
                        subState = 0;
                        phase = 2;
                    } else {
                        // Result message: back returns to the grid with cell 0 highlighted.
                        if (subState == 4) {
                            if (KeyInput.isTriggered(8192)) {
                                itemCursor = 0;
                                subSelection = 0;
                                subState = 0;
                                phase = 2;
                            }
                            break;
                        }
                        switch (phase) {

                            // Tab bar: accept or key 2 enters the material grid at cell 0, and tab
                            // moves away from index 3 switch screen.
                            case 1:
                                if (KeyInput.isTriggered(8192)) {
                                    GameState.setScene(4);
                                } else if (!KeyInput.isTriggered(20480) && !KeyInput.isTriggered(2)) {
                                    if (KeyInput.isTriggered(4)) {
                                        if (selectedIndex > 0) {
                                            selectedIndex--;
                                        } else {
                                            selectedIndex = 5;
                                        }
                                    } else if (KeyInput.isTriggered(8)) {
                                        if (selectedIndex < 5) {
                                            selectedIndex++;
                                        } else {
                                            selectedIndex = 0;
                                        }
                                    }
                                } else {
                                    subSelection = 0;
                                    phase = 2;
                                    TextRenderer.resetMarquee();
                                }
                                if (selectedIndex != 3) {
                                    setScreen(selectedIndex + 1);
                                }
                                break;
                            // Material grid: key 8 wraps from cell 11 to 0, and key 4 from cell 0
                            // or key 1 from the first row returns to the tabs. Key 2 drops one
                            // row, and accept works only on a filled cell.
                            case 2:
                                if (KeyInput.isTriggered(8)) {
                                    subSelection += 1;
                                    if (subSelection > 11) {
                                        subSelection = 0;
                                    }
                                } else if (KeyInput.isTriggered(4)) {
                                    subSelection -= 1;
                                    if (subSelection < 0) {
                                        subSelection = -1;
                                        phase = 1;
                                    }
                                } else if (KeyInput.isTriggered(2)) {
                                    if (subSelection / 6 == 0) {
                                        subSelection += 6;
                                    }
                                } else if (KeyInput.isTriggered(1)) {
                                    if (subSelection / 6 == 0) {
                                        subSelection = -1;
                                        phase = 1;
                                    } else {
                                        subSelection -= 6;
                                    }
                                } else if (KeyInput.isTriggered(8192)) {
                                    subSelection = -1;
                                    phase = 1;
                                } else if (KeyInput.isTriggered(20480) && subSelection < Inventory.filteredList.size()) {
                                    subState = 1;
                                    phase = 3;
                                    itemCursor = 0;
                                    panelBounds = UiDraw.getRect(4, 35 + subSelection);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } else if (KeyInput.isTriggered(2)) {
                    itemCursor = itemCursor + 1;
                    if (itemCursor > 1) {
                        itemCursor = 0;
                    }
                } else if (KeyInput.isTriggered(1)) {
                    itemCursor--;
                    if (itemCursor < 0) {
                        itemCursor = 1;
                    }
                } else {
                    if (!KeyInput.isTriggered(20480)) {
                        if (KeyInput.isTriggered(8192)) {
                            itemCursor = 0;
                            subState = 0;
                            phase = 2;
                        }
                        break;
                    }
                    // No cancels the dialog back to the grid.
                    if (itemCursor == 1) {
                        itemCursor = 0;
                        subState = 0;
                        phase = 2;
                    } else if (itemCursor == 0) {
                        // Item 8 targets equipped slot 0 and item 9 targets slot 1; any other
                        // material leaves the target rect and upgradeKind unchanged.
                        if (subState == 1) {
                            subState = 2;
                            phase = 4;
                            Gear attr = (Gear) Inventory.filteredList.elementAt(subSelection);
                            if (attr.itemId == 8) {
                                upgradeKind = 0;
                                panelBounds = UiDraw.getRect(4, 53);
                            } else if (attr.itemId == 9) {
                                upgradeKind = 1;
                                panelBounds = UiDraw.getRect(4, 54);
                            }
                        } else if (subState == 3) {
                            // Final step: the cost is the target's level * 10 units of the
                            // material, and level 10 is the cap. Example: a level 3 target needs
                            // 30, so a stack of 45 drops to 15, the level becomes 4, and stat 4
                            // (slot 0) or stat 5 (slot 1) rises by 5 on the gear, with
                            // Inventory.raiseAttr called for the same stat and amount.
                            Gear upgraded = null;
                            Gear stack;
                            Gear attr = (Gear) Inventory.filteredList.elementAt(subSelection);
                            if (attr.itemId == 8) {
                                upgraded = Inventory.equippedSlots[0];
                            } else if (attr.itemId == 9) {
                                upgraded = Inventory.equippedSlots[1];
                            }
                            if (attr.quantity >= upgraded.level * 10 && upgraded.level < 10) {

                                for (int i = 0; i < Inventory.stackItems.size(); i++) {
                                    stack = (Gear) Inventory.stackItems.elementAt(i);
                                    if (attr.itemId == stack.itemId) {
                                        stack.quantity -= upgraded.level * 10;
                                        if (stack.itemId == 8) {
                                            Inventory.equippedSlots[0].level++;
                                            Inventory.equippedSlots[0].stats[4] += 5;
                                            Inventory.raiseAttr((byte) 4, 5);
                                        } else if (stack.itemId == 9) {
                                            Inventory.equippedSlots[1].level++;
                                            Inventory.equippedSlots[1].stats[5] += 5;
                                            Inventory.raiseAttr((byte) 5, 5);
                                        }
                                        // An emptied stack is removed so it no longer shows in the
                                        // grid.
                                        if (stack.quantity > 0) {
                                            Inventory.stackItems.setElementAt(stack, i);
                                        } else {
                                            Inventory.stackItems.removeElementAt(i);
                                        }

                                        message = "强化成功";
                                        subState = 4;
                                        return;
                                    }
                                }

                            } else {
                                // A level below 10 means the material ran short, so the message
                                // names the material.
                                if (upgraded.level >= 10) {
                                    message = "已强化至满级";
                                    subState = 4;
                                } else {
                                    message = attr.describe(0) + "不足";
                                    subState = 4;
                                }
                            }
                        }
                    }
                }
                return;
            case 5:
                updateGacha();
                return;
            case 6:
                updateOptions();
                return;
            case 7:
                updateShop();
                return;
            // Buy or sell chooser: keys 1 and 2 toggle selectedIndex between 0 (buy) and 1 (sell),
            // and accept opens the shop in that mode.
            case 10:
                if (KeyInput.isTriggered(2)) {
                    if (++selectedIndex > 1) {
                        selectedIndex = 0;
                    }
                } else if (KeyInput.isTriggered(1)) {
                    if (--selectedIndex < 0) {
                        selectedIndex = 1;
                    }
                } else if (KeyInput.isTriggered(20480)) {
                    if (selectedIndex == 0) {
                        sellMode = 0;
                    } else if (selectedIndex == 1) {
                        sellMode = 1;
                    }
                    setScreen(7);
                } else if (KeyInput.isTriggered(8192)) {
                    if (pendingAction == 0) {
                        GameState.setScene(4);
                        break;
                    }
                    pendingAction = 0;
                    setScreen(6);
                }
                return;
            // Purchase list. Keys 4 and 1 move up and stop at row 0; keys 8 and 2 move down and
            // wrap to row 0 after the last. Accept on rows 0 to 2 calls Billing.purchase with
            // codes 1, 3 and 4 and Billing.products[4]; row 3 opens the buy/sell chooser marked to
            // return to options.
            case 18:
                if (!KeyInput.isTriggered(4) && !KeyInput.isTriggered(1)) {
                    if (!KeyInput.isTriggered(8) && !KeyInput.isTriggered(2)) {
                        if (KeyInput.isTriggered(20480)) {
                            switch (menuIndex) {
                                case 0:
                                    Billing.purchase((byte) 1, Billing.products[4]);
                                    break;
                                case 1:
                                    Billing.purchase((byte) 3, Billing.products[4]);
                                    break;
                                case 2:
                                    Billing.purchase((byte) 4, Billing.products[4]);
                                    break;
                                case 3:
                                    pendingAction = 1;
                                    setScreen(10);
                                    break outer;
                                default:
                                    break outer;
                            }
                        } else if (KeyInput.isTriggered(8192)) {
                            setScreen(6);
                        }
                        return;
                    }
                    if (menuIndex < menuLabels.length - 1) {
                        menuIndex++;
                        break;
                    }
                    menuIndex = 0;
                    break;
                }
                if (menuIndex > 0) {
                    menuIndex--;
                    break;
                }
                menuIndex = 0;
                break;
            default:
                break;
        }
    }


    /**
     * Draws the screen on top of screenStack over the HUD, behind a full-screen GameUtil.fillQuad
     * fill of 0x80000000. Tab screens draw the tab bar (panel 0) and its highlight, then their own
     * panels, and the moving pointer last so that it sits on top.
     */
    public static void render(Graphics g) {
        GameState.clearScreen(g, 0);
        MapLayer.frames = GameData.listTable;
        GameState.drawHud(g);
        g.setClip(0, 0, 240, 320);
        g.setFont(Font2.small);
        // Read from the stack rather than screen; the two agree after setScreen, and stackTop must
        // be at least 0 here.
        int targetScreen = screenStack[stackTop];

        GameUtil.fillQuad(g, 0, 0, 240, 320, 0x80000000);


        switch (targetScreen) {

            case -4:
                drawActiveTasks(g);
                break;
            case 0:
                return;
            // The status page draws both figure sprites and steps each of them once per render.
            case 1:
                drawButtonFrames(g, 1, -1, -1);
                drawButtonFrames(g, 0, -1, -1);
                UiDraw.drawCursorFrame(g, 0, 2 + selectedIndex, (byte) 0, UiDraw.selectFrames);
                drawIconsAnimated(g, 0, 2 + selectedIndex);
                MapLayer.frames = GameData.listTable;
                playerSprite.paintScreen(g);
                playerSprite.advance();
                enemySprite.paintScreen(g);
                enemySprite.advance();

                // Bars scale the current value to the bar length in pixels. Example: stats[0] of
                // 30 against stats[1] of 120 gives 30 * 50 / 120 = 12 px of fill.
                drawProgressBar(g, 1, 19, 50, GameState.player.stats[0] * 50 / GameState.player.stats[1], 0xFF1937, 0x700714, 5, true);
                drawBigText(g, GameState.player.stats[0] + "/" + GameState.player.stats[1], 1, 19);
                drawProgressBar(g, 1, 20, 50, GameState.player.stats[2] * 50 / GameState.player.stats[3], 0xFEC14B, 0x7D5404, 5, true);
                drawBigText(g, GameState.player.stats[2] + "/" + GameState.player.stats[3], 1, 20);

                drawProgressBar(g, 1, 24, 110, GameState.player.stats[35] * 110 / GameState.player.stats[11], 0x17FF00, 0x0E4E08, 5, true);
                // The six leading spaces push the digits 42 px right, because drawBigText skips
                // spaces but still advances 7 px for each one.
                drawBigText(g, "      " + GameState.player.stats[35] + "/" + GameState.player.stats[11], 1, 24);

                drawStatValue(g, GameState.player.stats[4], 1, 21, true);
                // slot 22 shows defence (stats[5]), as the equipment and forge screens do
                drawStatValue(g, GameState.player.stats[5], 1, 22, true);
                drawStatValue(g, GameState.player.stats[19], 1, 18, true);
                drawStatValue(g, GameState.player.stats[6], 1, 23, true);

                drawStatValue(g, GameState.player.coins, 1, 26, true);
                return;
            case 2:
                drawEquipment(g);
                return;
            case 3:
                drawSummon(g);
                return;
            case 4:
                drawForge(g);
                return;
            case 5:
                drawGacha(g);
                return;
            case 6:
                // The exit question replaces the whole options page, including the tab bar.
                if (confirmingExit) {
                    GameState.clearScreen(g, 0);
                    GameUtil.drawOutlinedString(g, "是否返回主菜单?", 120, 160, Graphics.BOTTOM | Graphics.HCENTER, 0x03ACFF, -1);
                    GameState.drawBars(g, 20);
                    GameState.drawBottomText(g, Font2.yesNoLabels[0], Font2.yesNoLabels[1], 0x03ACFF, 0);
                    break;
                }

                drawButtonFrames(g, 6, -1, -1);
                drawButtonFrames(g, 0, -1, -1);
                UiDraw.drawCursorFrame(g, 0, 2 + selectedIndex, (byte) 0, UiDraw.selectFrames);
                if (phase != 1) {
                    UiDraw.drawCursorFrame(g, 6, menuSlots[subSelection], (byte) 0, UiDraw.cursorFrames);
                }
                drawStatValue(g, GameState.player.coins, 6, 14, true);
                short[] master;
                // The mark goes on whichever option of each on/off pair is current: slot 4 or 5
                // for auto-use, and 6 or 7 for music.
                if (Player2.autoUseItems) {
                    master = UiDraw.getRect(6, 4);
                } else {
                    master = UiDraw.getRect(6, 5);
                }
                g.drawImage(overlayImage, master[0] - 2, master[1] - 2, 0x00000014);

                if (MusicPlayer.enabled) {
                    master = UiDraw.getRect(6, 6);
                } else {
                    master = UiDraw.getRect(6, 7);
                }
                g.drawImage(overlayImage, master[0] - 2, master[1] - 2, 0x00000014);
                switch (phase) {
                    case 1:
                        drawIconsAnimated(g, 0, 2 + selectedIndex);
                        return;
                    case 2:
                        drawIconsAnimated(g, 6, menuSlots[subSelection]);
                        break;
                    default:
                        break;
                }
                return;
            case 7:
                drawInventory(g);
                return;
            case 10:
                drawButtonFrames(g, 10, -1, -1);
                UiDraw.drawCursorFrame(g, 10, 2 + selectedIndex, (byte) 0, UiDraw.selectFrames);
                // Soft key labels: OK on the left and back on the right.
                TextUtil.drawAligned(g, "确定", 0, 315, Graphics.BOTTOM | Graphics.LEFT, 240);
                TextUtil.drawAligned(g, "返回", 240, 315, Graphics.BOTTOM | Graphics.RIGHT, 240);
                if (phase == 1) {
                    drawIconsAnimated(g, 10, 2 + selectedIndex);
                }
                return;
            case 18:
                drawMenuList(g);
                return;
            default:
                break;
        }
    }



    /**
     * Makes index the current screen. If it is already on the stack, the stack is cut back to it;
     * otherwise it is pushed. So going 1, 6, 18 and back to 6 leaves 1 and 6. Every call then
     * clears the status sprites and subState, resets the chosen screen's cursors and phase, and
     * loads its images on first use.
     */
    public static void setScreen(int index) {
        canvas = GameMIDlet.gameCanvas;
        screenId = index;
        int found = 0;
        for (int i = 0; i <= stackTop; i++) {
            if (screenStack[i] == index) {
                // returning to a screen already on the stack drops everything above it
                found = 1;
                stackTop = i;
                screen = screenStack[stackTop];
                break;
            }
        }
        // Push. An id is pushed only when absent, so the depth never exceeds the number of
        // distinct ids used.
        if (found == 0) {
            screen = index;
            stackTop = stackTop + 1;
            screenStack[stackTop] = screen;
        }

        int targetScreen = screen;
        // Cleared for every screen; screen 1 rebuilds both below, so they are non-null only while
        // the status page is current.
        playerSprite = null;
        enemySprite = null;
        subState = 0;

        switch (targetScreen) {
            case -33:
                return;
            case -22:
                TextRenderer.resetMarquee();
                return;
            case -4:
                // Each task title gets a suffix: '(未提交)' (not submitted) when its code is 99, and
                // '(未完成)' (not completed) otherwise.
                int[] ids = EventManager.activeTasks();
                taskLines = new String[ids.length][2];

                for (int i = 0; i < ids.length; i++) {
                    taskLines[i][0] = AnimationInfo.all[ids[i]].title;
                    if (AnimationInfo.all[ids[i]].code == 99) {
                        taskLines[i][0] += "(未提交)";
                    } else {
                        taskLines[i][0] += "(未完成)";
                    }
                    taskLines[i][1] = AnimationInfo.all[ids[i]].subtitle;

                }
                listScroll = 0;
                listIndex = 0;
                UiDraw.lastFocusKey = -1;
                UiDraw.resetScroll(0);
                TextRenderer.resetMarquee();
                return;
            case 0:
                if (selectedIndex > 0) {
                    timer -= selectedIndex;
                }
                return;
            case 1:
                selectedIndex = 0;
                if (playerSprite == null) {
                    playerSprite = new unnamed.Sprite(GameData.itemList[0]);
                    MapLayer.frames = GameData.listTable;
                    // Figures stand on their slot's bottom edge: the player 10 px right of the
                    // slot's center, and the other figure centered and 10 px above the bottom.
                    short[] rect = UiDraw.getRect(1, 17);
                    playerSprite.setPosition(rect[0] + rect[2] / 2 + 10, rect[1] + rect[3]);
                }
                playerSprite.setDirection(-1);
                playerSprite.setFrame(3);
                if (enemySprite == null) {
                    enemySprite = new unnamed.Sprite(GameData.itemList[10]);
                    MapLayer.frames = GameData.listTable;
                    short[] rect = UiDraw.getRect(1, 25);
                    enemySprite.setPosition(rect[0] + rect[2] / 2, rect[1] + rect[3] - 10);
                }
                enemySprite.setFrame(0);
                return;
            case 2:
                for (int i1 = 0; i1 < 14; i1++) {
                    statDeltas[i1] = 0;
                }
                // Equipment opens on category 0 with no grid cell highlighted.
                pageIndex = 0;
                subSelection = 0;
                itemCursor = -1;
                phase = 1;
                return;
            case 3:
                subSelection = -1;
                phase = 1;
                if (detailImage == null) {
                    detailImage = GameUtil.loadImage("ui4");
                }
                break;
            case 4:
                subSelection = -1;
                phase = 1;
                return;
            case 5:
                subSelection = -1;
                phase = 1;
                return;
            case 6:
                // Options open with tab 5 highlighted, row 0 ready, and any pending exit question
                // dropped.
                selectedIndex = 5;
                subSelection = 0;
                phase = 1;
                if (overlayImage == null) {
                    overlayImage = GameUtil.loadImage("ui5");
                }
                confirmingExit = false;
                return;
            case 7:
                pageIndex = 0;
                selectedIndex = 0;
                subSelection = -1;
                phase = 1;
                return;
            case 10:
                selectedIndex = 0;
                phase = 1;
                return;
            case 18:
                short[] rect = UiDraw.getRect(18, 4);
                textX = (short) (rect[0] + (rect[2] >> 1));
                textY = (short) (rect[1] + 25);
                menuIndex = 0;
                return;
            default:
                break;
        }
    }

    /**
     * Chooses the stock list shown in buy mode; the change takes effect on the next drawInventory.
     */
    public static void setCategory(byte id) {
        category = id;
    }


    /**
     * Input for screen 7. subState 1 is the quantity dialog, 2 a warning drawn over it, and 3 a
     * result message. With none open, phase 1 picks one of four categories with keys 4 and 8, and
     * phase 2 moves through the 12-cell grid, where subSelection is the cell and 12 * pageIndex +
     * subSelection the list index.
     */
    private static void updateShop() {
        if (subState == 1) {
            if (KeyInput.isTriggered(4)) {
                if (quantity > 1) {
                    quantity--;
                }
            } else if (KeyInput.isTriggered(8)) {
                // Selling caps the quantity at what the player owns.
                if (sellMode == 1) {
                    Gear quantify = (Gear) Inventory.filteredList.elementAt(12 * pageIndex + subSelection);
                    if (quantify.quantity > quantity) {
                        quantity++;
                    }

                    return;
                }
                // Buying raises the quantity only while the total fits the coins. Example: a unit
                // price of 30 and 100 coins allow 3; a fourth would cost 120, so the quantity goes
                // back to 3 and the warning opens over the dialog.
                quantity++;
                Gear quantify = (Gear) Inventory.filteredList.elementAt(12 * pageIndex + subSelection);
                if ((quantity * Inventory.unitPrice(quantify.state, quantify.itemId)) > GameState.player.coins) {
                    quantity--;
                    message = "晶片不足";
                    subState = 2;
                }

            } else if (KeyInput.isTriggered(8192)) {

                subState = 0;
                phase = 2;
            } else if (KeyInput.isTriggered(20480)) {
                Gear money;
                Gear quantify = (Gear) Inventory.filteredList.elementAt(12 * pageIndex + subSelection);
                // Selling pays half the unit price per unit, halved before multiplying: a price of
                // 25 pays 12 each, so 36 for three.
                if (sellMode == 1) {

                    // State 0 items are kept one per entry in singleItems, so the entry to remove
                    // must match both itemId and stats; the first match is removed.
                    if (quantify.state == 0) {
                        for (int i = 0; i < Inventory.singleItems.size(); i++) {
                            money = (Gear) Inventory.singleItems.elementAt(i);
                            if (quantify.itemId != money.itemId || !Inventory.sameAttrs(quantify.stats, money.stats)) {
                                continue;
                            }
                            GameState.player.coins += (Inventory.unitPrice(quantify.state, quantify.itemId) >> 1) * quantity;
                            Inventory.singleItems.removeElementAt(i);
                            break;

                        }

                    } else if (quantify.state != 0) {
                        // Other items live in stackItems as counts. The stack loses the quantity
                        // and is removed when it reaches 0 or below.
                        for (int i = 0; i < Inventory.stackItems.size(); i++) {
                            money = (Gear) Inventory.stackItems.elementAt(i);

                            if (quantify.itemId == money.itemId) {
                                GameState.player.coins += (Inventory.unitPrice(quantify.state, quantify.itemId) >> 1) * quantity;
                                money.quantity -= quantity;

                                if (money.quantity <= 0) {
                                    Inventory.stackItems.removeElementAt(i);
                                } else {
                                    Inventory.stackItems.setElementAt(money, i);

                                }
                            }
                        }
                    }
                    message = "卖出成功";
                    subState = 3;


                    return;

                }

                // Buying checks the full price again before paying. State 0 items are added one
                // entry each, and others through Inventory.addItem with the count.
                if (GameState.player.coins < quantity * Inventory.unitPrice(quantify.state, quantify.itemId)) {
                    message = "晶片不足";
                    subState = 3;
                } else {
                    GameState.player.coins -= quantity * Inventory.unitPrice(quantify.state, quantify.itemId);

                    if (quantify.state == 0) {
                        for (int i = 0; i < quantity; i++) {
                            money = Gear.create(quantify.state, quantify.itemId, 1);
                            Inventory.singleItems.addElement(money);
                        }
                    } else if (quantify.state != 0) {
                        Inventory.addItem(1, quantify.itemId, quantity);

                    }
                    message = "购买成功";
                    subState = 3;

                }

            }
            return;
        }
        else if (subState == 2) {
            if (KeyInput.isTriggered(8192)) {
                subState = 1;
            }
            return;
        } else if (subState == 3) {
            if (KeyInput.isTriggered(8192)) {
                subState = 0;
            }

            return;
        }
        switch (phase) {

            // Shop tab row: four categories that wrap. Back leaves the menu scene, and key 2 or
            // accept enters the grid at cell 0.
            case 1:
                if (KeyInput.isTriggered(8192)) {
                    GameState.setScene(4);
                }
                if (KeyInput.isTriggered(8)) {
                    selectedIndex++;
                    if (selectedIndex > 3) {
                        selectedIndex = 0;
                    }

                } else if (KeyInput.isTriggered(4)) {
                    selectedIndex--;
                    if (selectedIndex < 0) {
                        selectedIndex = 3;
                    }
                } else if (KeyInput.isTriggered(2) || KeyInput.isTriggered(20480)) {
                    subSelection = 0;
                    phase = 2;
                }
                break;


            // Accept opens the quantity dialog at 1, and only on a filled cell. Other keys move as
            // in the equipment grid, and key 1 from the first row of page 0 returns to the
            // categories.
            case 2:
                if (KeyInput.isTriggered(8192)) {
                    subSelection = -1;
                    phase = 1;
                } else if (KeyInput.isTriggered(20480)) {
                    if ((12 * pageIndex + subSelection) < Inventory.filteredList.size()) {
                        quantity = 1;
                        subState = 1;
                    }
                    return;
                } else if (KeyInput.isTriggered(2)) {
                    if (subSelection / 6 == 0) {
                        subSelection += 6;
                    } else {
                        if (pageIndex < maxPage) {
                            pageIndex += 1;
                            subSelection -= 6;
                        }
                    }

                    return;
                } else if (KeyInput.isTriggered(1)) {
                    if (subSelection / 6 == 0 && pageIndex == 0) {

                        subSelection = -1;
                        phase = 1;
                        return;
                    } else if (subSelection / 6 == 0 && pageIndex > 0) {
                        pageIndex -= 1;
                        subSelection += 6;
                    } else {
                        subSelection -= 6;
                    }

                    return;

                } else if (KeyInput.isTriggered(4)) {
                    subSelection = subSelection - 1;
                    if (subSelection < 0 && pageIndex == 0) {
                        subSelection = 0;
                    } else if (subSelection < 0 && pageIndex > 0) {
                        pageIndex -= 1;
                        subSelection = 11;
                    }
                    return;
                } else if (KeyInput.isTriggered(8)) {
                    subSelection = subSelection + 1;
                    if (subSelection > 11 && (maxPage == 0 || maxPage == pageIndex)) {
                        subSelection = 11;
                    } else if (subSelection > 11 && maxPage > 0) {
                        pageIndex += 1;
                        subSelection = 0;
                    }

                    return;
                }

                return;
            default:
                break;

        }

    }

    /**
     * Input for the prize screen. Phase 1 is the tab bar, phase 2 the six ticket cells, and phase
     * 3 the board of six cards. subState 1 asks whether to use a ticket, 3 is the turning card,
     * and 4 shows the prize.
     */
    private static void updateGacha() {
        // input is locked while the wheel is spinning
        if (busy) {
            return;
        }
        // Use dialog: accepting yes records the ticket type in itemCursor (0 for item 12, 1 for
        // items 13 to 15, 2 for item 16) and opens the card board with card 0 chosen.
        if (subState == 1) {
            if (KeyInput.isTriggered(2)) {
                if (++actionCursor > 1) {
                    actionCursor = 0;
                }
            } else if (KeyInput.isTriggered(1) && --actionCursor < 0) {
                actionCursor = 1;
            }
            if (KeyInput.isTriggered(20480) && actionCursor == 0) {
                Gear attr = (Gear) Inventory.filteredList.elementAt(subSelection);
                if (attr.itemId == 12) {
                    itemCursor = 0;
                } else if (attr.itemId >= 13 && attr.itemId <= 15) {
                    itemCursor = 1;
                } else if (attr.itemId == 16) {
                    itemCursor = 2;
                }
                phase = 3;
                subState = 0;
                cursorSlot = 0;
                return;
            }
            if (KeyInput.isTriggered(20480) && actionCursor == 1 || KeyInput.isTriggered(8192)) {
                subState = 0;
                phase = 2;
                actionCursor = 0;
            }
            return;
        }
        // While no animation holds busy, keys 1 and 2 toggle actionCursor; accept on 1 or back
        // returns to the card board.
        if (subState == 3) {
            if (KeyInput.isTriggered(2)) {
                if (++actionCursor > 1) {
                    actionCursor = 0;
                }
            } else if (KeyInput.isTriggered(1)) {
                if (--actionCursor < 0) {
                    actionCursor = 1;
                }
            } else if (KeyInput.isTriggered(20480)) {
                if (actionCursor != 0 && actionCursor == 1) {
                    subState = 0;
                    phase = 3;
                }
            } else if (KeyInput.isTriggered(8192)) {
                subState = 0;
                phase = 3;
            }
            return;
        }
        // subState 2 takes no input.
        if (subState == 2) {
            return;
        }
        // Prize panel: back or accept closes it.
        if (subState == 4) {
            if (KeyInput.isTriggered(8192) || KeyInput.isTriggered(20480)) {
                subState = 0;
            }
            return;
        }
        switch (phase) {
            case 1:
                if (KeyInput.isTriggered(8192)) {
                    GameState.setScene(4);
                } else if (!KeyInput.isTriggered(20480) && !KeyInput.isTriggered(2)) {
                    if (KeyInput.isTriggered(4)) {
                        if (selectedIndex > 0) {
                            selectedIndex--;
                        } else {
                            selectedIndex = 5;
                        }
                    } else if (KeyInput.isTriggered(8)) {
                        if (selectedIndex < 5) {
                            selectedIndex++;
                        } else {
                            selectedIndex = 0;
                        }
                    }
                } else {
                    TextRenderer.resetMarquee();
                    phase = 2;
                    subSelection = 0;
                }
                // Tab moves away from index 4 switch screen.
                if (selectedIndex != 4) {
                    setScreen(selectedIndex + 1);
                }
                break;
            // Six ticket cells that wrap from 5 to 0. Key 1 or back returns to the tabs, and
            // accept on a filled cell opens the use dialog beside it.
            case 2:
                if (KeyInput.isTriggered(4)) {
                    subSelection = subSelection - 1;
                    if (subSelection < 0) {
                        subSelection = 5;
                    }
                } else if (KeyInput.isTriggered(8)) {
                    subSelection = subSelection + 1;
                    if (subSelection > 5) {
                        subSelection = 0;
                    }
                } else if (KeyInput.isTriggered(1) || KeyInput.isTriggered(8192)) {
                    phase = 1;
                    subSelection = -1;
                } else if (KeyInput.isTriggered(20480)) {
                    if (subSelection < Inventory.filteredList.size()) {
                        subState = 1;
                        actionCursor = 0;
                        panelBounds = UiDraw.getRect(5, 23 + subSelection);
                    }
                }
                break;
            case 3:
                // Cards sit in two rows of three. Keys 4 and 8 step one card, clamped to 0 and 5;
                // keys 1 and 2 move a row only when the card stays in range, so card 4 goes to 1
                // but card 1 cannot go up.
                if (KeyInput.isTriggered(4)) {
                    cursorSlot = cursorSlot - 1 < 0 ? 0 : cursorSlot - 1;
                    return;
                }
                if (KeyInput.isTriggered(8)) {
                    cursorSlot = cursorSlot + 1 > 5 ? 5 : cursorSlot + 1;
                    return;
                }
                if (KeyInput.isTriggered(1)) {
                    cursorSlot = cursorSlot - 3 >= 0 ? cursorSlot - 3 : cursorSlot;
                    return;
                }
                if (KeyInput.isTriggered(2)) {
                    cursorSlot = cursorSlot + 3 <= 5 ? cursorSlot + 3 : cursorSlot;
                    return;
                }
                if (!KeyInput.isTriggered(8192)) {
                    if (KeyInput.isTriggered(20480)) {
                        // Accept spends one ticket from the matching stack and builds the prize
                        // pool: item 12 uses mode 1 with no level, and items 13 to 16 use mode 0
                        // with levels 1 to 4.
                        Gear attr = (Gear) Inventory.filteredList.elementAt(subSelection);
                        for (int i = 0; i < Inventory.stackItems.size(); i++) {
                            Gear stack = (Gear) Inventory.stackItems.elementAt(i);
                            if (attr.itemId != stack.itemId) {
                                continue;
                            }
                            Inventory.useItem(i);
                            int drawMode = -1;
                            int drawLevel = -1;
                            if (attr.itemId == 12) {
                                drawMode = 1;
                                drawLevel = -1;
                            } else if (attr.itemId >= 13 && attr.itemId <= 16) {
                                drawMode = 0;
                                if (attr.itemId == 13) {
                                    drawLevel = 1;
                                } else if (attr.itemId == 14) {
                                    drawLevel = 2;
                                } else if (attr.itemId == 15) {
                                    drawLevel = 3;
                                } else if (attr.itemId == 16) {
                                    drawLevel = 4;
                                }
                            }
                            Inventory.buildPrizeList((byte) drawMode, (byte) drawLevel, true);
                            tickCounter = 0;
                            countdown = 0;
                            slotIndex = 0;
                            // The reel starts with a countdown of 100 and a random offsetX.
                            countdown = 100;
                            offsetX = GameUtil.randomRange(-150, 10);
                            subState = 2;
                            phase = 2;
                            subSelection = 0;
                            break;
                        }
                        // After the loop, subState is 3 in every case, and drawGacha turns that
                        // into the card animation; the phase becomes 2 only when a ticket stack
                        // matched.
                        subState = 3;
                        actionCursor = 0;
                        panelBounds = UiDraw.getRect(5, 8 + itemCursor);
                    }
                    break;
                }
                // Back returns to the ticket cells.
                phase = 2;
                subSelection = 0;
                return;
            default:
                break;
        }
    }

    /**
     * Input for the options screen. While the exit question is shown, only accept (release
     * resources and go to scene 2) and back (close the question) act.
     */
    private static void updateOptions() {
        if (confirmingExit) {
            if (KeyInput.isTriggered(20480)) {
                confirmingExit = false;
                GameState.releaseResources(true);
                GameState.setScene(2);
            } else if (KeyInput.isTriggered(8192)) {
                confirmingExit = false;
            }
            return;
        }
        switch (phase) {

            case 1:
                if (KeyInput.isTriggered(8192)) {
                    GameState.setScene(4);
                } else if (!KeyInput.isTriggered(20480) && !KeyInput.isTriggered(2)) {
                    if (KeyInput.isTriggered(4)) {
                        if (selectedIndex > 0) {
                            selectedIndex--;
                        } else {
                            selectedIndex = 5;
                        }
                    } else if (KeyInput.isTriggered(8)) {
                        if (selectedIndex < 5) {
                            selectedIndex++;
                        } else {
                            selectedIndex = 0;
                        }
                    }
                } else {
                    phase = 2;
                }
                if (selectedIndex != 5) {
                    setScreen(selectedIndex + 1);
                }
                break;
            case 2:


                // Moving up from row 0 gives focus back to the tab bar, and moving down from row 5
                // wraps to 0. The inner loops skip rows whose menuSlots entry is negative.
                if (KeyInput.isTriggered(4) || KeyInput.isTriggered(1)) {
                    if (subSelection > 0) {
                        subSelection--;
                        while (menuSlots[subSelection] < 0) {
                            if (subSelection > 0) {
                                subSelection--;
                            } else {
                                subSelection = 0;
                                phase = 1;
                            }
                        }
                    } else {
                        subSelection = 0;
                        phase = 1;
                    }

                } else if (KeyInput.isTriggered(8) || KeyInput.isTriggered(2)) {
                    if (subSelection < 5) {
                        subSelection++;
                        while (menuSlots[subSelection] < 0) {
                            if (subSelection < 5) {
                                subSelection++;
                            } else {
                                subSelection = 0;
                            }
                        }
                    } else {
                        subSelection = 0;
                    }

                } else if (KeyInput.isTriggered(20480)) {
                    // Row 0 opens screen 18; rows 1 to 4 set auto-use or music, starting or
                    // stopping the background music; row 5 raises the exit question.
                    if (subSelection == 0) {
                        setScreen(18);
                    }

                    if (subSelection == 1) {

                        Player2.autoUseItems = true;
                    } else if (subSelection == 2) {

                        Player2.autoUseItems = false;

                    } else if (subSelection == 3) {

                        MusicPlayer.enabled = true;
                        MusicPlayer.playBackgroundMusic();

                    } else if (subSelection == 4) {

                        MusicPlayer.enabled = false;
                        MusicPlayer.stopMusic();
                    } else if (subSelection == 5) {
                        confirmingExit = true;
                    }
                } else if (KeyInput.isTriggered(8192)) {
                    phase = 1;
                }
                break;
            default:
                break;
        }
    }


    /**
     * Tests a point against a UiDraw rect of x, y, width and height, edges included. Example: rect
     * 10, 20, 30, 40 takes x from 10 to 40 and y from 20 to 60.
     */
    private static boolean hitTest(int x, int y, short screenId, short target) {
        short[] rect = UiDraw.getRect(screenId, target);
        if (x >= rect[0] && x <= rect[0] + rect[2] && y >= rect[1] && y <= rect[1] + rect[3]) {
            return true;
        }
        return false;
    }


    /**
     * Draws screen 18: the panel, its two button slots, and the labels one line plus 8 px apart
     * from textX, textY. The selected label is drawn in 0xff0000 and the others in 0xffffff.
     */
    private static void drawMenuList(Graphics graphics) {
        drawButtonFrames(graphics, 18, -1, -1);
        UiDraw.drawSlot(graphics, (short) 18, (short) 2, (short) 18, (short) 5);
        UiDraw.drawSlot(graphics, (short) 18, (short) 3, (short) 18, (short) 6);

        for (byte i = 0; i < menuLabels.length; i++) {

            TextUtil.drawAligned(graphics, menuLabels[i], textX, textY + i * (Font2.lineHeight + 8),
                    Graphics.HCENTER | Graphics.TOP, menuIndex == i ? 0xff0000 : 0xffffff);
        }

    }

    /**
     * Draws the shop grid for the current mode and category, filling Inventory.filteredList and
     * maxPage, which updateShop then uses. A page shows list entries 12 * pageIndex to 12 *
     * pageIndex + 11 in slots 25 to 36; the highlighted entry's price goes in slot 24 and the
     * coins in slot 38.
     */
    private static void drawInventory(Graphics graphics) {
        drawButtonFrames(graphics, 7, -1, -1);
        UiDraw.drawCursorFrame(graphics, 7, 8 + selectedIndex, (byte) 0, UiDraw.selectFrames);
        if (phase == 2) {
            UiDraw.drawCursorFrame(graphics, 7, 12 + subSelection, (byte) 0, UiDraw.cursorFrames);
        }
        if (sellMode == 1) {
            int q;
            switch (selectedIndex) {
                case 0:
                    // maxPage is the page count minus one: 13 entries give (13 + 11) / 12 - 1 = 1,
                    // so pages 0 and 1, and an empty list gives -1.
                    maxPage = (Inventory.filterByType(0, (short) 7, false) + 11) / 12 - 1;
                    for (q = pageIndex * 12; q < Inventory.filterByType(0, (short) 7, false) && q - pageIndex * 12 <= 11; q++) {

                        Gear attr = (Gear) Inventory.filteredList.elementAt(q);
                        updateCursor(7, 25 + q % 12, attr.baseValue);
                        GameState.drawSprite(graphics, cursorSprite);
                        drawStatValue(graphics, attr.quantity, 7, 25 + q % 12, false);
                    }
                    break;
                case 1:
                    maxPage = (Inventory.filterEquipped(3, true) + 11) / 12 - 1;
                    for (q = pageIndex * 12; q < Inventory.filterEquipped(3, true) && q - pageIndex * 12 <= 11; q++) {

                        Gear attr = (Gear) Inventory.filteredList.elementAt(q);
                        updateCursor(7, 25 + q % 12, attr.baseValue);
                        GameState.drawSprite(graphics, cursorSprite);
                    }
                    break;
                case 2:
                    maxPage = (Inventory.filterEquipped(3, false) + 11) / 12 - 1;
                    for (q = pageIndex * 12; q < Inventory.filterEquipped(3, false) && q - pageIndex * 12 <= 11; q++) {

                        Gear attr = (Gear) Inventory.filteredList.elementAt(q);
                        updateCursor(7, 25 + q % 12, attr.baseValue);
                        GameState.drawSprite(graphics, cursorSprite);
                    }
                    break;
                case 3:
                    maxPage = (Inventory.filterByType(4, (short) 7, false) + 11) / 12 - 1;
                    for (q = pageIndex * 12; q < Inventory.filterByType(4, (short) 7, false) && q - pageIndex * 12 <= 11; q++) {

                        Gear attr = (Gear) Inventory.filteredList.elementAt(q);
                        updateCursor(7, 25 + q % 12, attr.baseValue);
                        GameState.drawSprite(graphics, cursorSprite);
                        drawStatValue(graphics, attr.quantity, 7, 25 + q % 12, false);
                    }
                    break;
                default:
                    break;
            }

        } else {
            // Buy mode lists stock of the chosen category; each tab passes a different pair of
            // filter flags.
            int q;
            switch (selectedIndex) {
                case 0:
                    maxPage = (Inventory.filterByCategory(category, 1, false) + 11) / 12 - 1;
                    for (q = pageIndex * 12; q < Inventory.filterByCategory(category, 1, false) && q - pageIndex * 12 <= 11; q++) {

                        Gear attr = (Gear) Inventory.filteredList.elementAt(q);
                        updateCursor(7, 25 + q % 12, attr.baseValue);
                        GameState.drawSprite(graphics, cursorSprite);

                    }
                    break;
                case 1:
                    maxPage = (Inventory.filterByCategory(category, 0, false) + 11) / 12 - 1;
                    for (q = pageIndex * 12; q < Inventory.filterByCategory(category, 0, false) && q - pageIndex * 12 <= 11; q++) {

                        Gear attr = (Gear) Inventory.filteredList.elementAt(q);
                        updateCursor(7, 25 + q % 12, attr.baseValue);
                        GameState.drawSprite(graphics, cursorSprite);

                    }
                    break;
                case 2:
                    maxPage = (Inventory.filterByCategory(category, 0, true) + 11) / 12 - 1;
                    for (q = pageIndex * 12; q < Inventory.filterByCategory(category, 0, true) && q - pageIndex * 12 <= 11; q++) {

                        Gear attr = (Gear) Inventory.filteredList.elementAt(q);
                        updateCursor(7, 25 + q % 12, attr.baseValue);
                        GameState.drawSprite(graphics, cursorSprite);

                    }
                    break;

                case 3:
                    maxPage = (Inventory.filterByCategory(category, 1, true) + 11) / 12 - 1;
                    for (q = pageIndex * 12; q < Inventory.filterByCategory(category, 1, true) && q - pageIndex * 12 <= 11; q++) {

                        Gear attr = (Gear) Inventory.filteredList.elementAt(q);
                        updateCursor(7, 25 + q % 12, attr.baseValue);
                        GameState.drawSprite(graphics, cursorSprite);
                    }
                    break;
                default:
                    break;
            }
        }


        // The description shows only for a real cell, and is hidden while the quantity dialog
        // covers it.
        if (12 * pageIndex + subSelection < Inventory.filteredList.size() && subSelection >= 0) {
            Gear attr = (Gear) Inventory.filteredList.elementAt(12 * pageIndex + subSelection);
            if (subState == 0 || subState == 3) {
                UiDraw.drawText(graphics, attr.describe(0) + "：" + attr.describe(1), 7, 37, Graphics.HCENTER | Graphics.TOP, 0x03ACFF, -1, 25 + subSelection);
            }
            drawStatValue(graphics, Inventory.unitPrice(attr.state, attr.itemId), 7, 24, true);
        }


        drawStatValue(graphics, GameState.player.coins, 7, 38, true);
        // Quantity dialog on panel 8: name, description, count and total, with the total halved in
        // sell mode; in subState 2 the warning is drawn over it.
        if (subState == 1 || subState == 2) {
            drawButtonFrames(graphics, 8, -1, -1);

            Gear attr = (Gear) Inventory.filteredList.elementAt(12 * pageIndex + subSelection);

            UiDraw.drawText(graphics, attr.describe(0), 8, 2, Graphics.HCENTER | Graphics.TOP, 0x03ACFF, -1, 2);
            UiDraw.drawText(graphics, attr.describe(1), 8, 3, Graphics.HCENTER | Graphics.TOP, 0x03ACFF, -1, 3);

            drawStatValue(graphics, quantity, 8, 4, false);
            if (sellMode == 1) {
                drawStatValue(graphics, Inventory.unitPrice(attr.state, attr.itemId) * quantity / 2, 8, 5, false);
            } else {
                drawStatValue(graphics, Inventory.unitPrice(attr.state, attr.itemId) * quantity, 8, 5, false);
            }
            if (subState == 2) {
                drawMessage(graphics);
            }
        } else if (subState == 3) {
            drawMessage(graphics);
        }
        switch (phase) {
            case 1:
                drawIconsAnimated(graphics, 7, 8 + selectedIndex);
                return;
            case 2:
                if (subState == 0) {
                    drawIconsAnimated(graphics, 7, 25 + subSelection);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws the prize screen and also advances its animations: the reel, the card turn and the
     * prize display each move one step per render.
     */
    private static void drawGacha(Graphics graphics) {
        if (subState == 2) {
            // Tile 11 of panel 5 is left out only while the reel rolls.
            drawButtonFrames(graphics, 5, 11, -1);
        } else {
            drawButtonFrames(graphics, 5, -1, -1);
        }
        drawButtonFrames(graphics, 0, -1, -1);

        UiDraw.drawCursorFrame(graphics, 0, 2 + selectedIndex, (byte) 0, UiDraw.selectFrames);

        if (phase == 2) {
            UiDraw.drawCursorFrame(graphics, 5, 12 + subSelection, (byte) 0, UiDraw.cursorFrames);
        }

        // Ticket cells show every matching stack with its count, in slots 23 onward.
        for (int i = 0; i < Inventory.filterByType(0, (short) 5, true); i++) {
            Gear attr = (Gear) Inventory.filteredList.elementAt(i);
            updateCursor(5, i + 23, attr.baseValue);
            GameState.drawSprite(graphics, cursorSprite);
            drawStatValue(graphics, attr.quantity, 5, i + 23, false);
        }


        if (subSelection < Inventory.filteredList.size() && subSelection >= 0 && subState != 4) {
            Gear attr = (Gear) Inventory.filteredList.elementAt(subSelection);

            UiDraw.drawText(graphics, attr.describe(0) + "：" + attr.describe(1), 5, 29, Graphics.HCENTER | Graphics.TOP, 0x03ACFF, -1, 0);
        }
        drawStatValue(graphics, GameState.player.coins, 5, 30, true);

        if (subState == 0 || subState == 1) {
            for (byte j = 0; j < 6; j++) {
                UiDraw.drawSlot(graphics, (short) 5, (short) 45, (short) 5, (short) (j + 39));
            }
        }

        if (subState == 1) {
            drawButtonFrames(graphics, 15, -1, -1);
            UiDraw.drawCursorFrame(graphics, 15, 1 + actionCursor, (byte) 0, UiDraw.cursorFrames);
        } else if (subState == 3) {
            // Input stays locked until the turning card reaches its last frame.
            busy = true;

            for (byte i = 0; i < 6; i++) {
                if (i != cursorSlot) {
                    UiDraw.drawSlot(graphics, (short) 5, (short) 45, (short) 5, (short) (i + 39));
                }
            }
            UiDraw.drawSlot(graphics, (short) 5, (short) 47, (short) 5, (short) (39 + cursorSlot), true);

            if (UiDraw.isAtLastFrame()) {

                // Six prize indexes are drawn from the prize list, but only the chosen card's
                // prize is awarded. A stackable prize adds one to the stacks, and a state 0
                // prize's Gear is added to singleItems as it is.
                randomRewards = new short[6];
                for (byte k = 0; k < 6; k++) {
                    randomRewards[k] = (short) GameUtil.randomInt(Inventory.prizeList.size());
                }


                Gear attr = (Gear) Inventory.prizeList.elementAt(randomRewards[cursorSlot]);

                if (attr.state != 0) {
                    Inventory.addItem(1, attr.itemId, 1);
                } else if (attr.state == 0) {
                    Inventory.singleItems.addElement(attr);
                }

                animFrames = 0;
                subState = 5;
                busy = false;
            }
        } else if (subState == 5) {
            // The won prize shows over all six revealed cards for 41 frames before the prize panel
            // opens.
            animFrames++;
            if (animFrames > 40) {
                subState = 4;
            }
            for (byte j = 0; j < 6; j++) {
                UiDraw.drawSlot(graphics, (short) 5, (short) 46, (short) 5, (short) (j + 39));
            }

            Gear attr = (Gear) Inventory.prizeList.elementAt(randomRewards[cursorSlot]);
            updateCursor(5, 39 + cursorSlot, attr.baseValue);
            GameState.drawSprite(graphics, cursorSprite);

        }
        if (subState == 2) {
            UiDraw.drawCursorFrame(graphics, 5, 11, (byte) 0, UiDraw.cursorFrames);

            // rolling reel: slows down as the countdown runs
            countdown--;
            // Five reel cells, slots 35 down to 31, show consecutive prizes starting at slotIndex.
            int candidates = Inventory.prizeList.size();
            for (int v = 0; v < 5; v++) {
                updateCursor(5, 35 - v, ((Gear) Inventory.prizeList.elementAt((slotIndex + v) % candidates)).baseValue);
                GameState.drawSprite(graphics, cursorSprite);
            }


            // The wait between steps grows as the countdown falls: (100 - countdown) / 10 frames,
            // for example 2 frames at a countdown of 80 and 10 frames at 0.
            if (tickCounter == 0) {
                tickCounter = (100 - countdown) / 10;
                slotIndex++;
            }
            if (tickCounter > 0) {
                tickCounter--;
            }
            if (slotIndex >= Inventory.prizeList.size()) {
                slotIndex = 0;
            }


        } else if (subState == 4) {
            // Prize panel on panel 9: the won prize's icon in slot 5 and its text in slot 6.
            drawButtonFrames(graphics, 9, -1, -1);
            Gear attr = (Gear) Inventory.prizeList.elementAt(randomRewards[cursorSlot]);

            updateCursor(9, 5, attr.baseValue);
            GameState.drawSprite(graphics, cursorSprite);

            UiDraw.drawText(graphics, attr.describe(0) + "：" + attr.describe(1), 9, 6, Graphics.HCENTER | Graphics.TOP, 0x03ACFF, -1, 0);
        }

        switch (phase) {
            case 1:
                drawIconsAnimated(graphics, 0, 2 + selectedIndex);
                return;
            case 2:
                if (subState == 1) {
                    drawIconsAnimated(graphics, 15, 1 + actionCursor);
                    return;
                }
                drawIconsAnimated(graphics, 5, 23 + subSelection);
                return;
            case 3:
                if (subState == 3) {
                    drawIconsAnimated(graphics, 16, 2 + actionCursor);
                    return;
                }
                drawIconsAnimated(graphics, 5, 39 + cursorSlot);
                UiDraw.drawCursorFrame(graphics, 5, 8 + itemCursor, (byte) 0, UiDraw.selectFrames);
                break;
            default:
                break;
        }
    }

    /**
     * Draws the upgrade screen: player stats, the two upgradable equipped items in slots 53 and
     * 54, and the material cells from slot 35 with their counts. Like the other grids, it refills
     * Inventory.filteredList, which handleInput then reads at subSelection.
     */
    private static void drawForge(Graphics graphics) {
        drawButtonFrames(graphics, 4, -1, -1);
        drawButtonFrames(graphics, 0, -1, -1);

        UiDraw.drawCursorFrame(graphics, 0, 2 + selectedIndex, (byte) 0, UiDraw.selectFrames);

        drawStatValue(graphics, GameState.player.stats[1], 4, 25, true);
        drawStatValue(graphics, GameState.player.stats[4], 4, 29, true);
        drawStatValue(graphics, GameState.player.stats[6], 4, 33, true);
        drawStatValue(graphics, GameState.player.stats[3], 4, 27, true);
        drawStatValue(graphics, GameState.player.stats[5], 4, 31, true);
        drawStatValue(graphics, GameState.player.coins, 4, 48, true);

        if (phase == 2) {
            UiDraw.drawCursorFrame(graphics, 4, 13 + subSelection, (byte) 0, UiDraw.cursorFrames);
        } else if (phase == 4) {
            UiDraw.drawCursorFrame(graphics, 4, 51 + upgradeKind, (byte) 0, UiDraw.focusFrames);
        }

        for (int i = 0; i < 2; i++) {
            Gear attr = Inventory.equippedSlots[i];
            updateCursor(4, i + 53, attr.baseValue);
            GameState.drawSprite(graphics, cursorSprite);
        }

        for (int i = 0; i < Inventory.filterByType(4, (short) 4, true); i++) {
            Gear attr = (Gear) Inventory.filteredList.elementAt(i);
            updateCursor(4, i + 35, attr.baseValue);
            GameState.drawSprite(graphics, cursorSprite);
            drawStatValue(graphics, attr.quantity, 4, i + 35, false);
        }

        // Outside the upgrade steps, the highlighted material is described. During them, the
        // target gets a +5 preview beside stat slot 30 or 32 and a line giving the cost of level *
        // 10, for example 30 materials at level 3. At level 10 neither is drawn.
        if (phase != 4 && subState != 3) {
            if (subSelection < Inventory.filteredList.size() && subSelection >= 0) {
                Gear attr = (Gear) Inventory.filteredList.elementAt(subSelection);
                UiDraw.drawText(graphics, attr.describe(0) + "：" + attr.describe(1), 4, 47, Graphics.HCENTER | Graphics.TOP, 0x03ACFF, -1, 0);
            }
        } else {
            Gear attr = (Gear) Inventory.filteredList.elementAt(subSelection);

            Gear upgraded = null;
            if (attr.itemId == 8) {
                upgraded = Inventory.equippedSlots[0];
                if (upgraded.level < 10) {
                    drawSignedText(graphics, "+5", 4, 30);
                }
            } else if (attr.itemId == 9) {
                upgraded = Inventory.equippedSlots[1];
                if (upgraded.level < 10) {
                    drawSignedText(graphics, "+5", 4, 32);
                }
            }
            if (upgraded.level < 10) {
                String statName;

                // The stat named is attack when the target is the item in equipped slot 0, and
                // defence otherwise.
                if (upgraded.itemId == Inventory.equippedSlots[0].itemId) {
                    statName = "攻击";
                } else {
                    statName = "防御";
                }

                UiDraw.drawText(graphics, "强化至下一级，需要" + (upgraded.level * 10) + "个" + attr.describe(0) + "," + statName + "+5", 4, 47, Graphics.HCENTER | Graphics.TOP, 0x03ACFF, -1, 53);
            }
        }
        // Dialogs: panel 14 for the first question, panel 16 for the final one, and the message
        // panel for the result.
        if (subState == 1) {
            drawButtonFrames(graphics, 14, -1, -1);
            UiDraw.drawCursorFrame(graphics, 14, 2 + itemCursor, (byte) 0, UiDraw.selectFrames);
        } else if (subState == 3) {
            drawButtonFrames(graphics, 16, -1, -1);
            UiDraw.drawCursorFrame(graphics, 16, 2 + itemCursor, (byte) 0, UiDraw.cursorFrames);
        } else if (subState == 4) {
            drawMessage(graphics);
        }


        switch (phase) {
            case 1:
                drawIconsAnimated(graphics, 0, 2 + selectedIndex);
                return;
            case 2:
                drawIconsAnimated(graphics, 4, 35 + subSelection);
                return;
            case 3:
                if (subState == 1) {
                    drawIconsAnimated(graphics, 14, 2 + itemCursor);
                } else if (subState == 3) {
                    drawIconsAnimated(graphics, 16, 2 + itemCursor);
                }
                break;
            case 4:
                Gear attr = (Gear) Inventory.filteredList.elementAt(subSelection);

                if (attr.itemId == 8) {
                    drawIconsAnimated(graphics, 4, 53);
                } else if (attr.itemId == 9) {
                    drawIconsAnimated(graphics, 4, 54);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws the equipment screen: stats, the four equipped items in slots 44 to 47, and the
     * 12-cell grid of the chosen category in slots 48 to 59. It refills Inventory.filteredList and
     * maxPage for handleInput.
     */
    private static void drawEquipment(Graphics g) {
        drawButtonFrames(g, 2, -1, -1);
        drawButtonFrames(g, 0, -1, -1);

        UiDraw.drawCursorFrame(g, 0, 2 + selectedIndex, (byte) 0, UiDraw.selectFrames);

        if (phase != 1) {
            UiDraw.drawCursorFrame(g, 2, 28 + subSelection, (byte) 0, UiDraw.cursorFrames);
        }
        drawStatValue(g, GameState.player.stats[1], 2, 14, true);
        drawStatValue(g, GameState.player.stats[4], 2, 18, true);
        drawStatValue(g, GameState.player.stats[6], 2, 22, true);
        drawStatValue(g, GameState.player.stats[3], 2, 16, true);
        drawStatValue(g, GameState.player.stats[5], 2, 20, true);
        drawStatValue(g, GameState.player.coins, 2, 61, true);

        for (int i = 0; i < 4; i++) {
            Gear attr = Inventory.equippedSlots[i];
            updateCursor(2, 44 + i, attr.baseValue);
            GameState.drawSprite(g, cursorSprite);
        }

        if (phase == 3) {
            UiDraw.drawCursorFrame(g, 2, 32 + itemCursor, (byte) 0, UiDraw.focusFrames);
        }


        int q;

        // Categories 0 and 3 show a count with each item; categories 1 and 2 list single items.
        switch (subSelection) {
            case 0:
                maxPage = (Inventory.filterByType(0, (short) 2, false) + 11) / 12 - 1;
                for (q = pageIndex * 12; q < Inventory.filterByType(0, (short) 2, false) && q - pageIndex * 12 <= 11; q++) {

                    Gear attr = (Gear) Inventory.filteredList.elementAt(q);
                    updateCursor(2, 48 + q % 12, attr.baseValue);
                    GameState.drawSprite(g, cursorSprite);
                    drawStatValue(g, attr.quantity, 2, 48 + q % 12, false);
                }
                break;
            case 1:
                maxPage = (Inventory.filterEquipped(3, true) + 11) / 12 - 1;
                for (q = pageIndex * 12; q < Inventory.filterEquipped(3, true) && q - pageIndex * 12 <= 11; q++) {

                    Gear attr = (Gear) Inventory.filteredList.elementAt(q);
                    updateCursor(2, 48 + q % 12, attr.baseValue);
                    GameState.drawSprite(g, cursorSprite);
                }

                // difference between the highlighted card and the one currently equipped
                if (12 * pageIndex + itemCursor < Inventory.filteredList.size() && itemCursor >= 0) {
                    Gear attr = (Gear) Inventory.filteredList.elementAt(12 * pageIndex + itemCursor);
                    // Loops over attr.stats, so statDeltas must have at least as many entries
                    // (14). Example: a card with stat 4 of 12 against an equipped 9 gives +3 in
                    // red, and 7 against 9 gives -2 in green.
                    for (int r = 0; r < attr.stats.length; r++) {
                        statDeltas[r] = 0;
                        statDeltas[r] += attr.stats[r];
                        statDeltas[r] -= Inventory.equippedSlots[Inventory.slotOf(attr.itemId)].stats[r];
                    }
                }
                break;
            case 2:
                maxPage = (Inventory.filterEquipped(3, false) + 11) / 12 - 1;
                for (q = pageIndex * 12; q < Inventory.filterEquipped(3, false) && q - pageIndex * 12 <= 11; q++) {

                    Gear attr = (Gear) Inventory.filteredList.elementAt(q);
                    updateCursor(2, 48 + q % 12, attr.baseValue);
                    GameState.drawSprite(g, cursorSprite);
                }
                break;
            case 3:
                maxPage = (Inventory.filterByType(4, (short) 2, false) + 11) / 12 - 1;
                for (q = pageIndex * 12; q < Inventory.filterByType(4, (short) 2, false) && q - pageIndex * 12 <= 11; q++) {

                    Gear attr = (Gear) Inventory.filteredList.elementAt(q);
                    updateCursor(2, 48 + q % 12, attr.baseValue);
                    GameState.drawSprite(g, cursorSprite);
                    drawStatValue(g, attr.quantity, 2, 48 + q % 12, false);
                }
                break;
            default:
                break;
        }


        // Only non-zero deltas are drawn, each beside its stat; drawSignedText picks the color
        // from the sign.
        if (statDeltas[1] != 0) {
            drawSignedText(g, (statDeltas[1] < 0 ? "" : "+") + statDeltas[1], 2, 15);
        }
        if (statDeltas[4] != 0) {
            drawSignedText(g, (statDeltas[4] < 0 ? "" : "+") + statDeltas[4], 2, 19);
        }
        if (statDeltas[6] != 0) {
            drawSignedText(g, (statDeltas[6] < 0 ? "" : "+") + statDeltas[6], 2, 23);
        }
        if (statDeltas[3] != 0) {
            drawSignedText(g, (statDeltas[3] < 0 ? "" : "+") + statDeltas[3], 2, 17);
        }
        if (statDeltas[5] != 0) {
            drawSignedText(g, (statDeltas[5] < 0 ? "" : "+") + statDeltas[5], 2, 21);
        }


        if (12 * pageIndex + itemCursor < Inventory.filteredList.size() && itemCursor >= 0) {
            Gear attr = (Gear) Inventory.filteredList.elementAt(12 * pageIndex + itemCursor);
            String mood = (attr.describe(1));
            UiDraw.drawText(g, attr.describe(0) + "：" + mood, 2, 60, Graphics.TOP | Graphics.HCENTER, 0x03ACFF, -1, 0);
        }

        // Use dialog on panel 11, equip dialog on panel 12, each with actionCursor's button
        // outlined.
        if (subState == 1) {
            drawButtonFrames(g, 11, -1, -1);
            UiDraw.drawCursorFrame(g, 11, 2 + actionCursor, (byte) 0, UiDraw.cursorFrames);
        } else if (subState == 2) {
            drawButtonFrames(g, 12, -1, -1);
            UiDraw.drawCursorFrame(g, 12, 2 + actionCursor, (byte) 0, UiDraw.cursorFrames);
        } else if (subState == 3) {
            drawMessage(g);
        }

        switch (phase) {
            case 1:
                drawIconsAnimated(g, 0, 2 + selectedIndex);
                return;
            case 2:
                drawIconsAnimated(g, 2, 28 + subSelection);
                return;
            case 3:
                drawIconsAnimated(g, 2, 48 + itemCursor);
                return;
            case 4:
                if (subState == 1) {
                    drawIconsAnimated(g, 11, 2 + actionCursor);
                } else if (subState == 2) {
                    drawIconsAnimated(g, 12, 2 + actionCursor);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws every tile of panel i in order, leaving out tile ii; -1 leaves out none.
     */
    private static void drawButtonFrames(Graphics paint, int i, int ii, int sss) {

        for (int j = 0, len = UiDraw.tileData[i].length; j < len; ++j) {
            if (j == ii || j == -1) {
                continue;
            }
            UiDraw.drawTile(paint, i, j);
        }
    }


    /**
     * Message box on panel 17, with the current message in slot 3.
     */
    private static void drawMessage(Graphics paint) {
        drawButtonFrames(paint, 17, -1, -1);

        UiDraw.drawText(paint, message, 17, 3, Graphics.HCENTER | Graphics.TOP, 0x03ACFF, -1, 0);
    }

    /**
     * Draws up to four task titles as scrolling text in slot 3 of panel -4, passing the row
     * number, and the first task's subtitle in slot 4.
     */
    private static void drawActiveTasks(Graphics graphics) {
        drawButtonFrames(graphics, -4, -1, -1);
        int min = Math.min(4, taskLines.length);
        for (int i = 0; i < min; i++) {
            short[] rect = UiDraw.getRect(-4, 3);
            unnamed.Quad box = new unnamed.Quad(rect[0], rect[1], rect[2], rect[3]);
            UiDraw.drawScrollingText(graphics, taskLines[i][0], box, 0x03ACFF, -1, i);
        }
        if (taskLines.length > 0) {
            UiDraw.drawText(graphics, taskLines[0][1], -4, 4, Graphics.HCENTER | Graphics.TOP, 0x03ACFF, -1, 0);
        }
    }

    /**
     * Draws the skills screen and recomputes skillPoints, which the unlock check in handleInput
     * reads, so the shown total and the checked total match.
     */
    private static void drawSummon(Graphics graphics) {
        drawButtonFrames(graphics, 3, -1, -1);
        drawButtonFrames(graphics, 0, -1, -1);
        UiDraw.drawCursorFrame(graphics, 0, 2 + selectedIndex, (byte) 0, UiDraw.selectFrames);
        // points still free after paying for every unlocked skill
        skillPoints = GameState.player.stats[19] * 5;
        // Example: stats[19] of 12 gives 60; with columns 0 and 1 of one row unlocked, 0 + 10 are
        // spent, leaving 50. Locked cells get the ui4 cover.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 5; col++) {
                if (!unlocked[row][col]) {
                    short[] rect = UiDraw.getRect(3, 24 + row * 5 + col);
                    graphics.drawImage(detailImage, rect[0], rect[1], Graphics.LEFT | Graphics.TOP);
                } else {
                    skillPoints -= col * 10;
                }
            }
        }
        drawStatValue(graphics, skillPoints, 3, 23, true);
        drawStatValue(graphics, GameState.player.coins, 3, 40, true);
        // The text names the row's element and a damage bonus of column * 25 percent: cell 7 is
        // row 1, column 2, so +50%.
        if (subSelection >= 0) {
            String spell = "";
            if (subSelection / 5 == 0) {
                spell = "召唤火焰进行攻击";
            } else if (subSelection / 5 == 1) {
                spell = "召唤雷电进行攻击";
            } else if (subSelection / 5 == 2) {
                spell = "召唤冰霜进行攻击";
            }
            UiDraw.drawText(graphics, spell + "，伤害加" + subSelection % 5 * 25 + "%", 3, 39, Graphics.HCENTER | Graphics.TOP, 0x03ACFF, -1, 0);
        }
        // First question on panel 13; the second adds panel 16 over it with itemCursor's button
        // outlined.
        if (subState == 1) {
            drawButtonFrames(graphics, 13, -1, -1);
            UiDraw.drawCursorFrame(graphics, 13, 2 + itemCursor, (byte) 0, UiDraw.cursorFrames);
        } else if (subState == 2) {
            drawButtonFrames(graphics, 13, -1, -1);
            drawButtonFrames(graphics, 16, -1, -1);
            UiDraw.drawCursorFrame(graphics, 16, 2 + itemCursor, (byte) 0, UiDraw.cursorFrames);
        } else if (subState == 3) {
            drawMessage(graphics);
        }
        switch (phase) {
            case 1:
                drawIconsAnimated(graphics, 0, 2 + selectedIndex);
                return;
            case 2:
                drawIconsAnimated(graphics, 3, 24 + subSelection);
                UiDraw.drawCursorFrame(graphics, 3, 8 + subSelection, (byte) 0, UiDraw.cursorFrames);
                return;
            case 3:
                if (subState == 1) {
                    drawIconsAnimated(graphics, 13, 2 + itemCursor);
                } else if (subState == 2) {
                    drawIconsAnimated(graphics, 16, 2 + itemCursor);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Turns a tap into key presses on canvas or into a direct selection. Soft key corners and a
     * bar of four buttons are tested first, then the two slots of panel 18, then the six tabs, and
     * last the current screen's own areas; the first hit wins.
     */
    public static void handleTouch(int mouseX, int mouseY) {
        boolean handled;
        // soft keys first, then the bottom icon bar
        if (GameState.hitTest(mouseX, mouseY, new short[]{0, 290, 30, 320})) {
            canvas.keyPressed(6);
            handled = true;
        } else if (GameState.hitTest(mouseX, mouseY, new short[]{210, 290, 240, 320})) {
            canvas.keyPressed(7);
            handled = true;
        } else if (GameState.hitTest(mouseX, mouseY,
                new short[]{33, (short) (320 - uiImage1.getHeight()),
                (short) (33 + uiImage1.getWidth() + 15), 320})) {
            canvas.keyPressed(1);
            handled = true;
        } else if (GameState.hitTest(mouseX, mouseY,
                new short[]{(short) (33 + uiImage1.getWidth() + 15), (short) (320 - uiImage1.getHeight()),
                (short) (33 + (uiImage1.getWidth() + 15 << 1)), 320})) {
            canvas.keyPressed(2);
            handled = true;
        } else if (GameState.hitTest(mouseX, mouseY,
                new short[]{(short) (33 + (uiImage1.getWidth() + 15 << 1)),
                (short) (320 - uiImage1.getHeight()), (short) (33 + (uiImage1.getWidth() + 15) * 3), 320})) {
            canvas.keyPressed(3);
            handled = true;
        } else if (GameState.hitTest(mouseX, mouseY,
                new short[]{(short) (33 + (uiImage1.getWidth() + 15) * 3),
                (short) (320 - uiImage1.getHeight()), (short) (33 + (uiImage1.getWidth() + 15 << 2)), 320})) {
            canvas.keyPressed(4);
            handled = true;
        } else {
            handled = false;
        }
        if (handled) {
            return;
        }
        if (hitTest(mouseX, mouseY, (short) 18, (short) 5)) {
            canvas.keyPressed(6);
            return;
        }
        if (hitTest(mouseX, mouseY, (short) 18, (short) 6)) {
            canvas.keyPressed(7);
            return;
        }
        // A tab hit switches screen directly, without going through handleInput.
        for (byte i = 0; i < 6; i++) {
            if (hitTest(mouseX, mouseY, (short) 0, (short) (i + 2))) {
                selectedIndex = i;
                setScreen(i + 1);
                return;
            }
        }
        switch (screenId) {
            case 0:
                return;
            case 1:
                return;
            case 6:
                if (confirmingExit) {
                    // left soft key area, as on screen 10 (a whole-screen box left the right soft key unreachable)
                    if (GameState.hitTest(mouseX, mouseY, new short[]{0, 260, 60, 320})) {
                        canvas.keyPressed(6);
                    } else if (GameState.hitTest(mouseX, mouseY, new short[]{180, 260, 240, 320})) {
                        canvas.keyPressed(7);
                    }
                    return; // the rows lie hidden under the question
                }
                // A tap on an options row selects it, and a second tap on the selected row sends
                // keyPressed(6).
                for (byte i = 0; i < menuSlots.length; i++) {
                    if (hitTest(mouseX, mouseY, (short) 6, (short) menuSlots[i])) {
                        if (subSelection == i) {
                            canvas.keyPressed(6);
                        } else {
                            subSelection = i;
                        }
                    }
                }
                return;
            case 10:
                // The bottom corners act as soft keys; a tap on a choice selects it, and a tap on
                // the already selected choice sends keyPressed(6).
                if (GameState.hitTest(mouseX, mouseY, new short[]{0, 260, 60, 320})) {
                    canvas.keyPressed(6);
                } else if (GameState.hitTest(mouseX, mouseY, new short[]{180, 260, 240, 320})) {
                    canvas.keyPressed(7);
                } else if (hitTest(mouseX, mouseY, (short) 10, (short) 2)) {
                    if (selectedIndex == 0) {
                        canvas.keyPressed(6);
                    } else {
                        selectedIndex = 0;
                    }
                } else if (hitTest(mouseX, mouseY, (short) 10, (short) 3)) {
                    if (selectedIndex == 1) {
                        canvas.keyPressed(6);
                    } else {
                        selectedIndex = 1;
                    }
                }
                return;
            case 18:
                // Each label's band runs from textX - 20 to textX + 40 and is one line plus 8 px
                // tall, matching drawMenuList's spacing.
                for (byte i = 0; i < menuLabels.length; i++) {
                    if (GameState.hitTest(mouseX, mouseY,
                            new short[]{(short) (textX - 20), (short) (textY + i * (Font2.lineHeight + 8)), (short) (textX + 40),
                            (short) (textY + (i + 1) * (Font2.lineHeight + 8))})) {
                        if (menuIndex == i) {
                            canvas.keyPressed(6);
                            return;
                        }
                        menuIndex = i;
                        return;
                    }
                }
                if (hitTest(mouseX, mouseY, (short) 18, (short) 5)) {
                    canvas.keyPressed(6);
                    return;
                }
                if (hitTest(mouseX, mouseY, (short) 18, (short) 6)) {
                    canvas.keyPressed(7);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws a bar 5 px tall: a 0xffffff frame maxLen wide, then curLen - 2 px of fillColor (curLen
     * itself when it is 2 or less), and the rest in emptyColor, inside a 1 px border. Example:
     * maxLen 50 and curLen 12 give 10 px of fill and 38 px empty. The rect is always taken from
     * panel 1.
     */
    private static void drawProgressBar(Graphics paint, int screenId, int slot, int maxLen, int curLen, int fillColor, int emptyColor, int curPos, boolean align) {

        short[] rect = UiDraw.getRect(1, slot);

        int x = rect[0] + 3;
        int y = rect[1] + 6;

        int fillWidth = curLen > 2 ? curLen - 2 : curLen;
        paint.setColor(0x00ffffff);
        paint.fillRect(x, y, maxLen, 5);
        paint.setColor(fillColor);
        paint.fillRect(x + 1, y + 1, fillWidth, 3);
        paint.setColor(emptyColor);
        paint.fillRect(x + 1 + fillWidth, y + 1, maxLen - fillWidth - 2, 3);
    }


    /**
     * Draws text from grayDigits at 7 px per character in panel 1's slot grade: digits from x =
     * digit * 7 and a 5 px slash from x 70. Spaces draw nothing but still take their 7 px, so the
     * text may hold only digits, '/' and spaces.
     */
    private static void drawBigText(Graphics paint, String text, int i1, int grade) {
        short[] focus = UiDraw.getRect(1, grade);
        int i = focus[0];
        int j = focus[1];

        for (int k = 0; k < text.length(); k++) {
            if (text.charAt(k) == ' ') {
                continue;
            }

            paint.drawRegion(grayDigits, (text.charAt(k) == '/' ? 70 : (text.charAt(k) - '0') * 7), 0, (text.charAt(k) == '/' ? 5 : 7), 7, 0, i + k * 7, j, Graphics.LEFT | Graphics.TOP);
        }

    }

    /**
     * Draws a number in a slot; isBig shifts it 3 px right and 4 px down. Panel 8 centers it: a
     * 3-digit value in a 60 px slot starts 30 - 21 / 2 = 20 px in.
     */
    private static void drawStatValue(Graphics paint, int value, int panel, int slot, boolean isBig) {
        int x;
        int y;

        short[] focus = UiDraw.getRect(panel, slot);
        x = isBig ? focus[0] + 3 : focus[0];
        y = isBig ? focus[1] + 4 : focus[1];
        if (panel == 8) {
            x += focus[2] / 2 - String.valueOf(value).length() * 7 / 2;
            y += focus[3] / 2 - 4;
            drawDigits(paint, value, x, y, Graphics.TOP | Graphics.HCENTER);
        } else {
            drawDigits(paint, value, x, y, Graphics.TOP | Graphics.LEFT);
        }
        // percent sign after some values
        if (panel == 1 && slot == 23 || panel == 2 && slot == 22 || panel == 4 && slot == 33) {
            String text = String.valueOf(value);
            paint.drawRegion(grayDigits, 75, 0, 11, 7, 0, x + text.length() * 7, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Negative values are drawn as 0; each digit takes 7 px from grayDigits.
     */
    private static void drawDigits(Graphics paint, int value, int x, int y, int anchor) {
        if (value < 0) {
            value = 0;
        }
        String text = String.valueOf(value);
        for (int i = 0; i < text.length(); i++) {
            paint.drawRegion(grayDigits, (text.charAt(i) - '0') * 7, 0, 7, 7, 0, x + 7 * i, y, anchor);
        }
    }

    /**
     * Draws a signed string such as +5 or -2. The first character always becomes the sign glyph at
     * x 70, green for '-' and red otherwise, and the remaining characters must be digits. Slot 23
     * of panel 2 also gets a suffix glyph after the number.
     */
    private static void drawSignedText(Graphics paint, String value, int i, int grade) {
        int x;
        int y;
        short[] focus = UiDraw.getRect(i, grade);
        x = focus[0] + 3;
        y = focus[1] + 4;
        Image merge;
        if (value.charAt(0) == '-') {
            merge = greenDigits;
            if (i == 2 && grade == 23) {
                paint.drawRegion(merge, 77, 0, 12, 7, 0, x + value.length() * 7, y, Graphics.TOP | Graphics.LEFT);
            }
            paint.drawRegion(merge, 70, 0, 7, 7, 0, x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            merge = redDigits;
            if (i == 2 && grade == 23) {
                paint.drawRegion(merge, 77, 0, 12, 7, 0, x + value.length() * 7, y, Graphics.TOP | Graphics.LEFT);
            }
            paint.drawRegion(merge, 70, 0, 7, 7, 0, x, y, Graphics.TOP | Graphics.LEFT);
        }
        for (int j = 1; j < value.length(); j++) {
            paint.drawRegion(merge, (value.charAt(j) - '0') * 7, 0, 7, 7, 0, x + j * 7, y, Graphics.TOP | Graphics.LEFT);
        }

    }

}

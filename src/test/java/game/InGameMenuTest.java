package game;

import static game.GameHarness.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The in-game menu (right soft key in play, scene 20): status, items, spells, system options and the paid store. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InGameMenuTest {
    @BeforeClass
    public static void newGame() throws Exception {
        start();
        assertTrue(waitScene(2, SOFT_RIGHT, 30000)); // sound: no
        while (i("game.GameState", "timer") != 90) {
            Thread.sleep(50);
        }
        press(FIRE); // row 0, new game: no save yet, so the story, then loading and play
        assertTrue(story());
        assertTrue(waitScene(4, 0, 20000));
    }

    static int i(String cls, String name) throws Exception {
        return ((Number) get(cls, name)).intValue();
    }

    static Object of(Object o, String name) throws Exception {
        Class<?> c = o.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
    }

    static short[] stats() throws Exception {
        return (short[]) of(get("game.GameState", "player"), "stats");
    }

    /** Count of the stack item, 0 when not owned. */
    static int count(int itemId) throws Exception {
        int n = 0;
        for (Object g : (Vector<?>) get("game.Inventory", "stackItems")) {
            if (((Integer) of(g, "itemId")).intValue() == itemId) {
                n += ((Integer) of(g, "quantity")).intValue();
            }
        }
        return n;
    }

    static void openMenu(int tab) throws Exception {
        assertEquals(4, scene());
        press(SOFT_RIGHT);
        assertEquals(20, scene());
        for (int k = 0; k < tab; k++) {
            press(RIGHT);
        }
        assertEquals(tab + 1, i("game.MenuScreen", "screen"));
    }

    static void backToPlay() throws Exception {
        for (int k = 0; k < 6 && scene() == 20; k++) {
            press(SOFT_RIGHT);
        }
        assertEquals(4, scene());
    }

    @Test
    public void a24StatusOpensAndCloses() throws Exception {
        openMenu(0);
        // the digits of one more paint in the defence slot (1, 22)
        short[] slot = ((short[][][]) get("unnamed.UiDraw", "tileData"))[1][22];
        StringBuilder drawn = new StringBuilder();
        java.awt.Graphics2D screen = new java.awt.image.BufferedImage(240, 320, java.awt.image.BufferedImage.TYPE_INT_RGB).createGraphics();
        screen.setClip(0, 0, 240, 320);
        display.paint(new org.microemu.device.j2se.J2SEDisplayGraphics(screen, null) {
            @Override
            public void drawRegion(javax.microedition.lcdui.Image img, int sx, int sy, int w, int h, int t, int x, int y, int a) {
                if (y == slot[10] + 4 && x >= slot[9] + 3 && x < slot[9] + slot[11]) {
                    drawn.append(sx / 7);
                }
            }
        });
        assertNotEquals(stats()[4], stats()[5]);
        assertEquals(String.valueOf(stats()[5]), drawn.toString());
        press(SOFT_RIGHT);
        assertEquals(4, scene());
    }

    @Test
    public void b25PotionRestoresHpOnlyWhenHurt() throws Exception {
        int potions = count(0);
        openMenu(1);
        press(FIRE); // consumables
        press(FIRE); // first cell: the HP potion
        press(FIRE); // use?
        press(FIRE); // yes
        assertEquals("\u8840\u91cf\u5df2\u6ee1", get("game.MenuScreen", "message"));
        press(SOFT_RIGHT);
        stats()[0] = 1; // hurt
        press(FIRE);
        press(FIRE);
        assertTrue(stats()[0] > 1);
        assertEquals(potions - 1, count(0));
        backToPlay();
    }

    @Test
    public void b25bEquipsABoughtSword() throws Exception {
        Object player = get("game.GameState", "player");
        member(player, "coins").setInt(player, 1000); // crystals, instead of collecting them
        shop();
        press(FIRE); // buy
        press(RIGHT); // equipment
        press(FIRE);
        press(FIRE); // the wooden sword, one
        press(FIRE);
        backToPlay();
        openMenu(1);
        press(FIRE);
        press(RIGHT); // weapons and armour
        press(FIRE);
        short[][][] ui = (short[][][]) get("unnamed.UiDraw", "tileData"); // stat changes: beside each stat, on its row
        for (int[] t : new int[][] {{2, 15}, {2, 17}, {2, 19}, {2, 21}, {2, 23}, {4, 30}, {4, 32}}) {
            assertTrue(ui[t[0]][t[1]][9] > ui[t[0]][t[1] - 1][9]);
            assertEquals(ui[t[0]][t[1] - 1][10], ui[t[0]][t[1]][10]);
        }
        press(FIRE); // equip?
        press(FIRE); // yes
        assertEquals(0, ((Integer) of(((Object[]) get("game.Inventory", "equippedSlots"))[0], "itemId")).intValue());
        backToPlay();
    }

    @Test
    public void c26SpellUpgradeNeedsPoints() throws Exception {
        openMenu(2);
        press(FIRE); // the first skill row
        press(FIRE); // learn the next one?
        press(FIRE); // yes
        press(FIRE); // sure
        assertEquals("\u6280\u80fd\u70b9\u4e0d\u8db3", get("game.MenuScreen", "message"));
        press(SOFT_RIGHT);
        stats()[19] = 2; // two levels give 10 points
        press(FIRE);
        press(FIRE);
        press(FIRE);
        press(FIRE);
        assertEquals("\u5347\u7ea7\u6210\u529f", get("game.MenuScreen", "message"));
        assertTrue(((boolean[][]) get("game.MenuScreen", "unlocked"))[0][1]);
        backToPlay();
    }

    @Test
    public void c27SpellTextSaysAttackOnce() throws Exception {
        openMenu(2);
        press(FIRE); // the first skill row
        // the texts of one more paint
        StringBuilder drawn = new StringBuilder();
        java.awt.Graphics2D screen = new java.awt.image.BufferedImage(240, 320, java.awt.image.BufferedImage.TYPE_INT_RGB).createGraphics();
        screen.setClip(0, 0, 240, 320);
        display.paint(new org.microemu.device.j2se.J2SEDisplayGraphics(screen, null) {
            @Override
            public void drawString(String s, int x, int y, int anchor) {
                drawn.append(s);
            }
        });
        assertTrue(drawn.indexOf("\u8fdb\u884c\u653b\u51fb\uff0c\u4f24\u5bb3\u52a0") > 0); // ...attacks, damage +
        assertEquals(-1, drawn.indexOf("\u8fdb\u884c\u653b\u51fb\u8fdb\u884c\u653b\u51fb"));
        backToPlay();
    }

    @Test
    public void g30SystemOptions() throws Exception {
        openMenu(5);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        assertTrue((Boolean) get("unnamed.Player2", "autoUseItems"));
        press(DOWN);
        press(FIRE);
        assertFalse((Boolean) get("unnamed.Player2", "autoUseItems"));
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertFalse((Boolean) get("unnamed.MusicPlayer", "enabled"));
        press(UP);
        press(FIRE);
        assertTrue((Boolean) get("unnamed.MusicPlayer", "enabled")); // starting it may hold the frame a while here
        Thread.sleep(1500);
        backToPlay();
    }

    /** Touch: while "back to the main menu?" shows, only its two soft-key corners answer; the options rows under it do not. */
    @Test
    public void g30bExitQuestionAnswersOnlyItsCornersByTouch() throws Exception {
        openMenu(5);
        press(FIRE);
        for (int k = 0; k < 5; k++) {
            press(DOWN);
        }
        press(FIRE); // exit?
        assertTrue((Boolean) get("game.MenuScreen", "confirmingExit"));
        for (int[] xy : new int[][] {{120, 160}, {50, 180}, {200, 280}}) { // the question, the exit row's place, the right corner
            display.pointerPressed(xy[0], xy[1]);
            Thread.sleep(150);
            display.pointerReleased(xy[0], xy[1]);
            Thread.sleep(150);
            assertEquals(20, scene());
        }
        assertFalse((Boolean) get("game.MenuScreen", "confirmingExit")); // no
        backToPlay();
    }

    /** System tab, row 0: the paid store (screen 18); its last row, the quick shop, opens buy/sell (screen 10). */
    static void shop() throws Exception {
        openMenu(5);
        press(FIRE);
        press(FIRE);
        assertEquals(18, i("game.MenuScreen", "screen"));
        for (int k = 0; k < 3; k++) {
            press(DOWN);
        }
        press(FIRE);
        assertEquals(10, i("game.MenuScreen", "screen"));
    }

    @Test
    public void h32PaidStoreReportsUnpaid() throws Exception {
        shop();
        press(SOFT_RIGHT); // buy/sell's back: the system tab, and its back play
        Thread.sleep(300);
        assertEquals(6, i("game.MenuScreen", "screen"));
        press(SOFT_RIGHT);
        assertEquals(4, scene());
        openMenu(5);
        press(FIRE);
        press(FIRE);
        press(FIRE); // buy crystals
        assertEquals(24, scene());
        assertEquals(1, ((Number) get("game.TextBank", "currentFee")).intValue()); // fee 1, crystals, unpaid
        java.awt.image.BufferedImage shot = shot();
        int lit = 0;
        for (int y = 120; y < 320; y++) {
            for (int x = 0; x < 240; x++) {
                lit += (shot.getRGB(x, y) & 0xffffff) != 0 ? 1 : 0;
            }
        }
        assertTrue("the fee's name and labels are painted", lit > 50);
        press(FIRE); // the notice closes
        assertEquals(20, scene());
        press(SOFT_RIGHT); // the store's back: the system tab
        Thread.sleep(300);
        assertEquals(6, i("game.MenuScreen", "screen"));
        backToPlay();
    }

    static int owned() throws Exception {
        int n = ((Vector<?>) get("game.Inventory", "singleItems")).size();
        for (Object g : (Vector<?>) get("game.Inventory", "stackItems")) {
            n += ((Integer) of(g, "quantity")).intValue();
        }
        return n;
    }
}

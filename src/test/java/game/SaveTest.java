package game;

import static game.GameHarness.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Saving at the level's save point, continuing from it, and a new game that deletes it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {
    static int savedCoins;

    @BeforeClass
    public static void newGame() throws Exception {
        start();
        assertTrue(waitScene(2, SOFT_RIGHT, 30000)); // sound: no
        menu();
        press(FIRE);
        assertTrue(story());
        assertTrue(waitScene(4, 0, 20000));
    }

    static void menu() throws Exception {
        assertTrue(waitScene(2, 0, 20000));
        while (((Number) get("game.GameState", "timer")).intValue() != 90) {
            Thread.sleep(50);
        }
    }

    static Field coins() throws Exception {
        return member(get("game.GameState", "player"), "coins");
    }

    static int count(int itemId) throws Exception {
        for (Object g : (Vector<?>) get("game.Inventory", "stackItems")) {
            if (member(g, "itemId").getInt(g) == itemId) {
                return member(g, "quantity").getInt(g);
            }
        }
        return 0;
    }

    static boolean hasSave() throws Exception {
        Class<?> c = org.microemu.MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass("unnamed.SaveManager");
        return ((Boolean) c.getMethod("hasSave").invoke(null)).booleanValue();
    }

    /** System tab, last row: back to the main menu. */
    static void quitToMenu() throws Exception {
        press(SOFT_RIGHT);
        for (int k = 0; k < 5; k++) {
            press(RIGHT);
        }
        press(FIRE);
        for (int k = 0; k < 5; k++) {
            press(DOWN); // the last row, "return to the main menu"
        }
        press(FIRE);
        press(FIRE); // yes
        menu();
    }

    @Test
    public void a06NpcEventEndsAtTheSavePoint() throws Exception {
        Object player = get("game.GameState", "player");
        while (((short[]) get("game.GameState", "actorSlots"))[4] < 0) {
            Thread.sleep(50); // the level's actors are being placed
        }
        Object npc = ((Object[]) get("game.GameState", "actors"))[((short[]) get("game.GameState", "actorSlots"))[4]];
        // walk to the NPC of section 4
        member(player, "posX").setInt(player, member(npc, "posX").getInt(npc));
        member(player, "posY").setInt(player, member(npc, "posY").getInt(npc));
        assertTrue(waitScene(15, 0, 5000)); // greeting
        press(FIRE);
        assertTrue(waitScene(18, 0, 5000)); // accept the task?
        press(DOWN);
        press(FIRE); // leave
        assertTrue(waitScene(15, 0, 5000)); // farewell
        savedCoins = coins().getInt(player);
        assertFalse(hasSave());
        assertTrue(waitScene(4, FIRE, 5000)); // the page turns once the last one has stood 10 frames
        long end = System.currentTimeMillis() + 5000;
        while (((Number) get("unnamed.EventManager", "next")).intValue() >= 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50); // the player steps back, then the save point and the end run
        }
        assertTrue(hasSave());
    }

    @Test
    public void b05ContinueLoadsTheSave() throws Exception {
        coins().setInt(get("game.GameState", "player"), savedCoins + 777); // changed after saving
        quitToMenu();
        press(DOWN);
        press(FIRE); // continue
        assertTrue(waitScene(4, 0, 20000));
        assertEquals(savedCoins, coins().getInt(get("game.GameState", "player")));
        assertEquals(3, count(0)); // the start kit's three HP potions
    }

    @Test
    public void c03NewGameAsksBeforeDeletingTheSave() throws Exception {
        coins().setInt(get("game.GameState", "player"), 555); // this run's crystals and option
        set("unnamed.Player2", "autoUseItems", true);
        boolean[][] spells = (boolean[][]) get("game.MenuScreen", "unlocked");
        spells[0][1] = true; // a spell learned this run
        quitToMenu();
        press(FIRE);
        assertTrue((Boolean) get("game.GameState", "showMessageB"));
        press(SOFT_RIGHT);
        assertFalse((Boolean) get("game.GameState", "showMessageB"));
        assertTrue(hasSave());
        press(FIRE);
        press(FIRE); // delete it and start: the opening story first, paged by the right soft key
        assertFalse(hasSave());
        assertEquals(27, scene());
        assertTrue(story());
        assertTrue(waitScene(4, 0, 20000));
        Thread.sleep(300);
        assertEquals(0, coins().getInt(get("game.GameState", "player")));
        assertFalse((Boolean) get("unnamed.Player2", "autoUseItems"));
        assertFalse(spells[0][1]);
        assertTrue(spells[0][0]);
        assertEquals(0, ((Number) get("game.GameState", "currentLevel")).intValue());
    }
}

package game;

import static game.GameHarness.*;
import static org.junit.Assert.*;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Level 0's NPC event, in one game: dialogue, choice, task board, task bar, hand-in, save point and Continue. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EventTest {
    @BeforeClass
    public static void newGame() throws Exception {
        start();
        assertTrue(waitScene(2, SOFT_RIGHT, 30000));
        menuFire(0);
        assertTrue(story());
        assertTrue(waitScene(4, 0, 20000));
    }

    /** Waits for the main menu to take keys, then confirms row. */
    static void menuFire(int row) throws Exception {
        assertTrue(waitScene(2, 0, 20000));
        long end = System.currentTimeMillis() + 10000;
        while (((Number) get("game.GameState", "timer")).intValue() != 90 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        while (((Number) get("game.GameState", "menuCursor")).intValue() != row) {
            press(DOWN);
        }
        press(FIRE);
    }

    static Object player(String name) throws Exception {
        return member(get("game.GameState", "player"), name).get(get("game.GameState", "player"));
    }

    static int task(int id) throws Exception {
        Object info = Array.get(get("unnamed.AnimationInfo", "all"), id);
        return ((Number) member(info, "code").get(info)).intValue();
    }

    /** Holds RIGHT (the player walks) until the scene comes. */
    static boolean walkRightUntil(int scene, long millis) throws Exception {
        display.keyPressed(RIGHT);
        try {
            return waitScene(scene, 0, millis);
        } finally {
            display.keyReleased(RIGHT);
        }
    }

    /** The arguments of the level's first event command of the kind. */
    static short[] command(int kind) throws Exception {
        short[] kinds = (short[]) get("unnamed.EventManager", "actions");
        int k = 0;
        while (kinds[k] != kind) {
            k++;
        }
        return ((short[][]) get("unnamed.EventManager", "actionArgs"))[k];
    }

    /** Waits until the running event has ended (its last command done) and play goes on. */
    static void eventEnds() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while ((scene() != 4 || ((Number) get("unnamed.EventManager", "next")).intValue() != -1) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(4, scene());
        assertEquals(-1, ((Number) get("unnamed.EventManager", "next")).intValue());
    }

    @Test
    public void a0_levelEventPansTheCameraThenACutsceneIsSkipped() throws Exception {
        Object p = get("game.GameState", "player");
        member(p, "posX").setInt(p, 1370 << 8);                  // left of the script driver (x 1420)
        for (int i = 0; i < 100 && Array.getShort(get("game.GameState", "actorSlots"), 14) < 0; i++) {
            Thread.sleep(100);                                    // the view catches up: the driver (section 14) comes
        }
        command(4)[2] = 0;                                        // pan speed 0: the default, 5 px a frame
        assertTrue("the event pans the camera", walkRightUntil(17, 10000));
        assertTrue(waitScene(4, 0, 10000));
        assertTrue("the pan reaches its target", Math.abs(((Number) get("game.GameState", "cameraFixX")).intValue()
                - ((Number) get("game.GameState", "targetX")).intValue()) < 10 << 8); // two steps
        for (int i = 0; i < 40 && ((Number) get("game.GameState", "scriptId")).intValue() < 0; i++) {
            Thread.sleep(50);
        }
        assertEquals("then, in play, the driver's cutscene", 0, ((Number) get("game.GameState", "scriptId")).intValue());
        press(SOFT_LEFT);                                         // skip
        assertEquals(-1, ((Number) get("game.GameState", "scriptId")).intValue());
        press(SOFT_LEFT);                                         // the same key opened the task bar: close it
        member(p, "posX").setInt(p, 120 << 8);                   // back, left of the NPC
        for (int i = 0; i < 150 && Array.getShort(get("game.GameState", "actorSlots"), 4) < 0; i++) {
            Thread.sleep(100);
        }
    }

    @Test
    public void a_j12j13j14WalkIntoNpcTalkChooseAndAcceptTask() throws Exception {
        assertEquals(-1, Array.getInt(get("unnamed.GameData", "tableValues"), 0));
        assertTrue("walking into the NPC opens its dialogue", walkRightUntil(15, 10000));
        assertTrue("FIRE turns the pages, then the choice", waitScene(18, FIRE, 5000));
        press(FIRE);                                              // row 0: accept
        assertEquals(0, Array.getInt(get("unnamed.GameData", "tableValues"), 0));
        assertTrue("answer 0 opens the task board", waitScene(14, 0, 2000));
        assertEquals(0, task(0));
        press(FIRE);                                              // task 0 offered: accept? yes
        press(FIRE);
        assertEquals(1, task(0));
        assertEquals(0, task(1));
        press(FIRE);                                              // accept text
        press(DOWN);                                              // task 1 too
        press(FIRE);
        press(FIRE);
        press(FIRE);
        assertEquals(1, task(1));
        press(SOFT_RIGHT);
        eventEnds();
    }

    @Test
    public void b_j10TaskBarShowsAcceptedTasks() throws Exception {
        assertEquals(4, scene());
        press(SOFT_LEFT);
        String[][] lines = (String[][]) get("game.MenuScreen", "taskLines");
        assertEquals(2, lines.length);
        assertEquals("\u62c6\u9664\u70b8\u5f39(\u672a\u5b8c\u6210)", lines[0][0]);
        Thread.sleep(500);
        short offset = (Short) get("unnamed.TextRenderer", "plainOffset");
        Thread.sleep(300);
        assertNotEquals("the last task's text scrolls", offset, get("unnamed.TextRenderer", "plainOffset"));
        press(SOFT_LEFT);
    }

    @Test
    public void c_j14DoneTaskIsHandedInForItsReward() throws Exception {
        Array.setShort(get("unnamed.EventManager", "variables"), 13, (short) 1);   // a bomb defused
        int coins = ((Number) player("coins")).intValue();
        Field posX = member(get("game.GameState", "player"), "posX");
        Object p = get("game.GameState", "player");
        posX.setInt(p, 600 << 8);                                 // away: the NPC leaves the view
        for (int i = 0; i < 50 && Array.getShort(get("game.GameState", "actorSlots"), 4) >= 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(-1, Array.getShort(get("game.GameState", "actorSlots"), 4));
        posX.setInt(p, 120 << 8);
        assertTrue("the NPC thanks", walkRightUntil(15, 10000));
        assertEquals(99, task(0));
        assertTrue(waitScene(14, FIRE, 5000));
        press(FIRE);                                              // hand in: completion text
        assertEquals(100, task(0));
        press(FIRE);                                              // reward text
        press(FIRE);                                              // reward granted
        assertEquals(coins + 500, ((Number) player("coins")).intValue()); // the price of task 15's ten potions
        press(SOFT_RIGHT);
        eventEnds();
    }

    @Test
    public void c_task15OfferedOnTheBoardAndHandedIn() throws Exception {
        Object p = get("game.GameState", "player");
        member(p, "posX").setInt(p, 600 << 8);                   // away and back: the NPC talks again
        for (int i = 0; i < 50 && Array.getShort(get("game.GameState", "actorSlots"), 4) >= 0; i++) {
            Thread.sleep(100);
        }
        member(p, "posX").setInt(p, 120 << 8);
        command(1)[0] = 2;                                        // the greeting in mode 2, after the last dialog
        assertTrue(walkRightUntil(15, 10000));
        java.util.Set<Object> frames = new java.util.HashSet<>();
        for (int i = 0; i < 8; i++, Thread.sleep(50)) {
            frames.add(get("game.GameState", "numberFrame"));
        }
        assertTrue("its page icon blinks (in mode 0's box)", frames.size() > 1);
        assertTrue("mode 2 turns its page itself", waitScene(18, 0, 5000));
        command(1)[0] = 0;
        press(FIRE);                                              // accept: the board
        assertTrue(waitScene(14, 0, 2000));
        press(DOWN);
        press(DOWN);                                              // third row: task 15
        press(FIRE);
        press(FIRE);                                              // accept? yes
        assertEquals(1, task(15));
        press(FIRE);                                              // accept text
        Object info = Array.get(get("unnamed.AnimationInfo", "all"), 15);
        member(info, "code").setShort(info, (short) 99);          // ten 中血瓶 in the bag (Player2 counts them)
        press(FIRE);                                              // hand in
        assertEquals(100, task(15));
        press(FIRE);
        press(FIRE);
        press(SOFT_RIGHT);
        eventEnds();
    }

    @Test
    public void d_j6NpcEventSavesForContinue() throws Exception {
        press(SOFT_RIGHT);                                        // in-game menu, system tab, back to main menu
        assertEquals(20, scene());
        press(LEFT);
        press(FIRE);
        for (int i = 0; i < 5; i++) {
            press(DOWN);
        }
        press(FIRE);
        press(FIRE);
        Object info = Array.get(get("unnamed.AnimationInfo", "all"), 0);
        member(info, "code").setShort(info, (short) 0);
        menuFire(1);                                              // Continue: a step left of the NPC
        assertTrue(waitScene(4, 0, 20000));
        Thread.sleep(1000);
        assertEquals("the NPC does not start again", 4, scene());
        assertEquals(100, task(0));
        assertEquals(1, task(1));
    }

    @Test
    public void e_exitEventLoadsNextLevel() throws Exception {
        Object p = get("game.GameState", "player");
        member(p, "posX").setInt(p, 1530 << 8);                  // near level 0's exit sign (x 1552)
        assertTrue(walkRightUntil(3, 10000));
        assertTrue(waitScene(4, 0, 20000));
        assertEquals(1, ((Number) get("game.GameState", "currentLevel")).intValue());
    }
}

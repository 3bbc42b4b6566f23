/*
 * Drives the main menu of one emulator session, started once in boot, by pressing keys and then
 * checking scene numbers and the game's static fields through the harness. JUnit runs the tests in
 * name order (j02, j05, j27, j34, j35, j36), and all of them share that single session. Each test
 * first calls menuRow to wait for the main menu (scene 2) and pick a row. The last test ends the
 * MIDlet, so nothing can run after it.
 */
package game;

import static game.GameHarness.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The main menu's jobs: sound, help and about, more games, continue without a save, exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    /**
     * Runs once for the whole class, so every test depends on this one start.
     */
    @BeforeClass
    public static void boot() throws Exception {
        start();
        assertTrue(waitScene(2, SOFT_RIGHT, 30000)); // sound: no
    }

    /**
     * Unboxes any Number field to int, so it also works for byte or short fields; a missing or
     * non-Number value fails the cast.
     */
    static int i(String cls, String name) throws Exception {
        return ((Number) get(cls, name)).intValue();
    }

    static boolean b(String cls, String name) throws Exception {
        return ((Boolean) get(cls, name)).booleanValue();
    }

    /** Waits for the main menu to take keys (its fade done, timer at 90), then moves the cursor to row. */
    static void menuRow(int row) throws Exception {
        // A zero key only waits for the scene; it presses nothing.
        assertTrue(waitScene(2, 0, 20000));
        long end = System.currentTimeMillis() + 10000;
        // The loop gives up silently after 10 seconds, and the assertions that follow catch a menu
        // that is still fading.
        while (i("game.GameState", "timer") != 90 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // Stops as soon as menuCursor equals row, pressing DOWN at most seven times. If the row is
        // never reached it does not fail here.
        for (int k = 0; k < 7 && i("game.GameState", "menuCursor") != row; k++) {
            press(DOWN);
        }
    }

    @Test
    public void j02SoundMenuTurnsMusicOnAndOff() throws Exception {
        menuRow(3);
        press(FIRE);
        assertEquals(21, scene());
        assertEquals(1, i("game.GameState", "menuCursor"));
        press(UP);
        press(FIRE);
        assertTrue(waitScene(2, 0, 3000)); // starting the music may take a while here
        assertTrue(b("unnamed.MusicPlayer", "enabled"));
        // Kept so that, after the music is switched on again, the test can check that this old
        // player was closed.
        javax.microedition.media.Player first = (javax.microedition.media.Player) get("unnamed.MusicPlayer", "player");
        menuRow(3);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        assertEquals(2, scene());
        assertFalse(b("unnamed.MusicPlayer", "enabled"));
        menuRow(3);
        press(FIRE);
        press(UP);
        press(FIRE); // on again: the track's new player replaces the first, which is closed
        assertTrue(waitScene(2, 0, 3000));
        assertEquals(javax.microedition.media.Player.CLOSED, first.getState());
    }

    @Test
    public void j27HelpAndAbout() throws Exception {
        menuRow(4);
        press(FIRE);
        assertEquals(9, scene());
        press(RIGHT);
        press(SOFT_RIGHT);
        menuRow(5);
        press(FIRE);
        assertEquals(10, scene());
        Thread.sleep(500);
        press(SOFT_RIGHT);
        assertEquals(2, scene());
    }

    @Test
    public void j35MoreGames() throws Exception {
        menuRow(2);
        press(FIRE);
        assertEquals(25, scene());
        assertEquals("the address the exit screen prints", get("unnamed.SplashScreen", "TXT5"), get("game.MoreGames", "url"));
        press(SOFT_RIGHT);
        assertEquals(2, scene());
    }

    @Test
    public void j05ContinueWithoutSaveShowsBox() throws Exception {
        menuRow(1);
        press(FIRE);
        assertEquals(2, scene());
        assertTrue(b("game.GameState", "showMessageA"));
        press(FIRE);
        assertFalse(b("game.GameState", "showMessageA"));
    }

    @Test
    public void j34ExitChosenWithLeftSoftWaitsForAnAnswer() throws Exception {
        menuRow(6);
        press(SOFT_LEFT);
        Thread.sleep(300);
        assertEquals(8, scene());
        press(SOFT_LEFT); // no
        assertEquals(2, scene());
    }

    /**
     * Named last in sort order because it destroys the MIDlet that every other test needs.
     */
    @Test
    public void j36ExitDialogDestroysTheMidlet() throws Exception {
        menuRow(6);
        press(FIRE);
        assertEquals(8, scene());
        press(SOFT_RIGHT); // no: the "more games" advert
        assertEquals(8, scene());
        press(SOFT_RIGHT); // leave: the frame loop ends and GameMIDlet.destroyApp calls notifyDestroyed
        Thread.sleep(500);
        // Once notifyDestroyed has run, MicroEmulator no longer reports GameMIDlet as the current
        // MIDlet.
        assertNotEquals("game.GameMIDlet", org.microemu.MIDletBridge.getCurrentMIDlet().getClass().getName());
    }
}

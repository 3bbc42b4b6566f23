/*
 * Starts the game, waits for the splash's sound question, answers yes, then checks that music
 * turns on and scene 2 follows.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashAsksForSoundThenLeadsToMainMenu() throws Exception {
        GameHarness.start();
        // Polls every 20 ms for up to 10 seconds until splash() reads 1; a timeout falls through
        // to the assertion below.
        for (long end = System.currentTimeMillis() + 10000; GameHarness.splash() != 1 && System.currentTimeMillis() < end;) {
            Thread.sleep(20);
        }
        // The pause shows the question stays up without an answer.
        Thread.sleep(500);
        assertEquals("the sound question waits for an answer", 1, GameHarness.splash());
        assertFalse((Boolean) GameHarness.get("unnamed.MusicPlayer", "enabled"));
        GameHarness.press(GameHarness.SOFT_LEFT); // yes
        assertTrue((Boolean) GameHarness.get("unnamed.MusicPlayer", "enabled"));
        assertTrue(GameHarness.waitScene(2, 0, 30000));
    }
}

package game;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashLeadsToMainMenu() throws Exception {
        GameHarness.start();
        // the splash asks for sound with the soft keys; nothing else is pressed
        assertTrue(GameHarness.waitScene(2, GameHarness.SOFT_RIGHT, 30000));
    }
}

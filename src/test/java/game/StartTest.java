package game;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashLeadsToMainMenu() throws Exception {
        GameHarness.start();
        // the splash asks for sound only where the host can play it (not here): no key is pressed
        assertTrue(GameHarness.waitScene(2, 0, 30000));
    }
}

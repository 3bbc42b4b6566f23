package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static game.PlayTest.GAME;
import static game.PlayTest.i;
import static game.PlayTest.set;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The bomb minigame, a system pause and the flying stage, in one new game (PlayTest has the rest). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayStageTest {
    @Test
    public void j14BombTimeOutFailsThenRetryBanner() throws Exception {
        Object p = PlayTest.newGame();
        set(p, "posX", 700 << 8); // fire 80 px from the bomb: no minigame
        PlayTest.actor(5); // the bomb has come in
        GameHarness.press(GameHarness.FIRE);
        Thread.sleep(300);
        assertEquals(GAME, GameHarness.scene());
        set(p, "posX", 780 << 8);
        Thread.sleep(300);
        assertTrue(GameHarness.waitScene(32, GameHarness.FIRE, 3000));
        for (int n = 0; n < 100 && (Integer) GameHarness.get("game.GameState", "scrollOffset") == 0; n++) {
            Thread.sleep(50);
        }
        GameHarness.set("game.GameState", "scrollOffset", 790); // the time bar's last half second
        Thread.sleep(2500);
        assertTrue("\u70b8\u5f39\u62c6\u9664\u5931\u8d25\uff01 shows", (Boolean) GameHarness.get("game.GameState", "failed"));
        GameHarness.press(GameHarness.SOFT_RIGHT);
        assertEquals(GAME, GameHarness.scene());
        assertTrue((Integer) GameHarness.get("game.GameState", "bannerTimer") > 0);
    }

    @Test
    public void j15BombMinigameDefused() throws Exception {
        Object p = PlayTest.player();
        set(p, "posX", 780 << 8);
        Thread.sleep(300);
        assertTrue(GameHarness.waitScene(32, GameHarness.FIRE, 3000));
        // lock each reel as it shows its target digit
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && !locked(3);) {
            int[] targets = (int[]) GameHarness.get("game.GameState", "slotA");
            int[] faces = (int[]) GameHarness.get("game.GameState", "slotFaces");
            boolean[] stopped = (boolean[]) GameHarness.get("game.GameState", "slotStopped");
            if (faces != null && stopped != null) {
                for (int r = 0; r < 4; r++) {
                    if (!stopped[r]) {
                        if (faces[r] == targets[r] && (Boolean) GameHarness.get("game.GameState", "slotDone")) {
                            GameHarness.display.keyPressed(GameHarness.FIRE);
                            Thread.sleep(60);
                            GameHarness.display.keyReleased(GameHarness.FIRE);
                        }
                        break;
                    }
                }
            }
            Thread.sleep(20);
        }
        short bombs = ((short[]) GameHarness.get("unnamed.EventManager", "variables"))[13];
        assertTrue(GameHarness.waitScene(GAME, GameHarness.SOFT_RIGHT, 10000));
        assertEquals(bombs + 1, ((short[]) GameHarness.get("unnamed.EventManager", "variables"))[13]);
        assertNotNull(((Object[]) GameHarness.get("unnamed.MapScreen", "levelCells"))[0]);
    }

    static boolean locked(int reel) throws Exception {
        boolean[] stopped = (boolean[]) GameHarness.get("game.GameState", "slotStopped");
        return stopped != null && stopped[reel] || GameHarness.scene() != 32;
    }

    @Test
    public void j22HiddenCanvasPausesThenPauseMenu() throws Exception {
        Object p = PlayTest.player();
        javax.microedition.lcdui.Displayable game = GameHarness.display.getCurrent();
        // another screen takes the display (a call), then the game comes back
        GameHarness.display.setCurrent(new javax.microedition.lcdui.Form(""));
        Thread.sleep(300);
        GameHarness.display.setCurrent(game);
        Thread.sleep(300);
        assertTrue((Boolean) GameHarness.get("game.GameState", "paintPaused"));
        int x = i(p, "posX");
        PlayTest.hold(GameHarness.RIGHT, 500); // the key that clears the picture opens the pause menu
        assertEquals(x, i(p, "posX"));
        assertTrue(!(Boolean) GameHarness.get("game.GameState", "paintPaused"));
        assertEquals(7, GameHarness.scene());
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.FIRE); // help, whose back returns to the pause menu
        assertEquals(9, GameHarness.scene());
        String help = ((String[]) GameHarness.get("game.GameState", "helpTexts"))[0]; // not the story's lines
        assertTrue(help.startsWith(((String[]) GameHarness.get("game.GameState", "pageTextLines"))[0]));
        GameHarness.press(GameHarness.SOFT_RIGHT);
        assertEquals(7, GameHarness.scene());
        GameHarness.press(GameHarness.FIRE); // row 0: resume
        assertEquals(GAME, GameHarness.scene());
        PlayTest.hold(GameHarness.RIGHT, 1000);
        assertTrue(i(p, "posX") != x);
    }

    @Test
    public void j20FlyersPatrolAndStrike() throws Exception {
        // what the level-5 exit does (skips five levels of walking)
        PlayTest.call("game.GameState", "changeLevel", 6, 60, 160, 0, false);
        assertTrue(GameHarness.waitScene(3, 0, 2000));
        assertTrue(GameHarness.waitScene(GAME, 0, 10000));
        assertEquals(6, ((Integer) GameHarness.get("game.GameState", "currentLevel")).intValue());
        Object p = PlayTest.player();
        int y = i(p, "posY");
        PlayTest.hold(GameHarness.DOWN, 500);
        assertTrue(i(p, "posY") > y);
        // the 600 of section 1 (at 180, 80) patrols in action 6 and strikes in action 8 once the player is in its path
        Object first = PlayTest.actor(1);
        int x = i(first, "posX");
        Thread.sleep(1000);
        assertTrue(i(first, "posX") != x);
        int life = PlayTest.stat(p, 0);
        set(p, "posX", 60 << 8); // out of its reach (60 px): only its patrol brings it near
        set(p, "posY", i(first, "posY") + (14 << 8));
        for (int n = 0; n < 200 && PlayTest.stat(p, 0) == life; n++) {
            Thread.sleep(100);
        }
        assertTrue(PlayTest.stat(p, 0) < life);
    }

    @Test
    public void j20FlyingStage() throws Exception {
        Object p = PlayTest.player();
        Thread.sleep(1000); // the hurt flight ends
        // the flyer of section 2 (at 200, 200): strike it from its left
        Object flyer = PlayTest.actor(2);
        int hp = PlayTest.stat(flyer, 0);
        GameHarness.press(GameHarness.RIGHT);
        set(p, "posY", 214 << 8);
        for (int n = 0; n < 6 && PlayTest.stat(flyer, 0) == hp; n++) {
            set(p, "posX", i(flyer, "posX") - (20 << 8));
            GameHarness.press(GameHarness.FIRE);
        }
        assertTrue(PlayTest.stat(flyer, 0) < hp);
        Thread.sleep(800);
        int courage = PlayTest.stat(p, 2);
        GameHarness.press(55);
        assertEquals(courage - 25, PlayTest.stat(p, 2));
        Thread.sleep(1500);
        assertTrue(!(Boolean) GameHarness.get("unnamed.BossActor", "paused"));
        // the flyers of group 0 (sections 1, 2), then group 1 (3), then the boss (4) come and die
        short[] stats = (short[]) GameHarness.member(p, "stats").get(p);
        boolean boss = false;
        for (long end = System.currentTimeMillis() + 90000; !(boss && live(4) == null) && System.currentTimeMillis() < end;) {
            Object enemy = null;
            for (int section = 1; section <= 4 && enemy == null; section++) {
                enemy = live(section);
            }
            if (!boss && enemy != null && enemy == live(4)) { // the boss dashes off the screen (stage 1, action 1)
                for (long still = System.currentTimeMillis() + 20000; Math.abs((i(enemy, "posX") >> 8) - 120) <= 120 && System.currentTimeMillis() < still;) {
                    stats[0] = stats[1];
                    Thread.sleep(100);
                }
                assertTrue(Math.abs((i(enemy, "posX") >> 8) - 120) > 120);
                ((short[]) GameHarness.member(enemy, "stats").get(enemy))[0] = 1; // a blow between its dashes ends it
            }
            boss |= enemy != null && enemy == live(4);
            if (enemy == null || i(enemy, "stage") == 1) { // (the boss in its dash: not after it into the exit)
                Thread.sleep(100);
                continue;
            }
            stats[0] = stats[1];
            set(p, "posX", i(enemy, "posX") - (20 << 8));
            set(p, "posY", enemy == live(4) ? 160 << 8 : i(enemy, "posY") + (14 << 8)); // the boss comes to the player's height
            GameHarness.press(GameHarness.FIRE);
        }
        assertTrue(boss && live(4) == null);
        // then the player flies off to the right: level 7
        for (int n = 0; n < 20 && ((Integer) GameHarness.get("game.GameState", "currentLevel")).intValue() == 6; n++) {
            PlayTest.hold(GameHarness.RIGHT, 500);
        }
        assertTrue(GameHarness.waitScene(GAME, 0, 10000));
        assertEquals(7, ((Integer) GameHarness.get("game.GameState", "currentLevel")).intValue());
    }

    @Test
    public void j23MapMarksALevelVisitedBefore() throws Exception {
        // level 0 (11 screens a row) has its bomb mark (j15); the player has gone on to levels of 17 a row (j20)
        assertTrue((Integer) GameHarness.get("game.GameState", "currentLevel") != 0);
        PlayTest.call("unnamed.MapScreen", "markCell", 0, 1); // a stronghold taken here (MonsterUnit 503)
        PlayTest.call("game.GameState", "changeLevel", 0, 88, 352, 0, false);
        assertTrue(GameHarness.waitScene(3, 0, 2000));
        assertTrue(GameHarness.waitScene(GAME, 0, 10000));
        PlayTest.call("unnamed.MapScreen", "markCell", 0, 1); // and one back on level 0: its screen (0, 1)
        assertTrue((((int[][]) GameHarness.get("unnamed.MapScreen", "levelCells"))[0][11] & 0x20) != 0);
    }

    /** The actor of a level section while it lives, else null. */
    static Object live(int section) throws Exception {
        short slot = ((short[]) GameHarness.get("game.GameState", "actorSlots"))[section];
        Object a = slot < 0 ? null : java.lang.reflect.Array.get(GameHarness.get("game.GameState", "actors"), slot);
        return a != null && PlayTest.stat(a, 0) > 0 ? a : null;
    }
}

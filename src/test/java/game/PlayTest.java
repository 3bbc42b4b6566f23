package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The play side of one new game on level 0 (tools/make_res.py lays it out), jobs in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    static final int GAME = 4;

    @Test
    public void j03NewGameLoadsLevelWithStartingKit() throws Exception {
        Object p = newGame();
        assertTrue(stat(p, 0) > 0 && stat(p, 0) == stat(p, 1) && stat(p, 2) == stat(p, 3));
        int equipped = 0;
        for (Object g : (Object[]) GameHarness.get("game.Inventory", "equippedSlots")) {
            equipped += g == null ? 0 : 1;
        }
        assertEquals(4, equipped);
        assertEquals(2, ((java.util.Vector<?>) GameHarness.get("game.Inventory", "stackItems")).size());
        assertTrue(((boolean[][]) GameHarness.get("game.MenuScreen", "unlocked"))[2][0]);
        java.awt.image.BufferedImage shot = GameHarness.shot();
        int drawn = 0;
        for (int y = 0; y < 320; y++) {
            for (int x = 0; x < 240; x++) {
                drawn += (shot.getRGB(x, y) & 0xffffff) == 0x636043 ? 1 : 0; // the player's placeholder fill
            }
        }
        assertTrue("level 0 draws the player", drawn > 100);
    }

    @Test
    public void j08WalkJumpFightPickUpAndCast() throws Exception {
        Object p = player();
        int x = i(p, "posX");
        hold(GameHarness.RIGHT, 600);
        assertTrue(i(p, "posX") > x);
        int y = i(p, "posY");
        GameHarness.display.keyPressed(GameHarness.UP);
        int top = y;
        for (int t = 0; t < 10; t++, Thread.sleep(50)) {
            top = Math.min(top, i(p, "posY"));
        }
        GameHarness.display.keyReleased(GameHarness.UP);
        assertTrue(top < y);
        Thread.sleep(1000);
        // the first walker (section 1): stand before it and strike until it dies
        Object walker = actor(1);
        int hp = stat(walker, 0);
        int coins = i(p, "coins");
        for (int n = 0; n < 10 && stat(walker, 0) > 0; n++) {
            set(p, "posX", i(walker, "posX") - (16 << 8));
            GameHarness.press(GameHarness.FIRE);
        }
        assertTrue(hp > 0 && stat(walker, 0) <= 0);
        // J18: a dead monster drops crystals (type 8); walking onto them adds to the player's coins
        Object crystal = null;
        for (int n = 0; n < 20 && crystal == null; n++, Thread.sleep(100)) {
            crystal = dropped(8);
        }
        Thread.sleep(1000);
        if (crystal != null && i(crystal, "posX") != 0) {
            set(p, "posX", i(crystal, "posX"));
            Thread.sleep(500);
        }
        assertTrue(i(p, "coins") > coins);
        // spells 7, 0, 9 cost 25 courage each and strike the second walker before the player
        Object second = actor(2);
        for (int key : new int[] {55, 48, 57}) {
            int courage = stat(p, 2);
            int before = stat(second, 0);
            set(p, "posX", i(second, "posX") - (16 << 8));
            GameHarness.press(key);
            assertEquals(courage - 25, stat(p, 2));
            Thread.sleep(1500);
            assertTrue(!(Boolean) GameHarness.get("unnamed.BossActor", "paused")); // the spell has run out
            assertTrue(stat(second, 0) < before || stat(second, 0) <= 0);
        }
    }

    @Test
    public void j09WalkerHurtsThePlayer() throws Exception {
        Object p = player();
        Object walker = actor(1) != null ? actor(1) : actor(2);
        int hp = stat(p, 0);
        for (int n = 0; n < 80 && stat(p, 0) == hp; n++, Thread.sleep(100)) {
            set(p, "posX", i(walker, "posX") - (20 << 8));
        }
        assertTrue(stat(p, 0) < hp);
    }

    @Test
    public void j09bFlyerShootsThePlayerBelow() throws Exception {
        // the flyer (section 3) attacks a player below it within 45 degrees: its attack frame fires a shot (bu.i)
        Object p = player();
        set(p, "posX", 640 << 8);
        Object flyer = actor(3);
        int hp = stat(p, 0);
        for (int n = 0; n < 80 && stat(p, 0) == hp; n++, Thread.sleep(100)) {
            set(p, "posX", i(flyer, "posX") + (30 << 8));
        }
        assertTrue(stat(p, 0) < hp);
    }

    @Test
    public void j10BossHurtsWithItsBlows() throws Exception {
        // the boss (section 10) strikes in actions 3 and 4: stand in its attack box, clear of its body
        Object p = player();
        set(p, "posX", 1200 << 8);
        // all 120 slots in use: the sections coming into view get theirs as those left behind free them
        int free = (Integer) GameHarness.get("game.GameState", "freeHead");
        GameHarness.set("game.GameState", "freeHead", -1);
        Object boss = null;
        for (int n = 0; n < 10 && boss == null; n++) {
            boss = actor(10); // the camera catches up
        }
        int[] next = (int[]) GameHarness.get("game.GameState", "actorNext");
        int last = free;
        while (next[last] >= 0) { // the hidden free slots (the game does not reach them) back in front
            last = next[last];
        }
        next[last] = (Integer) GameHarness.get("game.GameState", "freeHead");
        GameHarness.set("game.GameState", "freeHead", free);
        int hp = stat(p, 0);
        for (int n = 0; n < 80 && stat(p, 0) == hp; n++, Thread.sleep(100)) {
            set(p, "posX", i(boss, "posX") + ((i(boss, "flagBits") & 1) == 0 ? 30 << 8 : -30 << 8));
        }
        assertTrue(stat(p, 0) < hp);
    }

    @Test
    public void j16DemonDoorOpensWithTheKey() throws Exception {
        Object p = player();
        set(p, "posX", 870 << 8);
        Object door = null;
        for (int n = 0; n < 10 && door == null; n++) {
            door = actor(6); // the camera catches up
        }
        hold(GameHarness.RIGHT, 2500); // without the key the door bars the way
        assertTrue(i(p, "posX") < 900 << 8);
        hold(GameHarness.RIGHT, 300);
        GameHarness.press(GameHarness.UP);
        GameHarness.press(GameHarness.UP);
        hold(GameHarness.RIGHT, 2000); // a double jump does not clear it
        assertTrue(i(p, "posX") < 900 << 8);
        pushAndFire();
        boolean asked = false;
        for (Object m : (java.util.Vector<?>) GameHarness.member(p, "messages").get(p)) {
            asked |= "\u9700\u8981\u6076\u9b54\u94a5\u5319".equals(((String[]) m)[0]); // the key is needed
        }
        assertTrue(asked && i(door, "stage") == 0);
        call("game.Inventory", "addItem", 1, 10, 1); // the demon key, a task reward
        int keys = keys();
        pushAndFire();
        assertEquals(1, i(door, "stage"));
        assertEquals(keys - 1, keys());
        hold(GameHarness.RIGHT, 3000); // and opened lets the player through
        assertTrue(i(p, "posX") > 912 << 8);
    }

    /** FIRE while walking against the door (MonsterUnit.updateDoor: the player touches it). */
    static void pushAndFire() throws Exception {
        GameHarness.display.keyPressed(GameHarness.RIGHT);
        Thread.sleep(300);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.display.keyReleased(GameHarness.RIGHT);
    }

    static int keys() throws Exception {
        int n = 0;
        for (Object g : (java.util.Vector<?>) GameHarness.get("game.Inventory", "stackItems")) {
            n += i(g, "itemId") == 10 ? i(g, "quantity") : 0;
        }
        return n;
    }

    @Test
    public void j17StrongholdFallsAfterFiveHits() throws Exception {
        Object p = player();
        set(p, "posX", 1020 << 8);
        Thread.sleep(300);
        short taken = ((short[]) GameHarness.get("unnamed.EventManager", "variables"))[9];
        GameHarness.press(GameHarness.FIRE);
        assertEquals(taken, ((short[]) GameHarness.get("unnamed.EventManager", "variables"))[9]);
        for (int n = 0; n < 8; n++) {
            GameHarness.press(GameHarness.FIRE);
            Thread.sleep(100);
        }
        assertEquals(taken + 1, ((short[]) GameHarness.get("unnamed.EventManager", "variables"))[9]);
        Thread.sleep(1000);
        assertTrue("the battle (and the shaking) ends", !(Boolean) GameHarness.get("unnamed.MonsterUnit", "battleActive"));
        assertEquals("the stronghold is gone", -1, ((short[]) GameHarness.get("game.GameState", "actorSlots"))[7]);
    }

    @Test
    public void j19TeleporterTakesThePlayerToLevel4() throws Exception {
        // arriving on level 4 (what the level-3 exit does) earns the first destination; then back to level 0
        assertEquals(0, ((Number) GameHarness.get("unnamed.MonsterUnit", "menuCount")).intValue());
        call("game.GameState", "changeLevel", 4, 64, 160, 0, false);
        assertTrue(GameHarness.waitScene(3, 0, 2000));
        assertTrue(GameHarness.waitScene(GAME, 0, 10000));
        assertEquals(1, ((Number) GameHarness.get("unnamed.MonsterUnit", "menuCount")).intValue());
        call("game.GameState", "changeLevel", 0, 1500, 160, 0, false);
        assertTrue(GameHarness.waitScene(3, 0, 2000));
        assertTrue(GameHarness.waitScene(GAME, 0, 10000));
        Object p = player();
        set(p, "posX", 1500 << 8);
        Thread.sleep(300);
        Object teleporter = actor(11);
        GameHarness.press(GameHarness.FIRE);
        assertEquals(1, i(teleporter, "stage"));
        GameHarness.press(GameHarness.FIRE);
        assertTrue(GameHarness.waitScene(3, 0, 2000));
        assertTrue(GameHarness.waitScene(GAME, 0, 10000));
        assertEquals(4, ((Integer) GameHarness.get("game.GameState", "currentLevel")).intValue());
    }

    @Test
    public void j20TeleporterOnLevel7OffersBothDestinations() throws Exception {
        // on to level 7 as the exits go earns the second destination; level 7's teleporter (section 3) goes back to level 4
        Thread.sleep(500);   // the first frame on level 4 ends the travel (exitRequested)
        call("game.GameState", "changeLevel", 7, 64, 352, 0, false);
        assertTrue(GameHarness.waitScene(3, 0, 2000));
        assertTrue(GameHarness.waitScene(GAME, 0, 10000));
        assertEquals(2, ((Number) GameHarness.get("unnamed.MonsterUnit", "menuCount")).intValue());
        Object teleporter = actor(3);
        set(player(), "posX", i(teleporter, "posX"));
        Thread.sleep(300);
        GameHarness.press(GameHarness.FIRE);
        assertEquals(1, i(teleporter, "stage"));
        assertEquals(1, ((Number) GameHarness.get("unnamed.MonsterUnit", "menuCursor")).intValue());
        GameHarness.press(GameHarness.UP);
        GameHarness.press(GameHarness.FIRE);
        assertTrue(GameHarness.waitScene(3, 0, 2000));
        assertTrue(GameHarness.waitScene(GAME, 0, 10000));
        assertEquals(4, ((Integer) GameHarness.get("game.GameState", "currentLevel")).intValue());
    }

    @Test
    public void j21DeathShowsGameOverThenMainMenu() throws Exception {
        Thread.sleep(500);
        Object p = player();
        // a monster's blow, as MonsterUnit deals it
        p.getClass().getMethod("tryAttack", int.class).invoke(p, 30000);
        assertTrue(GameHarness.waitScene(23, 0, 5000));
        assertTrue(GameHarness.waitScene(2, GameHarness.FIRE, 5000));
    }

    // ---------------------------------------------------------------- reflection on the game's objects

    /** Starts the game and picks New game on the main menu; returns the player on level 0. */
    static Object newGame() throws Exception {
        GameHarness.start();
        assertTrue(GameHarness.waitScene(2, GameHarness.SOFT_RIGHT, 30000));
        assertTrue(GameHarness.waitScene(27, GameHarness.FIRE, 10000));
        assertTrue(GameHarness.story());
        assertTrue(GameHarness.waitScene(GAME, 0, 20000));
        Thread.sleep(500);
        return player();
    }

    static Object player() throws Exception {
        return GameHarness.get("game.GameState", "player");
    }

    static int i(Object o, String name) throws Exception {
        return GameHarness.member(o, name).getInt(o);
    }

    static void set(Object o, String name, int v) throws Exception {
        GameHarness.member(o, name).setInt(o, v);
    }

    static short stat(Object o, int n) throws Exception {
        return ((short[]) GameHarness.member(o, "stats").get(o))[n];
    }

    /** The live actor of the level section (waits up to 2 s for it to come in). */
    static Object actor(int section) throws Exception {
        for (int n = 0; n < 20; n++, Thread.sleep(100)) {
            short slot = ((short[]) GameHarness.get("game.GameState", "actorSlots"))[section];
            if (slot >= 0) {
                return Array.get(GameHarness.get("game.GameState", "actors"), slot);
            }
        }
        return null;
    }

    /** A live actor spawned outside the sections (kind < 0) of the cg.i entry. */
    static Object dropped(int type) throws Exception {
        Object actors = GameHarness.get("game.GameState", "actors");
        for (int n = 0; n < Array.getLength(actors); n++) {
            Object a = Array.get(actors, n);
            if (a != null && i(a, "kind") < 0 && i(a, "typeId") == type && i(a, "posX") != 0) {
                return a;
            }
        }
        return null;
    }

    static Object call(String cls, String name, Object... args) throws Exception {
        for (Method m : org.microemu.MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass(cls).getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    static void hold(int key, int ms) throws Exception {
        GameHarness.display.keyPressed(key);
        Thread.sleep(ms);
        GameHarness.display.keyReleased(key);
        Thread.sleep(100);
    }
}

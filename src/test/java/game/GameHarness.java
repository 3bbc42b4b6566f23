package game;

import java.lang.reflect.Field;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * Starts the real game.GameMIDlet in MicroEmulator's headless host, in this JVM, and presses its keys. The host loads
 * the game from target/classes with its own class loader (which also serves /res), so the game's state is read
 * through that loader.
 */
public final class GameHarness {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static DisplayAccess display;

    private GameHarness() {
    }

    /** One game per JVM (surefire forks one JVM per test class). */
    static synchronized void start() throws Exception {
        if (display != null) {
            return;
        }
        Thread host = new Thread(() -> org.microemu.app.Headless.main(new String[] {"--rms", "memory",
                "--device", "org/microemu/device/large/device.xml", "--appclasspath", System.getProperty("game.classes", "target/classes"), "game.GameMIDlet"}), "host");
        host.setDaemon(true);
        host.start();
        for (int i = 0; i < 200 && display == null; i++) {
            Thread.sleep(50);
            MIDletAccess access = MIDletBridge.getMIDletAccess();
            if (access != null && access.getDisplayAccess() != null && access.getDisplayAccess().getCurrent() != null) {
                display = access.getDisplayAccess();
            }
        }
        if (display == null) {
            throw new IllegalStateException("the game shows nothing");
        }
    }

    static void press(int key) throws InterruptedException {
        display.keyPressed(key);
        Thread.sleep(120);
        display.keyReleased(key);
        Thread.sleep(150);
    }

    /** Waits until the game is in the scene, pressing the key (0: none) every half second meanwhile. */
    static boolean waitScene(int scene, int key, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (scene() != scene && System.currentTimeMillis() < end) {
            if (key != 0) {
                press(key);
            }
            Thread.sleep(200);
        }
        return scene() == scene;
    }

    /** The splash screen's state: 1 while it asks for sound. */
    static int splash() throws Exception {
        return ((Integer) get("unnamed.SplashScreen", "state")).intValue();
    }

    /** New Game shows the opening story (scene 27); the right soft key pages it to its end, the loading. */
    static boolean story() throws Exception {
        boolean shown = waitScene(27, 0, 5000);
        for (int k = 0; k < 20 && scene() == 27; k++) {
            press(SOFT_RIGHT);
        }
        return shown && scene() != 27;
    }

    /** The phone screen as the host paints it now. */
    static java.awt.image.BufferedImage shot() {
        java.awt.image.BufferedImage shot = new java.awt.image.BufferedImage(240, 320, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ((org.microemu.device.j2se.J2SEDeviceDisplay) org.microemu.device.DeviceFactory.getDevice().getDeviceDisplay())
                .paintDisplayable(shot.createGraphics(), 0, 0, 240, 320);
        return shot;
    }

    static int scene() throws Exception {
        return ((Integer) get("game.GameState", "sceneId")).intValue();
    }

    /** A static field of the game's class (private ones too). */
    static Object get(String cls, String name) throws Exception {
        return field(cls, name).get(null);
    }

    static void set(String cls, String name, Object value) throws Exception {
        field(cls, name).set(null, value);
    }

    static Field field(String cls, String name) throws Exception {
        Field f = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** A field of a game object, found in its class or a superclass (private ones too). */
    static Field member(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }
}

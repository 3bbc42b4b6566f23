package game;

import static game.GameHarness.*;
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;
import org.junit.Test;

/**
 * With business flag 0 in ac.i (a copy of the game's classes) the finished splash asks the game's own sound question.
 * The copy's dg.i also has three entries, two linking the first: the item tables after them load all the same.
 */
public class SoundPromptTest {
    @Test
    public void flag0SplashAsksForSoundThenMainMenu() throws Exception {
        Path from = Paths.get(System.getProperty("game.classes", "target/classes"));
        Path to = from.resolveSibling("classes-flag0");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path t = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) {
                    Files.createDirectories(t);
                } else {
                    Files.copy(f, t, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        Files.write(to.resolve("res/ac.i"), "\ufeff[BUSINESSFLAG]\r\n0\r\n".getBytes("UTF-8"));
        byte[] dg = Files.readAllBytes(from.resolve("res/dg.i"));
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        out.write(dg, 0, 34); // up to the entry count
        out.write(3);
        for (int link : new int[] {-1, 0, 0}) {
            out.write(new byte[10]); // three empty names, data 0 and 1
            out.write(new byte[] {(byte) (link >> 8), (byte) link}); // data 2: the linked entry
            out.write(new byte[21]); // data 3 to 11, three empty lists
        }
        out.write(dg, 35, dg.length - 35);
        Files.write(to.resolve("res/dg.i"), out.toByteArray());
        System.setProperty("game.classes", to.toString());
        start();
        assertTrue(waitScene(22, 0, 30000));
        press(FIRE); // yes
        assertEquals(2, scene());
        assertTrue((Boolean) get("unnamed.MusicPlayer", "enabled"));
        assertNotNull(get("unnamed.GameDataLoader", "pairListB")); // the shop's stock, read after the entries
    }
}

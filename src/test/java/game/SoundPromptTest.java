package game;

import static game.GameHarness.*;
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;
import org.junit.Test;

/** With business flag 0 in ac.i (a copy of the game's classes) the finished splash asks the game's own sound question. */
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
        System.setProperty("game.classes", to.toString());
        start();
        assertTrue(waitScene(22, 0, 30000));
        press(FIRE); // yes
        assertEquals(2, scene());
        assertTrue((Boolean) get("unnamed.MusicPlayer", "enabled"));
    }
}

/*
 * Plays looping background tracks bundled under /res through the MIDP media API, keeping the
 * current Player in a static field. playTrack closes the previous player, then creates, realizes
 * and prefetches a new one from the track table, with the MIME type chosen by file suffix. It
 * records the index in currentTrack, clears nextTrack and starts an endless loop. stopMusic only
 * pauses a started player. Each new player gets a PlayerStateListener, which reads currentTrack
 * and shouldRestartTrack when playback stops.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import game.GameState;

public final class MusicPlayer {
    public static boolean enabled = false;
    /**
     * Indexed by playTrack's first argument; trackCount bounds that index, so valid indices run 0
     * to 7.
     */
    private static final String[] trackNames = new String[]{"mid1.mid", "mid2.mid", "1.mid", "2.mid", "3.mid", "last_boss.mid", "gameover.mid", "endgame.mid"};
    private static final int trackCount = trackNames.length;
    private static Player player;
    public static int currentTrack;
    public static int nextTrack;
    private static final String[][] mimeTypes = new String[][]{{"mid", "audio/midi"}, {"amr", "audio/amr"}, {"wav", "audio/x-wav"}, {"aac", "audio/3gp"}};

    public MusicPlayer() {
        currentTrack = -1;
    }

    /**
     * Scans the pairs from the end and returns the type of the first suffix the name ends with:
     * "mid1.mid" gives "audio/midi". A name with no listed suffix gives null, and that null is
     * passed to createPlayer.
     */
    private static String getMimeType(String string) {
        int n = mimeTypes.length;
        while (--n >= 0) {
            if (!string.endsWith(mimeTypes[n][0])) continue;
            return mimeTypes[n][1];
        }
        return null;
    }

    public static void playBackgroundMusic() {
        // Track 0 plays when GameState.musicIndex is negative, track 1 otherwise.
        if (GameState.musicIndex < 0) {
            MusicPlayer.playTrack(0, -1);
            return;
        }
        MusicPlayer.playTrack(1, -1);
    }

    public static void playTitleMusic(int n) {
        MusicPlayer.playTrack(0, -1);
    }

    private static void playTrack(int n, int n2) {
        // An out-of-range index returns without touching the current player.
        if (n < 0 || n > trackCount - 1) {
            return;
        }
        try {
            if (player != null) {
                // Closing first releases the old player's resources before the new stream is
                // opened.
                player.close();
            }
            String string = trackNames[n];
            // Resources are looked up by absolute path, so index 5 loads /res/last_boss.mid.
            InputStream inputStream = "".getClass().getResourceAsStream(new StringBuffer().append("/res/").append(string).toString());
            Player player = Manager.createPlayer(inputStream, MusicPlayer.getMimeType(string));
            player.realize();
            player.prefetch();
            // The field is set only after realize and prefetch succeed. If any step throws, the
            // catch prints the trace and the field keeps the previous player, which was already
            // closed above.
            MusicPlayer.player = player;
            currentTrack = n;
            nextTrack = -1;
            player.addPlayerListener(new PlayerStateListener());
            // A loop count of -1 repeats the track until it is stopped or closed.
            player.setLoopCount(-1);
            player.start();
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    public static void stopMusic() {
        try {
            // Only a STARTED player is stopped; it stays open and prefetched, so nothing is
            // released here.
            if (player != null && player.getState() == Player.STARTED) {
                player.stop();
            }
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    static boolean shouldRestartTrack(int n) {
        return false;
    }
}

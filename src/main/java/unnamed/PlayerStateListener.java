/*
 * Handles MusicPlayer's player events: on STOPPED, when MusicPlayer.shouldRestartTrack accepts the
 * current track, it sets currentTrack and nextTrack to -1.
 */
package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

final class PlayerStateListener
implements PlayerListener {
    public final void playerUpdate(Player player, String event, Object eventData) {
        if (event.equals(PlayerListener.STOPPED) && MusicPlayer.shouldRestartTrack(MusicPlayer.currentTrack)) {
            MusicPlayer.nextTrack = MusicPlayer.currentTrack = -1;
        }
    }
}

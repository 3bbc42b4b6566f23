package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

final class PlayerStateListener
implements PlayerListener {
    public final void playerUpdate(Player player, String string, Object object) {
        if (string.equals("stopped") && MusicPlayer.shouldRestartTrack(MusicPlayer.currentTrack)) {
            MusicPlayer.nextTrack = MusicPlayer.currentTrack = -1;
        }
    }
}

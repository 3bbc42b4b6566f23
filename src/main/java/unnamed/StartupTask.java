package unnamed;

/** Start-up step that sets up the music player with no track playing. */
public final class StartupTask {
   public StartupTask() {
      new MusicPlayer();
   }
}

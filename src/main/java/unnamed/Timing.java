package unnamed;

/** Frame timing: the game steps once per fixed 50 ms frame. */
final class Timing {
   /** Frames per game step, the unit frame counts such as the jump hold are measured in. */
   static int framesPerStep() {
      return 1;
   }
}

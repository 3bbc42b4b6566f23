package game;

/**
 * Scene 24, where TextBank.onFeeResult puts the player after a fee attempt. The canvas draws
 * nothing of its own there; confirm, back or fire returns to the scene the attempt came from.
 */
final class TextInput {
   TextInput() {
      // The fee texts and the stored fee records this scene reports on.
      new TextBank();
   }

   static void handleKey(int keyCode) {
      if (keyCode == 5 || keyCode == 6 || keyCode == 7) {
         GameState.setScene(GameState.prevSceneId);
      }
   }
}

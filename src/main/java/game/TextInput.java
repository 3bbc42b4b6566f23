package game;

/**
 * Scene 24, where TextBank.onFeeResult puts the player after a fee attempt (TextBank.paint
 * shows it); confirm, back or fire returns to the scene the attempt came from.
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

package game;

import javax.microedition.lcdui.Graphics;

/** An element of the HUD hint queue that drawHud draws each frame. */
interface HintPopup {
   /** Draws one frame; true once the popup has finished and can leave the queue. */
   boolean draw(Graphics g);

   /** False while this popup hides every popup after it in the queue. */
   boolean allowsNext();
}

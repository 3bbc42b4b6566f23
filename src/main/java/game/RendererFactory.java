package game;

import unnamed.Renderer;

/** Gives GameState the renderer SpriteFrames draws through. */
final class RendererFactory {
   static Renderer getInstance() {
      return new Renderer();
   }
}

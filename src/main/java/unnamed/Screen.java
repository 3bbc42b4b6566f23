/*
 * Draws a tile-map level into a 240x320 view through a 256x352 back buffer that wraps around in
 * both directions, so scrolling only repaints the tile columns and rows that newly come into view.
 * updateViewport compares the new tile range with the cached one and has redrawTiles paint the
 * gaps. render then copies the visible window out of the buffer in clipped pieces, adds an
 * optional tiled overlay image and, in scaled mode, draws state-layer tiles straight onto the
 * screen. Scaled mode is set by loadLayer, and it makes the buffer scroll slower than the tiles
 * drawn over it. drawBackground separately animates six bands of images that scroll left.
 * createBuffer must run before any drawing, and the constructor sets the shared map.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Screen {
  /**
   * The field is static and the constructor overwrites it, so the last Screen constructed decides
   * which map every method reads.
   */
  public static TileMap map;
  /**
   * Set only by createBuffer to 256x352, which holds 16 columns and 22 rows of 16-pixel tiles: one
   * column and two rows more than the 15x20 tiles of the 240x320 view.
   */
  public static int bufferWidth;
  public static int bufferHeight;
  private static Image bufferImage;
  private static Graphics bufferGraphics;
  /**
   * These hold the inclusive tile range that is currently painted in the buffer, which lets
   * updateViewport repaint only the difference.
   */
  private static int cachedLeft;
  private static int cachedRight;
  private static int cachedTop;
  private static int cachedBottom;
  public static boolean drawingEnabled;
  /**
   * True only after loadLayer ran with settings flag 2 or 4. Camera coordinates are then squeezed
   * into level space, and the state layer is drawn directly instead of into the buffer.
   */
  private static boolean scaled;
  private static int levelWidth;
  private static int levelHeight;
  /**
   * Width/height pairs that loadLayer reads at n*2 and n*2+1, and that take the place of the map
   * size in the scaling ratio.
   */
  private static short[] levelSizes = {0x2D0, 320, 0x2D0, 320, 0x2D0, 320, 0x2D0, 320, 0x2D0, 320, 0x2D0, 320, 0x2D0, 320, 0x2D0, 320, 0x2D0, 320, 0x2D0, 320, 0x2D0, 320, 0x2D0, 320, 0x2D0, 320, 0x2D0, 320, 0x2D0, 320, 0x2D0, 320, 0x2D0, 320, 0x2D0, 320, 0x2D0, 320, 0x2D0, 320, 0x2D0, 320, 0x2D0, 320, 0x2D0, 320, 0x2D0, 320, 0x2D0, 320};
  /**
   * Per-level y for the bottom edge of layerImage; render subtracts the camera offset from it.
   */
  private static short[] layerOffsets = {0xB7, 0x11B, 0xB7, 183, 200, 200, 200, 200, 200, 200, 200, 200, 200, 200, 200, 200, 200, 200, 288, 288, 288, 288, 288, 288, 200, 200, 200, 200};
  /**
   * Maps a level index to an overlay image name. A name ending in "null" means no overlay, and the
   * 24 entries bound the n passed to loadLayer.
   */
  private static String[] layerNames = {"midlayer2", "midlayer2", "midlayer2", "midlayer2", "midlayer2", "midlayer2", "midlayer2", "midlayer3", "midlayer3", "midlayer3", "midlayer2", "midlayer2", "midlayer2", "midlayer3", "midlayer2", "midlayer2", "midlayer2", "midlayer2", "midlayer1", "midlayer1", "midlayer1", "midlayer1", "midlayer1", "midlayer1"};
  public static Image layerImage;
  private static int frameCounter;
  private static short layerY;
  /**
   * The x at which the tiling of layerImage starts; render lays copies to the right of it and to
   * the left of it.
   */
  public static int scrollOffset;
  public static boolean layersLoaded = false;
  /**
   * Ten strips, "midlay0" to "midlay9", loaded once by drawBackground while layersLoaded is false.
   */
  private static Image[] layers = new Image[10];
  /**
   * Pixels per frame that each of the six bands in drawBackground moves left.
   */
  private static int[] layerSpeeds = {1, 2, 3, 4, 5, 6};
  private static int layerOffsetX = 0;
  private static int layerOffsetY = 0;
  /**
   * Extra x shift for the band that uses layers[4]. It is -100 only during the first pass.
   */
  private static int layerShift = 0;
  private static int layer0Scroll;
  private static int layer1Scroll;
  private static int layer2Scroll;
  private static int layer3Scroll;
  private static int layer4Scroll;
  private static int layer5Scroll;
  /**
   * redrawTiles compares the per-cell layer index against these: 1 selects stateLayer and 2
   * selects getTile.
   */
  private static byte layerTypeBase = 0;
  private static byte layerTypeOverlay = 1;
  private static byte layerTypeDynamic = 2;
  /**
   * While true, render copies the back buffer. When false, it calls drawTiles for every frame
   * instead.
   */
  private static boolean tiledDraw = true;

  /**
   * Assigns the shared static map, so it replaces the map for all instances.
   */
  public Screen(final TileMap tileMap) {
    this.map = tileMap;
  }

  /**
   * Without flag 2 or 4 the overlay is dropped and scaling is turned off. Otherwise n selects the
   * level size, the overlay image and its y from the tables above.
   */
  public static void loadLayer(final int n) {
    if (!game.GameState.hasFeature((byte)2) && !game.GameState.hasFeature((byte)4)) {
      scaled = false;
      layerImage = null;
      return;
    }
    scaled = true;
    // For example, n = 3 reads levelSizes[6] as the width and levelSizes[7] as the height.
    levelWidth = levelSizes[n * 2];
    levelHeight = levelSizes[n * 2 + 1];
    final int n2 = n;
    if (!layerNames[n2].endsWith("null")) {
      layerImage = game.GameUtil.loadImage(layerNames[n2]);
    }
    else {
      layerImage = null;
    }
    layerY = layerOffsets[n];
  }

  public static void clearLayers() {
    for (int i = layers.length - 1; i >= 0; --i) {
      if (layers[i] != null) {
        layers[i] = null;
      }
    }
  }

  /**
   * Anchor 36 is BOTTOM|LEFT, so the y values 320, 100 and 170 give each band's bottom edge.
   * Scroll counters only decrease, and each band resets once one full period has passed.
   */
  public static void drawBackground(final Graphics graphics) {
    if (!layersLoaded) {
      for (int i = 0; i < layers.length; ++i) {
        layers[i] = game.GameUtil.loadImage("fly", new StringBuffer().append("midlay").append(i).toString());
      }
      layersLoaded = true;
    }
    // Two copies are drawn side by side. Resetting after one full width puts the second copy
    // exactly where the first began, so there is no visible jump.
    layer0Scroll -= layerSpeeds[0];
    graphics.drawImage(layers[0], layer0Scroll, 320, 36);
    graphics.drawImage(layers[0], layer0Scroll + layers[0].getWidth(), 320, 36);
    if (layer0Scroll <= -layers[0].getWidth()) {
      layer0Scroll = 0;
    }
    // This band enters at x 240, the right screen edge, and restarts only once it has fully left
    // on the left side.
    layer1Scroll -= layerSpeeds[1];
    if (layers[1] != null) {
      graphics.drawImage(layers[1], layer1Scroll + 240, 100, 36);
    }
    if (layers[1] != null && layer1Scroll + 240 + layers[1].getWidth() < 0) {
      layer1Scroll = 0;
    }
    // Layers 2 and 3 alternate with 60-pixel gaps. The period w2+w3+120 is the distance to the
    // second copy of layer 2, so the reset is seamless.
    layer2Scroll -= layerSpeeds[2];
    if (layers[2] != null) {
      graphics.drawImage(layers[2], layer2Scroll, 320, 36);
    }
    if (layers[3] != null) {
      graphics.drawImage(layers[3], layer2Scroll + layers[2].getWidth() + 60, 320, 36);
    }
    if (layers[2] != null) {
      graphics.drawImage(layers[2], layer2Scroll + layers[2].getWidth() + 120 + layers[3].getWidth(), 320, 36);
    }
    if (layers[3] != null) {
      graphics.drawImage(layers[3], layer2Scroll + 2 * layers[2].getWidth() + 180 + layers[3].getWidth(), 320, 36);
    }
    if (layers[2] != null && layers[3] != null && layer2Scroll <= -(layers[2].getWidth() + layers[3].getWidth() + 120)) {
      layer2Scroll = 0;
    }
    // Because the reset below sets -1, layer3Scroll is 0 only on the very first frame. For
    // example, the first frame draws at 240 - 4 - 100 = 136.
    if (layer3Scroll == 0) {
      layerShift = -100;
    }
    layer3Scroll -= layerSpeeds[3];
    if (layers[4] != null) {
      graphics.drawImage(layers[4], layer3Scroll + 240 + layerShift, 170, 36);
    }
    if (layers[4] != null && layer3Scroll + 240 + layerShift + layers[4].getWidth() < 0) {
      layer3Scroll = -1;
      layerShift = 0;
    }
    // Layers 5 and 6 alternate with 40-pixel gaps, with a period of w5+w6+80.
    layer4Scroll -= layerSpeeds[4];
    if (layers[5] != null) {
      graphics.drawImage(layers[5], layer4Scroll, 320, 36);
    }
    if (layers[6] != null) {
      graphics.drawImage(layers[6], layer4Scroll + layers[5].getWidth() + 40, 320, 36);
    }
    if (layers[5] != null) {
      graphics.drawImage(layers[5], layer4Scroll + layers[5].getWidth() + 80 + layers[6].getWidth(), 320, 36);
    }
    if (layers[6] != null) {
      graphics.drawImage(layers[6], layer4Scroll + 2 * layers[5].getWidth() + 120 + layers[6].getWidth(), 320, 36);
    }
    if (layers[6] != null && layers[5] != null && layer4Scroll <= -(layers[5].getWidth() + layers[6].getWidth() + 80)) {
      layer4Scroll = 0;
    }
    // Layers 7, 8 and 9 cycle with 25-pixel gaps, with a period of w7+w8+w9+75.
    layer5Scroll -= layerSpeeds[5];
    if (layers[7] != null) {
      graphics.drawImage(layers[7], layer5Scroll, 320, 36);
    }
    if (layers[8] != null) {
      graphics.drawImage(layers[8], layer5Scroll + layers[7].getWidth() + 25, 320, 36);
    }
    if (layers[9] != null) {
      graphics.drawImage(layers[9], layer5Scroll + layers[7].getWidth() + layers[8].getWidth() + 50, 320, 36);
    }
    if (layers[7] != null) {
      graphics.drawImage(layers[7], layer5Scroll + layers[7].getWidth() + layers[8].getWidth() + layers[9].getWidth() + 75, 320, 36);
    }
    if (layers[8] != null) {
      graphics.drawImage(layers[8], layer5Scroll + 2 * layers[7].getWidth() + layers[8].getWidth() + layers[9].getWidth() + 100, 320, 36);
    }
    if (layers[9] != null) {
      graphics.drawImage(layers[9], layer5Scroll + 2 * layers[7].getWidth() + 2 * layers[8].getWidth() + layers[9].getWidth() + 125, 320, 36);
    }
    if (layers[7] != null && layers[8] != null && layers[9] != null && layer5Scroll <= -(layers[7].getWidth() + layers[8].getWidth() + layers[9].getWidth() + 75)) {
      layer5Scroll = 0;
    }
  }

  public static void createBuffer() {
    // This must run before updateViewport and render: they draw into this image and use its size
    // as a modulus, which is 0 until this call.
    Screen.bufferImage = Image.createImage(Screen.bufferWidth = 256, Screen.bufferHeight = 352);
    Screen.bufferGraphics = Screen.bufferImage.getGraphics();
  }

  /**
   * When b is true the whole range is repainted. Otherwise only the columns or rows that entered
   * the view are painted, and the cached range is updated to match.
   */
  public final void updateViewport(int scaledX, int scaledY, boolean b) {
    if (scaled) {
      // Maps camera range 0..pixelWidth-240 onto 0..levelWidth-240. For example, with level 720,
      // map 1200 and x 480: 480*480/960 = 240.
      scaledX = scaledX * (levelWidth - 240) / (this.map.pixelWidth - 240);
      scaledY = scaledY * (levelHeight - 320) / (this.map.pixelHeight - 320);
    }
    int n5 = 0;
    final int left = scaledX / 16;
    // The range covers 16 columns and 22 rows inclusive (top..top+21), which matches the buffer
    // exactly.
    final int right = left + 15;
    int n6 = 0;
    final int top = scaledY / 16;
    final int bottom = top + 20 + 1;
    // A full repaint that also sets the cache, so the comparisons below then find nothing to do.
    if (b) {
      this.redrawTiles(left, top, right, bottom);
      Screen.cachedLeft = left;
      Screen.cachedTop = top;
      Screen.cachedRight = right;
      Screen.cachedBottom = bottom;
    }
    // If the cache is 3..18 and the new range is 4..19, only column 19 is painted. A move left to
    // 2..17 paints only column 2.
    if (Screen.cachedLeft != left || Screen.cachedRight != right) {
      if (Screen.cachedLeft < left) {
        n5 = Screen.cachedRight + 1;
        n6 = right;
      }
      else {
        n5 = left;
        n6 = Screen.cachedLeft - 1;
      }
      this.redrawTiles(n5, top, n6, bottom);
      Screen.cachedLeft = left;
      Screen.cachedRight = right;
    }
    // This step runs after the horizontal update, so it uses the new left/right and paints the new
    // rows across the full width.
    if (Screen.cachedTop != top || Screen.cachedBottom != bottom) {
      if (Screen.cachedTop < top) {
        n5 = Screen.cachedBottom + 1;
        n6 = bottom;
      }
      else {
        n5 = top;
        n6 = Screen.cachedTop - 1;
      }
      this.redrawTiles(left, n5, right, n6);
      Screen.cachedTop = top;
      Screen.cachedBottom = bottom;
    }
  }

  // Repaints a range of tiles into the back buffer, which wraps around in both directions.
  private void redrawTiles(int n, int i, int min, int j) {
    int n2 = 0;
    // Clamping keeps the loops inside the map, so ranges that hang over an edge just paint fewer
    // cells.
    if (n < 0) {
      n = 0;
    }
    if (i < 0) {
      i = 0;
    }
    if (min >= this.map.columns) {
      min = this.map.columns - 1;
    }
    if (j >= this.map.rows) {
      j = this.map.rows - 1;
    }
    // Tile row i lands at (i*16) mod 352 in the buffer. For example, row 23 gives 368 % 352 = 16.
    int n3 = (i << 4) % Screen.bufferHeight;
    for (int k = i; k <= j; ++k) {
      int n4 = (n << 4) % Screen.bufferWidth;
      for (int l = n; l <= min; ++l) {
        // map.scale is used as the number of layers looked up per cell.
        for (int n5 = 0; n5 < this.map.scale; ++n5) {
          final int n6 = this.map.columns * k + l;
          if (n5 == Screen.layerTypeBase) {
            n2 = this.map.typeLayer[n6];
            // Values below -1 are read as unsigned (-2 becomes 254), so -1 stays the only empty
            // marker.
            if (n2 < -1) {
              n2 &= 0xFF;
            }
          }
          else if (n5 == Screen.layerTypeOverlay) {
            n2 = this.map.stateLayer[n6];
            if (n2 < -1) {
              n2 &= 0xFF;
            }
          }
          else if (n5 == Screen.layerTypeDynamic) {
            n2 = this.map.getTile(l, k);
          }
          if (n2 >= 0) {
            if (n5 == Screen.layerTypeBase) {
              // This is a two-step lookup. The firstBlobB pair gives an index and the byte passed
              // as draw's last argument. Index*2 into firstBlobA then gives the entity slot and
              // its frame.
              final int n7 = this.map.firstBlobB[n2 << 1] & 0xFF;
              final byte b = this.map.firstBlobB[(n2 << 1) + 1];
              int n8 = n7 << 1;
              final byte b2 = this.map.firstBlobA[n8++];
              final int n9 = this.map.firstBlobA[n8] & 0xFF;
              TileMap.entities[b2].draw(Screen.bufferGraphics, n9, n4, n3, 20, b);
            }
            else if (n5 == Screen.layerTypeOverlay && !Screen.scaled) {
              final int n10 = this.map.secondBlobB[n2 << 1] & 0xFF;
              final byte b3 = this.map.secondBlobB[(n2 << 1) + 1];
              int n11 = n10 << 1;
              final byte b4 = this.map.secondBlobA[n11++];
              final int n12 = this.map.secondBlobA[n11] & 0xFF;
              TileMap.entities[b4].draw(Screen.bufferGraphics, n12, n4, n3, 20, b3);
            }
          }
          else if (n5 == Screen.layerTypeBase) {
            Screen.bufferGraphics.setColor(0);
            Screen.bufferGraphics.setClip(n4, n3, 16, 16);
            Screen.bufferGraphics.fillRect(n4, n3, 16, 16);
          }
        }
        n4 += 16;
        // Wrapping the x keeps writes inside the buffer. For example, column 17 lands at 272 - 256
        // = 16.
        if (n4 >= Screen.bufferWidth) {
          n4 -= Screen.bufferWidth;
        }
      }
      n3 += 16;
      if (n3 >= Screen.bufferHeight) {
        n3 -= Screen.bufferHeight;
      }
    }
  }

  // Copies the wrapping back buffer to the screen in up to four pieces.
  public final void render(final Graphics graphics, final int x, int y) {
    // beforeScaleLeft and afterScaleRight are the buffer x values of the view's left and right
    // edges. afterScaleTop and beforeScaleLeftTop are its top and bottom.
    int beforeScaleLeftTop = 0;
    // The unscaled y is kept because y is replaced by its scaled value, while the tiles drawn
    // directly follow the true camera.
    final int unscaledY = y;
    int beforeScaleLeft;
    int afterScaleRight;
    if (scaled) {
      final int scaledX = x * (levelWidth - 240) / (this.map.pixelWidth - 240);
      y = y * (levelHeight - 320) / (this.map.pixelHeight - 320);
      beforeScaleLeft = scaledX % bufferWidth;
      afterScaleRight = (scaledX + 240) % bufferWidth;
    }
    else {
      beforeScaleLeft = x % bufferWidth;
      afterScaleRight = (x + 240) % bufferWidth;
    }
    int afterScaleTop;
    if (scaled) {
      // At the bottom limit the top is pinned and the bottom stays 0, so the split branches below
      // run with a zero-height second piece.
      if (y >= levelHeight - 320) {
        afterScaleTop = levelHeight - 320;
      }
      else {
        afterScaleTop = y;
        beforeScaleLeftTop = (y + 320) % bufferHeight;
      }
    }
    else {
      afterScaleTop = y % bufferHeight;
      beforeScaleLeftTop = (y + 320) % bufferHeight;
    }
    if (drawingEnabled && !tiledDraw) {
      final short n7 = (short)(unscaledY / 16);
      final short n8 = (short)(x / 16);
      final byte b = (byte)(unscaledY % 16);
      final byte b2 = (byte)(x % 16);
      drawTiles(graphics, n8, n7, b2, b);
    }
    else if (drawingEnabled) {
      // With x = 0, left is 0 and right is 240, so there is no horizontal wrap. With x = 100, left
      // is 100 and right is 84: a 156-wide piece from buffer x 100, then 84 wide from buffer x 0
      // placed at screen x 156.
      if (afterScaleRight > beforeScaleLeft) {
        // Vertically, with y = 100, top is 100 and bottom is 68: a 252-tall piece from buffer y
        // 100, then 68 tall from buffer y 0 placed at screen y 252.
        if (beforeScaleLeftTop > afterScaleTop) {
          drawBufferRegion(graphics, beforeScaleLeft, afterScaleTop, 240, 320, 0, 0);
        }
        else {
          drawBufferRegion(graphics, beforeScaleLeft, afterScaleTop, 240, 320 - beforeScaleLeftTop, 0, 0);
          drawBufferRegion(graphics, beforeScaleLeft, 0, 240, beforeScaleLeftTop, 0, 320 - beforeScaleLeftTop);
        }
      }
      else if (beforeScaleLeftTop > afterScaleTop) {
        drawBufferRegion(graphics, beforeScaleLeft, afterScaleTop, 240 - afterScaleRight, 320, 0, 0);
        drawBufferRegion(graphics, 0, afterScaleTop, afterScaleRight, 320, 240 - afterScaleRight, 0);
      }
      else {
        drawBufferRegion(graphics, beforeScaleLeft, afterScaleTop, 240 - afterScaleRight, 320 - beforeScaleLeftTop, 0, 0);
        drawBufferRegion(graphics, beforeScaleLeft, 0, 240 - afterScaleRight, beforeScaleLeftTop, 0, 320 - beforeScaleLeftTop);
        drawBufferRegion(graphics, 0, afterScaleTop, afterScaleRight, 320 - beforeScaleLeftTop, 240 - afterScaleRight, 0);
        drawBufferRegion(graphics, 0, 0, afterScaleRight, beforeScaleLeftTop, 240 - afterScaleRight, 320 - beforeScaleLeftTop);
      }
    }
    if (layerImage != null) {
      final Graphics graphics2 = graphics;
      if ((game.GameState.hasFeature((byte)2) || game.GameState.hasFeature((byte)4)) && drawingEnabled) {
        graphics2.setClip(0, 0, 240, 320);
        int cameraOffset;
        // Flag 4 pins the overlay vertically, ignoring Camera.scrollY.
        if (game.GameState.hasFeature((byte)4)) {
          cameraOffset = 0;
        }
        else {
          cameraOffset = Camera.scrollY;
        }
        if (layerImage != null) {
          // With anchor 36 (BOTTOM|LEFT), copies step right from scrollOffset. With anchor 40
          // (BOTTOM|RIGHT), copies end at scrollOffset and step left. For example, width 100 and
          // scrollOffset 30 give copies spanning -70..330.
          for (int n11 = 0 + scrollOffset; n11 <= 240; n11 += layerImage.getWidth()) {
            graphics2.drawImage(layerImage, n11, layerY - cameraOffset, 36);
          }
          for (int n12 = 0 + scrollOffset; n12 >= 0; n12 -= layerImage.getWidth()) {
            graphics2.drawImage(layerImage, n12, layerY - cameraOffset, 40);
          }
          // Counts 1 to 20, and the 21st call resets it to 0.
          if (++frameCounter > 20) {
            frameCounter = 0;
          }
        }
      }
    }
    // The screen shake starts only while none is running, so calling this every frame does not
    // restart it.
    if (MonsterUnit.battleActive && !ScreenEffects.isShaking()) {
      ScreenEffects.startShake(2, 1000);
    }
    // In scaled mode the state-layer tiles follow the unscaled camera, so they move faster than
    // the buffer background below them.
    if (scaled && drawingEnabled) {
      final short n13 = (short)(unscaledY / 16);
      final short n14 = (short)(x / 16);
      final byte b3 = (byte)(unscaledY % 16);
      final byte b4 = (byte)(x % 16);
      drawTiles(graphics, n14, n13, b4, b3);
    }
  }

  /**
   * n and i are the top-left tile, and j and k are pixel offsets inside it. For example, x = 37
   * gives column 2 and offset 5, so the first column is drawn at x -5. Cells are drawn over 16
   * columns and 21 rows, skipping negative indices and stopping at the map edge.
   */
  private static void drawTiles(final Graphics graphics, final int n, final int i, final int j, final int k) {
    int n2 = 0;
    final int n3 = i + 20;
    final int n4 = n + 15;
    for (int l = i; l <= n3; ++l) {
      if (l >= 0) {
        if (l >= Screen.map.rows) {
          break;
        }
        for (int i2 = n; i2 <= n4; ++i2) {
          if (i2 >= 0) {
            if (i2 >= Screen.map.columns) {
              break;
            }
            final int n5 = (i2 - n) * TileMap.cellWidth - j;
            final int n6 = (l - i) * TileMap.cellHeight - k;
            n2 = Screen.map.typeLayer[l * Screen.map.columns + i2];
            // -1 stays as the empty marker, and any other value is read as unsigned.
            if (n2 != -1) {
              n2 &= 0xFF;
            }
            // The type layer is skipped in scaled mode because it already lives in the back
            // buffer.
            if (!Screen.scaled && n2 >= 0) {
              final byte b = Screen.map.firstBlobB[n2 << 1];
              final byte b2 = Screen.map.firstBlobB[(n2 << 1) + 1];
              int n7 = b << 1;
              final byte b3 = Screen.map.firstBlobA[n7++];
              final byte b4 = Screen.map.firstBlobA[n7];
              TileMap.entities[b3].draw(graphics, b4, n5, n6, 20, b2);
            }
            n2 = Screen.map.stateLayer[l * Screen.map.columns + i2];
            if (n2 != -1) {
              n2 &= 0xFF;
            }
            if (n2 >= 0) {
              final byte b5 = Screen.map.secondBlobB[n2 << 1];
              final byte b6 = Screen.map.secondBlobB[(n2 << 1) + 1];
              int n8 = (b5 & 0xFF) << 1;
              final byte b7 = Screen.map.secondBlobA[n8++];
              final int n9 = Screen.map.secondBlobA[n8] & 0xFF;
              TileMap.entities[b7].draw(graphics, n9, n5, n6, 20, b6);
            }
          }
        }
      }
    }
  }

  /**
   * Clips to the destination rectangle and draws the whole buffer shifted so that buffer point (n,
   * n2) lands at (i, j); only the clipped part shows. For example, n = 100 and i = 0 draw the
   * image at x -100.
   */
  private static void drawBufferRegion(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int i, final int j) {
    graphics.setClip(i, j, n3, n4);
    graphics.drawImage(Screen.bufferImage, i - n, j - n2, 20);
  }
}

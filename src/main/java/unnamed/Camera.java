/*
 * Keeps a 240 by 320 pixel view around the centre viewX, viewY inside the map, and optionally
 * inside a limit rectangle, then either snaps the scroll position to it or moves toward it by a
 * capped step. updateCamera writes scrollX, scrollY and viewRect for drawing and shifts Screen's
 * wrapped background offset by the horizontal movement.
 */
package unnamed;

import game.GameState;

public final class Camera {
    public static int viewX = 120;
    public static int viewY = 160;
    public static int scrollX;
    public static int scrollY;
    public static short[] viewRect = new short[4];
    public static short[] limits = new short[4];
    public static boolean clamped;
    public static Actor target;

    public static void updateCamera(boolean smooth) {
        // left and top are the view's top-left corner: a centre of (100, 50) gives (-20, -110),
        // which the clamps below raise to (0, 0).
        int left = viewX - 120;
        int top = viewY - 160;
        int oldX = scrollX;
        // limits holds left, top, right and bottom; the view is pulled inside it first and then
        // inside the map.
        if(clamped) {	//limits are on
            if(left < limits[0]) {
                left = limits[0];
            }

            if(left > limits[2] - 240) {
                left = limits[2] - 240 - 1;
            }

            if(top < limits[1]) {
                top = limits[1];
            }

            if(top > limits[3] - 320) {
                top = limits[3] - 320 - 1;
            }

            if(left < 0) {
                left = 0;
            }

            if(left > Screen.map.pixelWidth - 240) {
                left = Screen.map.pixelWidth - 240 - 1;
            }

            if(top < 0) {
                top = 0;
            }

            if(top > Screen.map.pixelHeight - 320) {
                top = Screen.map.pixelHeight - 320 - 1;
            }
        } else {	//limits are off
            if(left < 0) {
                left = 0;
            }

            if(left >= Screen.map.pixelWidth - 240) {
                left = Screen.map.pixelWidth - 240 - 1;
            }

            if(top < 0) {
                top = 0;
            }

            if(top >= Screen.map.pixelHeight - 320) {
                top = Screen.map.pixelHeight - 320 - 1;
            }
        }

        if(smooth) {
            int dx = left - scrollX;
            int dy = top - scrollY;
            int absX = dx >= 0?dx:-dx;
            int absY = dy >= 0?dy:-dy;
            if(absX > absY) {
                if(absX > 20) {
                    // The slope is 8.8 fixed point so the minor axis keeps the direction: dx 60
                    // and dy 30 give slope 128, then dx 20 and dy 20 * 128 >> 8 = 10.
                    int slope = (dy << 8) / dx;
                    dx = dx > 0?20:-20;
                    dy = dx * slope >> 8;
                }
            } else if(absX < absY && absY > 80) {
                int slope = (dx << 8) / dy;
                dy = dy > 0?80:-80;
                dx = dy * slope >> 8;
            }

        	// Horizontal steps above 5 pixels are halved so x eases in; y takes the full capped
        	// step.
        	if(Math.abs(dx) > 5) {
	            scrollX = scrollX + dx / 2;
        	} else {
	            scrollX = scrollX + dx;
        	}
        	scrollY = scrollY + dy;
        } else {
            scrollX = left;
            scrollY = top;
            // Re-centres on the clamped rectangle so the next call starts from a point inside the
            // bounds.
            viewX = left + 120;
            viewY = top + 160;
        }

        viewRect[0] = (short)scrollX;
        viewRect[1] = (short)scrollY;
        viewRect[2] = (short)(scrollX + 240);
        viewRect[3] = (short)(scrollY + 320);
        int shift;
        if(Screen.layerImage != null && (GameState.hasFeature((byte)2) || GameState.hasFeature((byte)4))) {
            // Adds the negative of this call's horizontal scroll, halved once it reaches 2 pixels,
            // and wraps by the layer image's width.
            shift = Math.abs(oldX - scrollX) < 2?oldX - scrollX:(oldX - scrollX) / 2;
            Screen.scrollOffset = (Screen.scrollOffset + shift) % Screen.layerImage.getWidth();
        }

    }

    /**
     * Only sets the target centre; scroll values change on the next updateCamera.
     */
    public static void setView(int x, int y) {
        viewX = x;
        viewY = y;
    }
}

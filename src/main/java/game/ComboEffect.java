/*
 * Spawns and animates floating number sprites, one sprite per decimal digit. show() splits a value
 * into digits and queues one instance per digit in one of three shared static lists, chosen by
 * mode: effects for modes 0 and 1, comboList for mode 2, and heavyList for mode 3. Each
 * renderEffects() call both moves and draws, so it acts as one animation step. It also draws the
 * combo header and its countdown bar while comboList is non-empty, and holds mode 2 and 3 digits
 * on their last frame with a 120-tick timer. When comboList empties, the Player2 combo counters
 * are reset, the cached images are dropped and heavyList is cleared.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameData;
import unnamed.MapLayer;
import unnamed.Player2;
import unnamed.Sprite;

public final class ComboEffect {

    private Sprite sprite;
    /**
     * Frames to wait before the digit is first drawn; while it is above 0, renderEffects only
     * counts it down. show() always sets -1, so new digits draw at once.
     */
    private int delay;
    /**
     * Hold counter: -1 means no hold, a positive value keeps the sprite on its current frame and
     * counts down, and 0 lets it advance again. For comboList digits it also sets the width of the
     * countdown bar.
     */
    private int timer;
    private int posX;
    private int posY;
    private int velX;
    private int velY;
    private int accelX;
    private int accelY;
    /**
     * Set for mode 2 and 3 digits; only such digits get the 120-tick hold on their last frame.
     * show() clears it on older digits when a new number replaces them.
     */
    private boolean persistent;
    public static Vector effects;
    public static Vector comboList;
    public static Vector heavyList;
    private static Image lianjiImage1;
    private static Image lianjiImage2;
    private static Image lianjiImage3;
    private static Image slashImage1;
    private static Image slashImage2;

    public ComboEffect() {
        sprite = null;
        delay = -1;
        timer = -1;
        posX = 0;
        posY = 0;
        velX = 0;
        velY = 0;
        accelX = 0;
        accelY = 0;
        persistent = false;
    }

    public static void show(final int n, int value, int posX, int posY, final int mode, final int seed) {
        int g = 1;
        int n6 = 0;
        int n7 = value;
        // Counts decimal digits, e.g. 345 gives 3; a value of 0 or less gives 0, so nothing is
        // spawned.
        while (n7 > 0) {
            ++n6;
            n7 /= 10;
        }
        int n8;
        // n8 is the x of the first digit. Modes 2 and 3 right-align the number on posX with 26 or
        // 17 pixel spacing, e.g. 345 in mode 2 puts digits at posX-52, posX-26 and posX. Other
        // modes jitter the start left by 5 to 15 and up by 10 to 25 pixels.
        if (mode == 2) {
            n8 = posX - (n6 - 1) * 26;
        } else if (mode == 3) {
            n8 = posX - (n6 - 1) * 17;
        } else {
            n8 = posX - GameUtil.randomRange(5, 15);
            posY -= GameUtil.randomRange(10, 25);
        }
        // Releases the newest n6 digits of the previous number: timer -1 and persistent false let
        // them finish their animation and be removed by renderEffects instead of holding.
        // setElementAt stores back the same object.
        if (ComboEffect.comboList.size() > 0 && mode == 2) {
            for (int i = 0; i < n6 && ComboEffect.comboList.size() - 1 - i >= 0; ++i) {
                final ComboEffect comboEffect;
                (comboEffect = (ComboEffect) ComboEffect.comboList.elementAt(ComboEffect.comboList.size() - 1 - i)).timer = -1;
                comboEffect.persistent = false;
                ComboEffect.comboList.setElementAt(comboEffect, ComboEffect.comboList.size() - 1 - i);
            }
        }
        if (ComboEffect.heavyList.size() > 0 && mode == 3) {
            for (int j = 0; j < n6 && ComboEffect.heavyList.size() - 1 - j >= 0; ++j) {
                final ComboEffect comboEffect2;
                (comboEffect2 = (ComboEffect) ComboEffect.heavyList.elementAt(ComboEffect.heavyList.size() - 1 - j)).timer = -1;
                comboEffect2.persistent = false;
                ComboEffect.heavyList.setElementAt(comboEffect2, ComboEffect.heavyList.size() - 1 - j);
            }
        }
        // g becomes 10 to the power n6-1, so the loop below peels digits from the most significant
        // end, e.g. 345 gives 3, 4, 5 with g at 100, 10, 1.
        for (int k = 0; k < n6 - 1; ++k) {
            g *= 10;
        }
        for (int l = 0; l < n6; ++l) {
            final int digit = value / g;
            value = value % g;
            g /= 10;
            final ComboEffect comboEffect4 = new ComboEffect();
            if (mode == 2) {
                comboEffect4.posX = n8 + l * 26;
            } else if (mode == 3) {
                comboEffect4.posX = n8 + l * 17;
            } else {
                comboEffect4.posX = n8 + l * 15;
            }
            comboEffect4.posY = posY;
            comboEffect4.velX = 0;
            // Only the effects list applies motion. On its first step posY moves up 12, velY
            // becomes -16, is clamped to 0 and accelY is zeroed, so the digit jumps once and then
            // stays still.
            comboEffect4.velY = -12;
            comboEffect4.accelX = 0;
            comboEffect4.accelY = -4;
            if (mode == 2) {
                comboEffect4.accelY = 0;
                comboEffect4.velY = 0;
            }
            comboEffect4.delay = -1;
            comboEffect4.timer = -1;
            if (comboEffect4.sprite == null) {
                comboEffect4.sprite = new Sprite(GameData.itemList[3]);
                MapLayer.frames = GameData.listTable;
                comboEffect4.sprite.setPosition(comboEffect4.posX, comboEffect4.posY);
            }
            // Each mode uses its own block of ten tiles: tile = digit + 10 * mode.
            if (mode == 0) {
                comboEffect4.sprite.tileIndex = digit;
            } else if (mode == 1) {
                comboEffect4.sprite.tileIndex = digit + 10;
            } else if (mode == 2) {
                comboEffect4.sprite.tileIndex = digit + 20;
            } else if (mode == 3) {
                comboEffect4.sprite.tileIndex = digit + 30;
            }
            comboEffect4.sprite.tick = 0;
            comboEffect4.sprite.frameIndex = 0;
            // Modes 2 and 3 go to their own lists and hold on their last frame; modes 0 and 1 are
            // plain popups in effects.
            if (mode == 2) {
                comboEffect4.persistent = true;
                ComboEffect.comboList.addElement(comboEffect4);
            } else if (mode == 3) {
                comboEffect4.persistent = true;
                ComboEffect.heavyList.addElement(comboEffect4);
            } else {
                ComboEffect.effects.addElement(comboEffect4);
            }
        }
    }

    public static void renderEffects(final Graphics graphics) {
        // Images are loaded lazily and reloaded after a combo ends, because emptying comboList
        // sets them back to null.
        if (ComboEffect.lianjiImage1 == null) {
            ComboEffect.lianjiImage1 = GameUtil.loadImage("imgLianji1");
        }
        if (ComboEffect.lianjiImage2 == null) {
            ComboEffect.lianjiImage2 = GameUtil.loadImage("imgLianji2");
        }
        if (ComboEffect.lianjiImage3 == null) {
            ComboEffect.lianjiImage3 = GameUtil.loadImage("imgLianji3");
        }
        if (ComboEffect.slashImage2 == null) {
            ComboEffect.slashImage2 = GameUtil.loadImage("imgSH2");
        }
        if (ComboEffect.slashImage1 == null) {
            ComboEffect.slashImage1 = GameUtil.loadImage("imgSH1");
        }
        // Removing at i and then decrementing i keeps the loop on the element that slid into slot
        // i.
        for (int i = 0; i < ComboEffect.effects.size(); ++i) {
            final ComboEffect comboEffect = (ComboEffect) ComboEffect.effects.elementAt(i);
            comboEffect.posX += comboEffect.velX;
            comboEffect.posY += comboEffect.velY;
            comboEffect.velY += comboEffect.accelY;
            if (comboEffect.velY <= 0) {
                comboEffect.velY = 0;
                comboEffect.accelY = 0;
            }
            if (comboEffect.velY == 0) {
                comboEffect.accelY = 0;
            }
            comboEffect.sprite.setPosition(comboEffect.posX, comboEffect.posY);
            if (comboEffect.sprite.hasFlag(4)) {
                ComboEffect.effects.removeElementAt(i);
                --i;
            } else if (comboEffect.delay > 0) {
                --comboEffect.delay;
            } else {
                comboEffect.sprite.paintScreen(graphics);
                if (comboEffect.timer > 0) {
                    --comboEffect.timer;
                } else {
                    comboEffect.sprite.advance();
                }
            }
        }
        // The combo header is drawn at the right edge (anchor 24 is RIGHT|TOP). The bonus text
        // shows comboHits/10, e.g. 35 hits shows +3.
        if (ComboEffect.comboList.size() > 0) {
            graphics.drawImage(ComboEffect.lianjiImage1, 237, Player2.barHeight  + 2 + ComboEffect.lianjiImage3.getHeight(), 24);
            graphics.drawImage(ComboEffect.lianjiImage3, 237, Player2.barHeight , 24);
            if (Player2.comboHits / 10 > 0) {
                TextUtil.drawAligned(graphics, "+" + Player2.comboHits  / 10 + "%伤害", 237, Player2.barHeight  + 50, 24, 16776960);
            }
        }
        for (int j = 0; j < ComboEffect.comboList.size(); ++j) {
            final ComboEffect comboEffect5 = (ComboEffect) ComboEffect.comboList.elementAt(j);
            // A digit not yet holding draws the full bar. Once its hold starts, the bar below is
            // cut to timer/120 of its width, e.g. 60 gives half.
            if (comboEffect5.timer == -1) {
                graphics.drawImage(ComboEffect.lianjiImage2, 225, Player2.barHeight  + 3 + ComboEffect.lianjiImage3.getHeight(), 24);
            }
            // The hold starts only once, when a persistent digit first reaches its last frame with
            // no hold running.
            if (comboEffect5.persistent && comboEffect5.sprite.getFrameCountOf(comboEffect5.sprite.tileIndex) - 1 == comboEffect5.sprite.frameIndex && comboEffect5.timer == -1) {
                comboEffect5.timer = 120;
            }
            if (comboEffect5.sprite.hasFlag(4)) {
                ComboEffect.comboList.removeElementAt(j);
                // When the last combo digit is gone, the combo counters, cached images, heavyList
                // and Player2.timer are all reset together.
                if (ComboEffect.comboList.size() <= 0) {
                    Player2.comboHits  = 0;
                    Player2.shownComboHits = 0;
                    ComboEffect.lianjiImage1 = null;
                    ComboEffect.lianjiImage2 = null;
                    ComboEffect.lianjiImage3 = null;
                    ComboEffect.slashImage2 = null;
                    ComboEffect.slashImage1 = null;
                    ComboEffect.heavyList.removeAllElements();
                    Player2.timer = 0;
                }
                --j;
            } else if (comboEffect5.delay > 0) {
                --comboEffect5.delay;
            } else {
                comboEffect5.sprite.paintScreen(graphics);
                if (comboEffect5.timer > 0) {
                    graphics.drawRegion(ComboEffect.lianjiImage2, 0, 0, ComboEffect.lianjiImage2.getWidth() * comboEffect5.timer / 120, ComboEffect.lianjiImage2.getHeight(),0, 225, Player2.barHeight  + 3 + ComboEffect.lianjiImage3.getHeight(), 24);
                    // The combo countdown runs only in scene 4. It pauses while the player is in
                    // stage 13, or in stage 11 on tiles 38 to 41.
                    if (GameState.player.stage != 13 && (GameState.player.stage != 11 || GameState.player.sprite.tileIndex < 38 || GameState.player.sprite.tileIndex > 41) && GameState.sceneId == 4) {
                        --comboEffect5.timer;
                    }
                } else {
                    comboEffect5.sprite.advance();
                }
            }
        }
        for (int k = 0; k < ComboEffect.heavyList.size(); ++k) {
            final ComboEffect comboEffect6 = (ComboEffect) ComboEffect.heavyList.elementAt(k);
            // There is no timer check here. While the last frame shows and comboList is non-empty,
            // the hold is set back to 120 on every call, so a heavy digit never counts down during
            // a combo.
            if (comboEffect6.persistent && comboEffect6.sprite.getFrameCountOf(comboEffect6.sprite.tileIndex) - 1 == comboEffect6.sprite.frameIndex && ComboEffect.comboList.size() > 0) {
                comboEffect6.timer = 120;
            }
            // Persistent heavy digits are not removed here. They leave when show() clears their
            // flag, or when comboList empties and the whole list is cleared.
            if (comboEffect6.sprite.hasFlag(4) && !comboEffect6.persistent) {
                ComboEffect.heavyList.removeElementAt(k);
                --k;
            } else if (comboEffect6.delay > 0) {
                --comboEffect6.delay;
            } else {
                comboEffect6.sprite.paintScreen(graphics);
                if (comboEffect6.timer > 0) {
                    // Same pause rule as the combo countdown, but without the scene check.
                    if (GameState.player.stage != 13 && (GameState.player.stage != 11 || GameState.player.sprite.tileIndex < 38 || GameState.player.sprite.tileIndex > 41)) {
                        --comboEffect6.timer;
                    }
                } else {
                    comboEffect6.sprite.advance();
                }
            }
        }
    }

    static {
        ComboEffect.effects = new Vector();
        ComboEffect.comboList = new Vector();
        ComboEffect.heavyList = new Vector();
        ComboEffect.lianjiImage1 = null;
        ComboEffect.lianjiImage2 = null;
        ComboEffect.lianjiImage3 = null;
        ComboEffect.slashImage1 = null;
        ComboEffect.slashImage2 = null;
    }
}

/*
 * Draws full-screen overlay effects on a 240x320 canvas and animates framed windows, with all
 * state held in static fields. render() checks a 19-entry flag array each frame and draws every
 * enabled effect in a fixed order, so later effects paint over earlier ones. Starter methods such
 * as startTransition, setMode and startFade prepare their state and then raise a flag through
 * setEffect; the blinds, iris, wipe and fade effects can lower their own flags when they finish. A
 * separate six-slot table holds window frames: openWindow fills a slot, drawSlots steps every
 * slot's open, idle or close animation once per frame, and closeWindow or hideWindow end it.
 * advanceShake, called once per frame, moves Camera.scrollY.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.GameState;
import game.GameUtil;

public final class ScreenEffects {
    /**
     * One entry per effect index; render reads indexes 0, 2, 5, 6, 8, 10, 14, 15 and 16, and any
     * value above zero turns that effect on for the frame.
     */
    public static int[] flags = new int[19];
    /**
     * Index into flashColors, advanced once per frame while flag 0 is on and reset after 5, so the
     * border cycles through all six entries.
     */
    private static int colorPhase = 0;
    private static int[] flashColors = new int[]{-2144665600, -2142896128, -2141192192, -2139095040, -2134376448, -2134376448};
    /**
     * Blinds frame counter; render increments it before use, so the starting value -1 makes the
     * first drawn step 0. The value -2 marks a finished closing blind.
     */
    private static int clipStep = -1;
    /**
     * 0 and 1 select blinds that shrink or grow; 2 and 3 select quarter-circle sectors that open
     * or close; 0 becomes -1 once its blinds are done.
     */
    private static byte transitionType;
    /**
     * Start angles of the four quarter-circle sectors, allocated once on the first arc transition
     * and reused after that.
     */
    private static short[] angles;
    /**
     * Rain moves only the first 20 particle slots and snow moves snowCount (30). Both share these
     * arrays, and each fills them on its own first frame.
     */
    private static int particleCount = 20;
    private static int[] particleX = new int[30];
    private static int[] particleY = new int[30];
    private static int[] particleSpeed = new int[30];
    private static int[] particleLayer = new int[30];
    private static byte[] particleKind = new byte[30];
    /**
     * Shared by rain and snow; only the rain branch of render counts windTimer down, and both pick
     * a new windDir when it reaches 1 or below.
     */
    private static int windDir;
    private static int windTimer;
    private static boolean rainReady = false;
    private static boolean snowReady = false;
    private static boolean windEnabled = true;
    private static int baseSpeed = 10;
    private static int speedVariance = 3;
    private static int windMinTime = 20;
    private static int snowCount = 30;
    /**
     * Wipe progress from 0 to 15; render moves it one unit per frame in the current mode.
     */
    public static int wipeStep;
    public static int mode;
    /**
     * In modes 0, 1 and 2, irisMinX is the base height of the top bar and irisMinY that of the
     * bottom bar; setMode sets both for modes 0, 3, 4 and 5 only.
     */
    private static int irisMinX;
    private static int irisMinY;
    private static int shakeStep;
    /**
     * Remaining shake frames; advanceShake spends one per call.
     */
    public static int shakeFrames;
    /**
     * 1 fades toward opaque (alpha 255) and holds there; any other value fades toward 0 and then
     * clears flag 10.
     */
    private static byte fadeDirection;
    private static int fadeStep;
    private static int fadeAlpha;
    private static boolean flashActive;
    public static boolean flashBlackWhite;
    public static boolean flashWhiteRed;
    public static boolean flashBlackRed;
    /**
     * Runs from 1 to 102 and then wraps; only its parity is used to alternate the flash colors.
     */
    private static int flashFrame = 0;
    public static boolean suspended;
    public static int windowStyle;
    /**
     * Number of animation steps drawSlots makes per slot per frame. It starts at 1, and the type-4
     * branch sets it to 3, which from then on also speeds up every opening and closing slot.
     */
    private static int repeatCount;
    public static int mainWindow;
    public static int sideWindow;
    public static int popupWindow;
    /**
     * Becomes true once an open slot (state 1) has been drawn for more than three frames; any
     * opening or closing slot resets it.
     */
    public static boolean animationDone;
    // per slot: 0 state, 1-4 frame rectangle, 5 data, 6-7 inset steps, 8 phase, 9 previous state
    private static int[][] effectSlots;
    /**
     * A single counter shared by all slots, so two idle slots add two per frame.
     */
    private static int pulseCount;
    private static int barMax;
    private static int barValue;
    private static int barColor;
    /**
     * Five ghosts with five ints each: x, base y, wave amplitude, x velocity and an age counter.
     */
    private static int[] ghostData;
    private static Image ghostImage;
    /**
     * Four source rectangles of four ints each (x, y, width, height), read at index frame << 2.
     */
    private static int[] ghostFrames;
    private static boolean ghostReady;
    public static Image fireflyImage;
    /**
     * Shared by drawFireflies, which adds one per frame and uses its parity for the sprite frame,
     * and drawCloud, which uses it as a horizontal scroll offset.
     */
    private static int frameIndex;
    /**
     * Positions and velocities are fixed point with 8 fractional bits: a value of 256 is one
     * pixel.
     */
    private static int[][] fireflyPos;
    private static int[][] fireflyVel;
    private static int[][] fireflyAccel;
    public static boolean fireflyReady;
    public static Image cloudImage;

    static {
        windowStyle = -1877079028;
        repeatCount = 1;
        mainWindow = -1;
        sideWindow = -1;
        popupWindow = -1;
        animationDone = false;
        // Six slots of ten ints; openWindow takes the first one whose state is 0.
        effectSlots = new int[][]{
                new int[10],
                new int[10],
                new int[10],
                new int[10],
                new int[10],
                new int[10]
        };
        barColor = 14027531;
        int[] spriteRects = new int[16];
        spriteRects[0] = 0;
        spriteRects[1] = 0;
        spriteRects[2] = 11;
        spriteRects[3] = 11;
        spriteRects[4] = 2;
        spriteRects[5] = 12;
        spriteRects[6] = 7;
        spriteRects[7] = 7;
        spriteRects[8] = 14;
        spriteRects[9] = 2;
        spriteRects[10] = 15;
        spriteRects[11] = 15;
        spriteRects[12] = 34;
        spriteRects[13] = 3;
        spriteRects[14] = 15;
        spriteRects[15] = 15;
        ghostData = new int[25];
        ghostImage = null;
        ghostFrames = new int[]{4, 3, 16, 22, 33, 3, 16, 22, 3, 37, 16, 22, 31, 37, 16, 22};
        ghostReady = false;
        fireflyImage = null;
        frameIndex = 0;
        fireflyPos = new int[15][2];
        fireflyVel = new int[15][2];
        fireflyAccel = new int[15][2];
        fireflyReady = false;
        cloudImage = null;
    }

    /**
     * Sets up the transition kind and turns on flag 2. Only types 2 and 3 touch the angle table,
     * and clipStep is reset so blinds start at step 0 on the next render.
     */
    public static void startTransition(byte type) {
        transitionType = type;
        clipStep = -1;
        // The sectors start at 0, 90, 180 and 270 with a 90-degree sweep, so together they cover
        // the whole circle. Each frame moves the starts up by 8 and shrinks the sweep, opening the
        // circle.
        if (type == 2) {
            if (angles == null) {
                angles = new short[4];
            }
            angles[0] = 0;
            angles[1] = 90;
            angles[2] = 180;
            angles[3] = 270;
        } else if (type == 3) {
            if (angles == null) {
                angles = new short[4];
            }
            angles[0] = 90;
            angles[1] = 180;
            angles[2] = 270;
            angles[3] = 360;
        }
        setEffect(1, 2);
    }

    /**
     * Snowfall in world coordinates: each flake is stored with the camera offset added and drawn
     * with it subtracted. The first call only places the flakes and draws nothing. The width and
     * height arguments are not read; the wrap uses 240 and 320 directly.
     */
    private static void drawSnow(Graphics graphics, int offsetX, int offsetY, int width, int height) {
        Random rand = new Random();
        if (!snowReady) {
            for (int i = 0; i < snowCount; i++) {
                // Flakes start 8 pixels apart on x (0, 8, ... 232) without the camera offset.
                // Random.nextInt() can be negative and Java's % keeps the sign, so the y offset
                // ranges from -316 to 316.
                particleX[i] = i << 3;
                particleY[i] = offsetY + ((((rand.nextInt() % 100) * 320) / 100) + 0);
                particleSpeed[i] = baseSpeed + (rand.nextInt() % 6);
                particleLayer[i] = Math.abs(speedVariance + (rand.nextInt() % 5));
                particleKind[i] = (byte) (rand.nextInt() % 6);
            }
            snowReady = true;
            return;
        }
        graphics.setColor(167, 167, 167);
        // The first frame also picks a new wind timer here, since windTimer starts at 0.
        if (windEnabled && windTimer <= 1) {
            windTimer = windMinTime + (rand.nextInt() % 80);
            windDir = Math.abs(rand.nextInt() % 5);
        }
        for (int i = 0; i < snowCount; i++) {
            if (windEnabled) {
                if (particleKind[i] == 0) {
                    particleY[i] = particleY[i] + 5;
                    particleX[i] = particleX[i] - 3;
                } else {
                    particleY[i] = particleY[i] + 7;
                    particleX[i] = particleX[i] - 5;
                }
                // Wraps each flake into the 240x320 window around the camera. For example, a flake
                // 322 pixels below offsetY maps to 2 pixels below it. This works while the flake
                // is no more than 320 pixels above the window.
                particleY[i] = ((particleY[i] - offsetY) + 320) % 320 + offsetY;
                particleX[i] = ((particleX[i] - offsetX) + 240) % 240 + offsetX;
                int roll;
                if ((roll = rand.nextInt() % 10) > 8) {
                    particleLayer[i] = particleLayer[i] + 1;
                }
                if (roll < 2) {
                    particleLayer[i] = particleLayer[i] - 1;
                }
                // Values above 5 drop back to 4 and negatives rise to 0, so the layer stays within
                // 0..5.
                if (particleLayer[i] < 0) {
                    particleLayer[i] = 0;
                }
                if (particleLayer[i] > 5) {
                    particleLayer[i] = 4;
                }
            }
            // Kind 0 is drawn as a two-pixel dot. Every other kind, including the negative ones
            // from the % above, is drawn as a longer streak, 7 pixels left and 13 pixels down.
            if (particleKind[i] == 0) {
                graphics.drawLine(particleX[i] - offsetX, particleY[i] - offsetY, (particleX[i] - offsetX) - 1, (particleY[i] - offsetY) + 1);
            } else {
                graphics.drawLine(particleX[i] - offsetX, particleY[i] - offsetY, (particleX[i] - offsetX) - 7, (particleY[i] - offsetY) + 13);
            }
        }
    }

    /**
     * Starts a letterbox wipe mode and turns flag 8 on. Mode 3 turns flag 8 off instead, and mode
     * 6 clears the screen without changing the flag. Modes 1 and 2 keep the previous bar base
     * heights, and any other value is ignored.
     */
    public static void setMode(int newMode) {
        if (newMode == 1) {
            mode = 1;
            wipeStep = 15;
            setEffect(1, 8);
        } else if (newMode == 2) {
            mode = 2;
            wipeStep = 0;
            setEffect(1, 8);
        } else if (newMode == 4) {
            irisMinX = 0;
            irisMinY = 0;
            mode = 4;
            wipeStep = 0;
            setEffect(1, 8);
        } else if (newMode == 5) {
            // Mode 5 runs wipeStep down from 15, shrinking 64- and 32-pixel bars to nothing, and
            // then render switches to mode 3.
            irisMinX = 64;
            irisMinY = 32;
            mode = 5;
            wipeStep = 15;
            setEffect(1, 8);
        } else if (newMode == 0) {
            wipeStep = 0;
            irisMinX = 64;
            irisMinY = 32;
            mode = 0;
            setEffect(1, 8);
        } else if (newMode == 3) {
            // Mode 3 ends the wipe: it zeroes the base heights and clears flag 8, so render stops
            // drawing bars.
            mode = 3;
            irisMinX = 0;
            irisMinY = 0;
            wipeStep = 0;
            setEffect(0, 8);
        } else if (newMode == 6) {
            // Mode 6 is reached when mode 2 completes; render keeps clearing the screen each frame
            // while flag 8 stays on.
            GameUtil.clearScreen(GameState.drawGraphics, 0, 0, 320);
            mode = 6;
        }
    }

    /**
     * A zero argument keeps the earlier value. The duration is divided by 50 to give a frame
     * count, so 500 gives 10 frames and anything below 50 gives 0, which leaves no shake.
     */
    public static void startShake(int step, int duration) {
        if (step != 0) {
            shakeStep = step;
        }
        if (duration != 0) {
            shakeFrames = duration / 50;
        }
    }

    public static boolean isShaking() {
        if (shakeFrames > 0) {
            return true;
        }
        return false;
    }

    /**
     * Even counts add the step and odd counts subtract it. With an even start count the camera
     * ends where it began; for example, 4 frames give +s, -s, +s, -s. An odd count leaves it one
     * step off.
     */
    public static void advanceShake() {
        if (shakeFrames > 0) {
            if ((shakeFrames & 1) == 0) {
                Camera.scrollY = Camera.scrollY + shakeStep;
            } else {
                Camera.scrollY = Camera.scrollY - shakeStep;
            }
            shakeFrames = shakeFrames - 1;
        }
    }

    /**
     * Sets the start alpha, the direction and the per-frame step, then turns on flag 10; the delay
     * argument is not read. Because 12750 is 255 × 50, the fade lasts about duration / 50 frames;
     * duration 500 gives a step of 25, which reaches 255 in 11 frames. The duration must be
     * nonzero, since zero throws ArithmeticException, and values above 12750 give a step of 0.
     */
    public static void startFade(byte direction, int delay, int duration) {
        if (direction == 1) {
            fadeAlpha = 0;
        } else {
            fadeAlpha = 255;
        }
        fadeDirection = direction;
        fadeStep = 12750 / duration;
        setEffect(1, 10);
    }

    /**
     * Clears all three flash modes and also ends suspension through setSuspended(false).
     */
    public static void clearFlash() {
        flashActive = false;
        flashBlackWhite = false;
        flashWhiteRed = false;
        flashBlackRed = false;
        setSuspended(false);
    }

    /**
     * Alternates full-screen colors on every call. If more than one flash mode is set, each clears
     * the whole screen in turn, so only the last one enabled shows.
     */
    public static void drawFlash(Graphics graphics) {
        if (flashFrame > 101) {
            flashFrame = 0;
        }
        flashFrame = flashFrame + 1;
        if (flashBlackWhite) {
            if (flashFrame % 2 == 0) {
                GameState.clearScreen(graphics, 0);
            } else {
                GameState.clearScreen(graphics, 16777215);
            }
        }
        if (flashWhiteRed) {
            if (flashFrame % 2 == 0) {
                GameState.clearScreen(graphics, 16777215);
            } else {
                GameState.clearScreen(graphics, 16711680);
            }
        }
        if (flashBlackRed) {
            if (flashFrame % 2 == 0) {
                GameState.clearScreen(graphics, 0);
            } else {
                GameState.clearScreen(graphics, 16711680);
            }
        }
    }

    /**
     * Indexes outside 0..18 are ignored without any error.
     */
    public static void setEffect(int value, int index) {
        if (index < 0 || index >= 19) {
            return;
        }
        flags[index] = value;
        if (value <= 0) {
        }
    }

    /**
     * Returns the live array, so writes by the caller turn effects on or off directly.
     */
    public static final int[] getEffects() {
        return flags;
    }

    /**
     * Only the flags are zeroed; state such as rainReady, mode or the angle table stays, so an
     * effect turned on again resumes where it left off.
     */
    public static void clearEffects() {
        for (int i = 0; i < flags.length; i++) {
            flags[i] = 0;
        }
    }

    /**
     * Draws every enabled effect into the given graphics, in the order of the flag indexes below.
     * Effects drawn later cover earlier ones.
     */
    public static void render(Graphics graphics) {
        int step;
        int bottomHeight;
        // Four 7-pixel strips along the screen edges, all in the current flashColors entry.
        if (flags[0] > 0) {
            Graphics g = graphics;
            if (colorPhase > 5) {
                colorPhase = 0;
            }
            g.setColor(flashColors[colorPhase % 6]);
            GameUtil.fillQuad(g, 0, 0, 240, 7, flashColors[colorPhase % 6]);
            GameUtil.fillQuad(g, 0, 0, 7, 320, flashColors[colorPhase % 6]);
            GameUtil.fillQuad(g, 0, 313, 240, 7, flashColors[colorPhase % 6]);
            GameUtil.fillQuad(g, 233, 0, 7, 320, flashColors[colorPhase % 6]);
            colorPhase = colorPhase + 1;
        }
        if (flags[2] > 0) {
            Graphics target = graphics;
            switch (transitionType) {
                case 0:
                case 1:
                    // Blinds: eight black bars 30 pixels apart, redrawn for clipStep 0 to 10.
                    clipStep = clipStep + 1;
                    Graphics blindsGraphics = target;
                    if (clipStep >= 0 && clipStep < 11) {
                        blindsGraphics.setClip(0, 0, 240, 320);
                        blindsGraphics.setColor(0);
                        // The drawn width is twice barWidth. Type 0 shrinks from 22 pixels at step
                        // 0 to 2 at step 10; type 1 grows from 0 to 20.
                        int barWidth = transitionType == 0 ? 11 - clipStep : clipStep;
                        for (int i = 0; i < 8; i++) {
                            blindsGraphics.fillRect(i * 30, 0, barWidth << 1, 320);
                        }
                        break;
                    }
                    // At clipStep 11, type 0 turns off flag 2 and marks itself finished with -1
                    // for both the step and the type.
                    if (transitionType == 0) {
                        setEffect(0, 2);
                        clipStep = -1;
                        transitionType = -1;
                        break;
                    }
                    // Type 1 ends with a fully black screen. Setting -2 makes the next increment
                    // land on -1, outside 0..10, so every later frame comes back here and refills
                    // black until flag 2 is cleared elsewhere.
                    clipStep = -2;
                    blindsGraphics.setClip(0, 0, 240, 320);
                    blindsGraphics.setColor(0);
                    blindsGraphics.fillRect(0, 0, 240, 320);
                    break;
                case 2:
                case 3:
                    Graphics irisGraphics = target;
                    target.setColor(0);
                    // The circle is centered on (120, 160), and its radius comes from
                    // GameUtil.sqrtApprox(40000).
                    int radius = GameUtil.sqrtApprox(40000);
                    int left = 120 - radius;
                    int top = 160 - radius;
                    for (int i = 0; i < angles.length; i++) {
                        // Each sector starts at its own angle (negated for fillArc), but all share
                        // the sweep 90 - angles[0].
                        irisGraphics.fillArc(left, top, radius << 1, radius << 1, (-angles[i]), 90 - angles[0]);
                    }
                    // The check reads angles[0] after the first pass of this loop may already have
                    // changed it, so on the step that takes it below -10 only angles[0] moves.
                    // After that no sector moves.
                    for (int i = 0; i < angles.length; i++) {
                        if (((int) angles[0]) >= -10) {
                            angles[i] = (short) (angles[i] + (transitionType == 2 ? 8 : -8));
                        }
                    }
                    // Type 2 stops after 12 steps, when angles[0] reaches 96; the last frame drawn
                    // had a 2-degree sweep. Type 3 never clears flag 2 here.
                    if (transitionType == 2 && angles[0] >= 90) {
                        setEffect(0, 2);
                        break;
                    }
                    break;
            }
        }
        if (flags[5] > 0) {
            int scrollX = Camera.scrollX;
            int scrollY = Camera.scrollY;
            int height = 320;
            int width = 240;
            int originY = scrollY;
            int originX = scrollX;
            Graphics g = graphics;
            Random rand = new Random();
            // The first frame only places the drops and draws nothing. The drift values from
            // nextInt() % 2 are -1, 0 or 1 pixels per frame.
            if (!rainReady) {
                for (int i = 0; i < particleCount; i++) {
                    particleX[i] = originX + ((((rand.nextInt() % 100) * 240) / 100) + 0);
                    particleY[i] = originY + ((((rand.nextInt() % 100) * 320) / 100) + 0);
                    particleLayer[i] = rand.nextInt() % 2;
                    particleKind[i] = (byte) (rand.nextInt() % 2);
                }
                rainReady = true;
            } else {
                g.setColor(255, 0, 0);
                // The timer counts down one per frame. When it reaches 1 or below it restarts at
                // windMinTime plus -7..7 (13 to 27 frames), and the loop picks a direction of -1
                // or 1, rejecting 0.
                if (windEnabled) {
                    if (windTimer > 1) {
                        windTimer = windTimer - 1;
                    } else {
                        windTimer = windMinTime + (rand.nextInt() % 8);
                        windDir = rand.nextInt() % 2;
                        while (windDir == 0) {
                            windDir = rand.nextInt() % 2;
                        }
                    }
                }
                for (int i = 0; i < particleCount; i++) {
                    if (windEnabled) {
                        particleX[i] = particleX[i] + particleLayer[i];
                        particleY[i] = particleY[i] + 1;
                        particleX[i] = ((particleX[i] - originX) + 240) % 240 + originX;
                        particleY[i] = ((particleY[i] - originY) + 320) % 320 + originY;
                        // This runs on the frame the countdown reaches 1, before the direction is
                        // chosen again on the next frame. Rolls from -9 to -7 (3 of the 19 values
                        // from -9 to 9) give a drop a random ±1 drift; all other drops follow
                        // windDir.
                        if (windTimer <= 1) {
                            int roll;
                            if ((roll = rand.nextInt() % 10) < -6) {
                                particleLayer[i] = rand.nextInt() % 2;
                                while (particleLayer[i] == 0) {
                                    particleLayer[i] = rand.nextInt() % 2;
                                }
                            } else {
                                particleLayer[i] = windDir;
                            }
                        }
                    }
                    // Any nonzero kind is drawn as a single pixel; kind 0 is drawn as a 2x2
                    // rectangle outline.
                    if (particleKind[i] != 0) {
                        int screenX = particleX[i] - originX;
                        g.drawLine(screenX, particleY[i] - originY, screenX, particleY[i] - originY);
                    } else {
                        g.drawRect(particleX[i] - originX, particleY[i] - originY, 1, 1);
                    }
                }
            }
        }
        if (flags[6] > 0) {
            drawSnow(graphics, Camera.scrollX, Camera.scrollY, 240, 320);
        }
        // Letterbox wipe: black bars at the top and bottom whose heights follow wipeStep. When a
        // mode reaches its limit it switches to the next mode through setMode.
        if (flags[8] > 0) {
            Graphics g = graphics;
            if (mode == 1) {
                int next = wipeStep - 1;
                wipeStep = next;
                if (next < 0) {
                    wipeStep = 0;
                    setMode(3);
                }
            } else if (mode == 2) {
                int next = wipeStep + 1;
                wipeStep = next;
                if (next > 15) {
                    wipeStep = 15;
                    setMode(6);
                }
            } else if (mode == 4) {
                int next = wipeStep + 1;
                wipeStep = next;
                if (next > 15) {
                    wipeStep = 15;
                    setMode(0);
                }
            } else if (mode == 5) {
                int next = wipeStep - 1;
                wipeStep = next;
                if (next < 0) {
                    wipeStep = 0;
                    setMode(3);
                }
            } else if (mode == 0) {
                wipeStep = 0;
            }
            if (mode == 6) {
                GameUtil.clearScreen(GameState.drawGraphics, 0, 0, 320);
            }
            int topHeight = 0;
            // With base heights 64 and 32 at step 8, the top bar is 64 + 8 × 97 / 15 = 115 and the
            // bottom bar 32 + 8 × 129 / 15 = 100. At step 15 both are 161, so together they cover
            // the whole height.
            if (mode == 2 || mode == 1 || mode == 0) {
                int clamped = wipeStep > 15 ? 15 : wipeStep;
                topHeight = irisMinX + ((clamped * ((160 - irisMinX) + 1)) / 15);
                int lower = irisMinY + ((clamped * ((160 - irisMinY) + 1)) / 15);
                step = clamped;
                bottomHeight = lower;
            } else if (mode == 4 || mode == 5) {
                // Bars grow from 0 to 64 on top and 0 to 32 on the bottom; at step 8 they are 34
                // and 17 pixels.
                topHeight = (wipeStep << 6) / 15;
                bottomHeight = (wipeStep << 5) / 15;
                step = wipeStep;
            } else {
                bottomHeight = 0;
                step = 0;
            }
            g.setClip(0, 0, 240, 320);
            g.setColor(0);
            g.fillRect(0, 0, 240, topHeight);
            g.fillRect(0, 320 - bottomHeight, 240, bottomHeight);
            // While the wipe is in progress, two lines in different colors are drawn along the
            // inner edge of each bar.
            if (step != 15) {
                g.setColor(4276545);
                g.drawLine(0, topHeight, 240, topHeight);
                g.drawLine(0, (320 - bottomHeight) - 1, 240, (320 - bottomHeight) - 1);
                g.setColor(6974058);
                g.drawLine(0, topHeight + 1, 240, topHeight + 1);
                g.drawLine(0, (320 - bottomHeight) - 2, 240, (320 - bottomHeight) - 2);
            }
        }
        // Flag 10 stays on after a fade toward opaque and keeps drawing at alpha 255; only a fade
        // toward 0 turns itself off.
        if (flags[10] > 0) {
            Graphics g = graphics;
            if (fadeDirection == 1) {
                fadeAlpha = fadeAlpha + fadeStep;
                if (fadeAlpha >= 255) {
                    fadeAlpha = 255;
                }
            } else {
                fadeAlpha = fadeAlpha - fadeStep;
                if (fadeAlpha <= 0) {
                    fadeAlpha = 0;
                    setEffect(0, 10);
                }
            }
            // The alpha goes into the top byte and all color bits are zero.
            int color = fadeAlpha << 24;
            g.setClip(0, 0, 240, 320);
            g.setColor(color);
            GameUtil.fillQuad(g, 0, 0, 242, 320, color);
        }
        if (flags[14] > 0) {
            Graphics g = graphics;
            // Scales the bar so a full value fills the 219 pixels inside the outline; for example,
            // 50 of 100 gives 109 pixels. setBarMax must run first, since a zero barMax throws
            // ArithmeticException.
            int fill = (219 * barValue) / barMax;
            g.setColor(16777215);
            g.drawRect(10, 70, 220, 7);
            g.setColor(barColor);
            g.fillRect(11, 71, fill, 6);
        }
        if (flags[15] > 0) {
            drawFireflies(graphics);
        }
        if (flags[16] > 0) {
            drawGhostFire(graphics);
        }
    }

    /**
     * Stores the flag only; nothing in this class reads it.
     */
    public static void setSuspended(boolean suspend) {
        if (suspended == suspend) {
            return;
        }
        suspended = suspend;
    }

    /**
     * Claims the first free slot, records the rectangle, state and data, and sets starting insets
     * for the animated types. Returns the slot index, or -1 when all six are busy. Setting i to 6
     * ends the search after the first match.
     */
    public static int openWindow(int x, int y, int width, int height, int type, int data, int extra) {
        int found = -1;
        int i = 0;
        while (i < 6) {
            if (effectSlots[i][0] == 0) {
                effectSlots[i][0] = type;
                effectSlots[i][1] = x;
                effectSlots[i][2] = y;
                effectSlots[i][3] = width;
                effectSlots[i][4] = height;
                effectSlots[i][5] = data;
                // Type 4 insets are in single pixels; types 2, 5 and 6 count 6-pixel steps. For
                // example, type 2 at 180x120 starts at 14 and 9 steps, which is 84 and 54 pixels,
                // leaving a 12x12 frame in the middle. Type 5 sets only the horizontal entry and
                // type 6 only the vertical one; the other entry keeps the slot's earlier value.
                if (effectSlots[i][0] == 4) {
                    effectSlots[i][6] = (width / 4) - 1;
                    effectSlots[i][7] = (height / 4) - 1;
                } else if (effectSlots[i][0] == 2) {
                    effectSlots[i][6] = ((width / 2) / 6) - 1;
                    effectSlots[i][7] = ((height / 2) / 6) - 1;
                } else if (effectSlots[i][0] == 6) {
                    effectSlots[i][7] = ((height / 2) / 6) - 1;
                } else if (effectSlots[i][0] == 5) {
                    effectSlots[i][6] = ((width / 2) / 6) - 1;
                }
                // A nonzero phase makes a type-4 frame start by shrinking its insets.
                effectSlots[i][8] = 3;
                found = i;
                i = 6;
            }
            i++;
        }
        return found;
    }

    /**
     * Frees all slots and resets animationDone; repeatCount and pulseCount keep their values.
     */
    public static void clearSlots() {
        if (effectSlots == null) {
            return;
        }
        for (int i = 0; i < 6; i++) {
            effectSlots[i][0] = 0;
        }
        animationDone = false;
    }

    /**
     * Frees a slot at once, without a closing animation. Negative slots are ignored, and slots
     * above 5 throw ArrayIndexOutOfBoundsException.
     */
    public static void hideWindow(int slot) {
        if (effectSlots == null || slot < 0) {
            return;
        }
        effectSlots[slot][0] = 0;
    }

    /**
     * Starts the closing animation that matches the slot's recorded opening state: 1 becomes 3, 5
     * becomes 7 and 6 becomes 8. Any other recorded value leaves the slot unchanged. The slot must
     * be 0..5.
     */
    public static void closeWindow(int slot) {
        if (effectSlots == null) {
            return;
        }
        if (effectSlots[slot][9] == 1) {
            effectSlots[slot][0] = 3;
        } else if (effectSlots[slot][9] == 5) {
            effectSlots[slot][0] = 7;
        } else if (effectSlots[slot][9] == 6) {
            effectSlots[slot][0] = 8;
        }
    }

    /**
     * Steps and draws every slot once per frame, in slot order. Each animated state runs
     * repeatCount steps but draws the frame only on the last, so a higher repeatCount speeds the
     * animation without drawing more.
     */
    public static void drawSlots(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        if (effectSlots == null) {
            return;
        }
        int i = 0;
        while (true) {
            int current = i;
            if (current < 6) {
                int slot = current;
                Graphics g = graphics;
                if (slot >= 0) {
                    switch (effectSlots[slot][0]) {
                        // An idle open frame at full size; pulseCount reaches 4 on the fourth
                        // frame, and from then on animationDone is true.
                        case 1:
                            drawFrame(g, effectSlots[slot][1], effectSlots[slot][2], effectSlots[slot][3], effectSlots[slot][4], 0);
                            int pulses = pulseCount + 1;
                            pulseCount = pulses;
                            if (pulses > 3) {
                                animationDone = true;
                                break;
                            }
                            break;
                        case 2:
                        case 5:
                        case 6:
                            pulseCount = 0;
                            animationDone = false;
                            // Opening shrinks the step insets toward 0, so the frame grows outward
                            // from its center in 6-pixel steps on each side.
                            int openPass = 0;
                            while (true) {
                                int pass = openPass;
                                if (pass < repeatCount) {
                                    int state = effectSlots[slot][0];
                                    int insetX = effectSlots[slot][6] * 6;
                                    int insetY = effectSlots[slot][7] * 6;
                                    if (pass == repeatCount - 1) {
                                        drawFrame(g, effectSlots[slot][1] + insetX, effectSlots[slot][2] + insetY, effectSlots[slot][3] - (insetX * 2), effectSlots[slot][4] - (insetY * 2), 0);
                                    }
                                    if (effectSlots[slot][0] == 2) {
                                        if (effectSlots[slot][6] > 0) {
                                            int next = effectSlots[slot][6] - 1;
                                            effectSlots[slot][6] = next;
                                            effectSlots[slot][6] = next;
                                        }
                                        if (effectSlots[slot][7] > 0) {
                                            int next = effectSlots[slot][7] - 1;
                                            effectSlots[slot][7] = next;
                                            effectSlots[slot][7] = next;
                                        }
                                    } else if (effectSlots[slot][0] == 5) {
                                        if (effectSlots[slot][6] > 0) {
                                            int next = effectSlots[slot][6] - 1;
                                            effectSlots[slot][6] = next;
                                            effectSlots[slot][6] = next;
                                        }
                                    } else if (effectSlots[slot][0] == 6 && effectSlots[slot][7] > 0) {
                                        int next = effectSlots[slot][7] - 1;
                                        effectSlots[slot][7] = next;
                                        effectSlots[slot][7] = next;
                                    }
                                    // When both insets reach 0 the opening state is saved in entry
                                    // 9 and the slot becomes idle; closeWindow later uses entry 9
                                    // to choose a closing state.
                                    if (effectSlots[slot][6] == 0 && effectSlots[slot][7] == 0) {
                                        effectSlots[slot][9] = effectSlots[slot][0];
                                        effectSlots[slot][0] = 1;
                                    }
                                    openPass++;
                                } else {
                                    break;
                                }
                            }
                            break;
                        case 3:
                        case 7:
                        case 8:
                            pulseCount = 0;
                            animationDone = false;
                            int closePass = 0;
                            while (true) {
                                int pass = closePass;
                                if (pass < repeatCount) {
                                    int state = effectSlots[slot][0];
                                    int insetX = effectSlots[slot][6] * 6;
                                    int insetY = effectSlots[slot][7] * 6;
                                    // Closing grows the insets back to half the size in 6-pixel
                                    // steps minus one. For a 180-wide frame that is 15 - 1 = 14
                                    // steps, the same inset an opening type 2 starts from.
                                    int limitX = (effectSlots[slot][3] / 2) / 6;
                                    int limitY = (effectSlots[slot][4] / 2) / 6;
                                    if (pass == repeatCount - 1) {
                                        drawFrame(g, effectSlots[slot][1] + insetX, effectSlots[slot][2] + insetY, effectSlots[slot][3] - (insetX * 2), effectSlots[slot][4] - (insetY * 2), 0);
                                    }
                                    if (effectSlots[slot][0] == 3) {
                                        if (effectSlots[slot][6] < limitX - 1) {
                                            int next = effectSlots[slot][6] + 1;
                                            effectSlots[slot][6] = next;
                                            effectSlots[slot][6] = next;
                                        }
                                        if (effectSlots[slot][7] < limitY - 1) {
                                            int next = effectSlots[slot][7] + 1;
                                            effectSlots[slot][7] = next;
                                            effectSlots[slot][7] = next;
                                        }
                                    } else if (effectSlots[slot][0] == 7) {
                                        if (effectSlots[slot][6] < limitX - 1) {
                                            int next = effectSlots[slot][6] + 1;
                                            effectSlots[slot][6] = next;
                                            effectSlots[slot][6] = next;
                                        }
                                    } else if (effectSlots[slot][0] == 8 && effectSlots[slot][7] < limitY - 1) {
                                        int next = effectSlots[slot][7] + 1;
                                        effectSlots[slot][7] = next;
                                        effectSlots[slot][7] = next;
                                    }
                                    // The slot is freed only when each inset the state moves
                                    // reaches its limit exactly.
                                    if (effectSlots[slot][0] == 3) {
                                        if (effectSlots[slot][6] == limitX - 1 && effectSlots[slot][7] == limitY - 1) {
                                            effectSlots[slot][0] = 0;
                                        }
                                    } else if (effectSlots[slot][0] == 7) {
                                        if (effectSlots[slot][6] == limitX - 1) {
                                            effectSlots[slot][0] = 0;
                                        }
                                    } else if (effectSlots[slot][0] == 8 && effectSlots[slot][7] == limitY - 1) {
                                        effectSlots[slot][0] = 0;
                                    }
                                    closePass++;
                                } else {
                                    break;
                                }
                            }
                            break;
                        // Type 4 alternates without end: with phase nonzero the insets fall to 0
                        // and phase becomes 0; then they rise to a quarter of the size minus one
                        // and phase becomes 1. The state value 4 is passed as the style, so
                        // drawFrame skips the background fill.
                        case 4:
                            pulseCount = 0;
                            // This setting is global and lasts, so once any type-4 slot is drawn
                            // every slot steps three times per frame.
                            repeatCount = 3;
                            if (effectSlots[slot][8] != 0) {
                                int shrinkPass = 0;
                                while (true) {
                                    int pass = shrinkPass;
                                    if (pass < repeatCount) {
                                        int insetX = effectSlots[slot][6];
                                        int insetY = effectSlots[slot][7];
                                        if (pass == repeatCount - 1) {
                                            drawFrame(g, effectSlots[slot][1] + insetX, effectSlots[slot][2] + insetY, effectSlots[slot][3] - (insetX * 2), effectSlots[slot][4] - (insetY * 2), effectSlots[slot][0]);
                                        }
                                        if (effectSlots[slot][6] > 0) {
                                            int next = effectSlots[slot][6] - 1;
                                            effectSlots[slot][6] = next;
                                            effectSlots[slot][6] = next;
                                        }
                                        if (effectSlots[slot][7] > 0) {
                                            int next = effectSlots[slot][7] - 1;
                                            effectSlots[slot][7] = next;
                                            effectSlots[slot][7] = next;
                                        }
                                        if (effectSlots[slot][6] == 0 && effectSlots[slot][7] == 0) {
                                            effectSlots[slot][8] = 0;
                                        }
                                        shrinkPass++;
                                    } else {
                                        break;
                                    }
                                }
                            } else {
                                int growPass = 0;
                                while (true) {
                                    int pass = growPass;
                                    if (pass < repeatCount) {
                                        int insetX = effectSlots[slot][6];
                                        int insetY = effectSlots[slot][7];
                                        if (pass == repeatCount - 1) {
                                            drawFrame(g, effectSlots[slot][1] + insetX, effectSlots[slot][2] + insetY, effectSlots[slot][3] - (insetX * 2), effectSlots[slot][4] - (insetY * 2), effectSlots[slot][0]);
                                        }
                                        if (effectSlots[slot][6] < (effectSlots[slot][3] / 4) - 1) {
                                            int next = effectSlots[slot][6] + 1;
                                            effectSlots[slot][6] = next;
                                            effectSlots[slot][6] = next;
                                        }
                                        if (effectSlots[slot][7] < (effectSlots[slot][4] / 4) - 1) {
                                            int next = effectSlots[slot][7] + 1;
                                            effectSlots[slot][7] = next;
                                            effectSlots[slot][7] = next;
                                        }
                                        // Phase turns back to shrinking only when both insets hit
                                        // their limits in the same step.
                                        if (effectSlots[slot][6] == (effectSlots[slot][3] / 4) - 1 && effectSlots[slot][7] == (effectSlots[slot][4] / 4) - 1) {
                                            effectSlots[slot][8] = 1;
                                        }
                                        growPass++;
                                    } else {
                                        break;
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                i = current + 1;
            } else {
                return;
            }
        }
    }

    /**
     * Draws a window frame around a rectangle using edge tiles and corner images from GameState.
     * Anchor 20 is Graphics.TOP | Graphics.LEFT. Each image group is skipped when its first image
     * is null.
     */
    public static void drawFrame(Graphics graphics, int x, int y, int width, int height, int style) {
        if (style != 4) {
            // The background extends 6 pixels left and right, 15 above and 10 below the rectangle.
            GameUtil.fillQuad(graphics, x - 6, y - 15, width + 12, height + 25, -1795162112);
        }
        // Left and right edges use a 3-pixel tile starting 6 pixels below the top. For a height of
        // 100 that gives (100 - 32) / 3 = 22 tiles covering 66 pixels.
        if (GameState.edgeImages[0] != null) {
            int innerHeight = height - 32;
            int count = innerHeight / 3;
            int i = 0;
            while (true) {
                int row = i;
                if (row < count) {
                    graphics.drawImage(GameState.edgeImages[0], x - 10, y + 6 + (row * 3), 20);
                    graphics.drawImage(GameState.edgeImages[0], x + 6 + width, y + 6 + (row * 3), 20);
                    i = row + 1;
                } else {
                    height = innerHeight + 32;
                    break;
                }
            }
        }
        if (GameState.edgeImages[1] != null) {
            // Top and bottom edges start 28 pixels in. Width is reduced by 76 to count the tiles
            // and restored inside the corner block below.
            width = width - 76;
            int count = (width / 3) + 3;
            int i = 0;
            while (true) {
                int column = i;
                if (column < count) {
                    graphics.drawImage(GameState.edgeImages[1], x + 28 + (column * 3), y - 18, 20);
                    graphics.drawImage(GameState.edgeImages[1], x + 28 + (column * 3), y + height + 10, 20);
                    i = column + 1;
                } else {
                    break;
                }
            }
        }
        // Each corner image is centered on a rectangle corner, moved 9 pixels inward horizontally
        // and 2 pixels up.
        if (GameState.borderImages[0] != null) {
            width = width + 76;
            int halfWidth = GameState.borderImages[0].getWidth() >> 1;
            int halfHeight = GameState.borderImages[0].getHeight() >> 1;
            graphics.drawImage(GameState.borderImages[0], (x - halfWidth) + 9, (y - halfHeight) - 2, 20);
            graphics.drawImage(GameState.borderImages[1], (x - halfWidth) + 9, ((y + height) - halfHeight) - 2, 20);
            graphics.drawImage(GameState.borderImages[2], ((x + width) - halfWidth) - 9, (y - halfHeight) - 2, 20);
            graphics.drawImage(GameState.borderImages[3], ((x + width) - halfWidth) - 9, ((y + height) - halfHeight) - 2, 20);
        }
    }

    /**
     * Also fills the bar, since the value is set equal to the new maximum.
     */
    public static void setBarMax(int max) {
        barValue = max;
        barMax = max;
    }

    public static void setBarValue(int value) {
        barValue = value;
    }

    /**
     * Respawns ghost i at x -10 or 250, with its x speed pointing inward: positive from the left
     * edge, negative from the right. It gets a random base height and amplitude and its age
     * restarts at 0.
     */
    private static void resetGhost(int i) {
        ghostData[i * 5] = (GameUtil.randomRange(0, 1) == 0 ? -10 : 250);
        ghostData[(i * 5) + 1] = GameUtil.randomRange(40, 280);
        ghostData[(i * 5) + 2] = GameUtil.randomRange(20, 25);
        ghostData[(i * 5) + 3] = GameUtil.randomRange(2, 3) * (ghostData[i * 5] < 0 ? 1 : -1);
        ghostData[(i * 5) + 4] = 0;
    }

    /**
     * The first call loads the image and spawns five ghosts. Each frame, every ghost moves by its
     * x speed, shows sprite frame age % 4 and bobs along a wave.
     */
    private static void drawGhostFire(Graphics graphics) {
        if (!ghostReady) {
            ghostReady = true;
            if (ghostImage == null) {
                ghostImage = GameUtil.loadImage("ghostfire");
            }
            for (int i = 0; i < 5; i++) {
                resetGhost(i);
            }
        }
        for (int i = 0; i < 5; i++) {
            int frame = ghostData[(i * 5) + 4] % 4;
            ghostData[(i * 5) + 4] = ghostData[(i * 5) + 4] + 1;
            ghostData[i * 5] = ghostData[i * 5] + ghostData[(i * 5) + 3];
            int x = ghostData[i * 5];
            // The wave phase advances 4 units per frame modulo 256, so the bobbing repeats every
            // 64 frames.
            int y = ghostData[(i * 5) + 1] + GameUtil.sinScaled(ghostData[(i * 5) + 2], (ghostData[(i * 5) + 4] << 2) % 256);
            graphics.drawRegion(ghostImage, ghostFrames[(frame << 2) + 0], ghostFrames[(frame << 2) + 1], ghostFrames[(frame << 2) + 2], ghostFrames[(frame << 2) + 3], 0, ghostData[i * 5], y, 0);
            // The ghost is respawned after drawing, once it passes 260 or -20 on x.
            if (x >= 260 || x <= -20) {
                resetGhost(i);
            }
        }
    }

    /**
     * Places firefly i near the middle of the bottom edge, x 110..130 and y 320 in fixed point. It
     * gets a random sideways speed of 2 to 8 pixels per frame in either direction and an upward
     * speed of 6 to 8 pixels per frame.
     */
    private static void resetFirefly(int i) {
        if (GameUtil.randomRange(1, 2) % 2 == 0) {
            fireflyPos[i][0] = GameUtil.randomRange(110, 130) << 8;
            fireflyPos[i][1] = 320 << 8;
            fireflyVel[i][0] = -GameUtil.randomRange(512, 2048);
            if (GameUtil.randomRange(0, 1) == 0) {
                fireflyVel[i][0] = -fireflyVel[i][0];
            }
            fireflyVel[i][1] = -GameUtil.randomRange(1536, 2048);
            return;
        }
        fireflyPos[i][0] = GameUtil.randomRange(110, 130) << 8;
        fireflyPos[i][1] = 320 << 8;
        fireflyVel[i][0] = -GameUtil.randomRange(512, 2048);
        if (GameUtil.randomRange(0, 1) == 0) {
            fireflyVel[i][0] = -fireflyVel[i][0];
        }
        fireflyVel[i][1] = -GameUtil.randomRange(1536, 2048);
    }

    /**
     * The first call loads the image, chosen by GameState.currentLevel, and spawns all 15
     * fireflies. Each frame draws a 12x13 sprite frame chosen by frameIndex parity and then moves
     * each firefly.
     */
    private static void drawFireflies(Graphics graphics) {
        int index;
        if (!fireflyReady) {
            fireflyReady = true;
            if (fireflyImage == null) {
                if (GameState.currentLevel >= 7) {
                    fireflyImage = GameUtil.loadImage("firefly1");
                } else {
                    fireflyImage = GameUtil.loadImage("firefly");
                }
            }
            for (int i = 0; i < 15; i++) {
                fireflyPos[i][0] = 0;
                fireflyPos[i][1] = 0;
                fireflyVel[i][0] = 0;
                fireflyVel[i][1] = 0;
                fireflyAccel[i][0] = 0;
                fireflyAccel[i][1] = 0;
            }
            for (int i = 0; i < 15; i++) {
                resetFirefly(i);
            }
            frameIndex = 0;
        }
        int next = 0;
        while (true) {
            index = next;
            if (index >= 15) {
                break;
            }
            // Positions are shifted right by 8 to get whole pixels before drawing.
            graphics.drawRegion(fireflyImage, (frameIndex % 2) * 12, 0, 12, 13, 0, fireflyPos[index][0] >> 8, fireflyPos[index][1] >> 8, 0);
            fireflyPos[index][0] = fireflyPos[index][0] + fireflyVel[index][0];
            fireflyPos[index][1] = fireflyPos[index][1] + fireflyVel[index][1];
            // A firefly respawns only when x or y goes negative. One drifting right past the
            // screen edge is reset only once it leaves through the top.
            if (fireflyPos[index][0] < 0 || fireflyPos[index][1] < 0) {
                resetFirefly(index);
            }
            next = index + 1;
        }
        frameIndex = frameIndex + 1;
    }

    /**
     * Scrolls two copies of the cloud image left by 3 pixels per call, side by side and anchored
     * to the bottom edge (36 is Graphics.BOTTOM | Graphics.LEFT). Loading the image the first time
     * also resets the shared frameIndex.
     */
    public static void drawCloud(Graphics graphics) {
        if (cloudImage == null) {
            cloudImage = GameUtil.loadImage("cloud");
            frameIndex = 0;
        }
        frameIndex = frameIndex - 3;
        graphics.drawImage(cloudImage, frameIndex, 320, 36);
        graphics.drawImage(cloudImage, frameIndex + cloudImage.getWidth(), 320, 36);
        // After one full image width the offset returns to 0, so the pair tiles without a gap. For
        // a 240-pixel image this happens after 80 calls.
        if (frameIndex <= -cloudImage.getWidth()) {
            frameIndex = 0;
        }
    }
}

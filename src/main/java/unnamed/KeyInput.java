/*
 * Turns raw key states into per-update masks of keys held, keys newly pressed and quick second
 * taps. Real input arrives through enqueue into a small ring buffer, and update drains one state
 * per call. While a script set by setSequence is playing, update builds key states from the script
 * instead and leaves the queue alone. Both paths feed the same edge detection, so the getters
 * report the latest update.
 */
package unnamed;

import java.util.Vector;

import game.GameState;

public final class KeyInput {

    /**
     * pressedBits holds the keys down in the latest update, triggerBits those not down in the
     * update before, and repeatBits marks a repeated trigger.
     */
    private static int pressedBits;
    private static int triggerBits;
    private static int repeatBits;
    private static int lastTrigger;
    private static int holdFrames;
    public static int lastState;

    /**
     * Six slots but at most five states, since one slot stays empty so that head == tail can only
     * mean empty.
     */
    private static int[] queue = new int[6];
    private static int queueHead;
    private static int queueTail;

    /**
     * Scripted steps as decimal strings, four per step: key index, action, frame count, extra
     * reset frames.
     */
    private static Vector sequence = new Vector();
    private static boolean playing;

    public static void reset() {
        pressedBits = 0;
        triggerBits = 0;
        repeatBits = 0;
        lastTrigger = 0;
        holdFrames = 0;
        lastState = 0;
        for (int i = 0; i < 6; i++)
            queue[i] = 0;
        queueHead = 0;
        queueTail = 0;
    }

    /**
     * A full buffer drops the state and returns false, e.g. head 4 with tail 5, since (4 + 1) % 6
     * == 5.
     */
    public static boolean enqueue(int state) {
        if ((queueHead + 1) % 6 == queueTail)
            return false;
        queue[queueHead] = state;
        queueHead = (queueHead + 1) % 6;
        return true;
    }

    /**
     * Steps are appended after any still pending, and update reads them in groups of four.
     */
    public static void setSequence(int[] seq) {
		playing = true;
        for (int i = 0; i < seq.length; i++)
            sequence.addElement(String.valueOf(seq[i]));
    }

    public static void update() {
		// Once no steps remain the script ends, and only when scene 16 was entered from a scene
		// other than 15 is that scene set again.
		if (playing) {
			if (sequence.size() == 0) {
				playing = false;
				if (GameState.sceneId == 16
						&& GameState.prevSceneId != 15) {
					GameState.setScene(GameState.sceneId);
					if (GameState.prevSceneId == 16
							|| GameState.prevSceneId == 4)
						EventManager.update();
				}
				return;
			}
            int count = Integer.parseInt((String) sequence.elementAt(2));
            int action = Integer.parseInt((String) sequence.elementAt(1));
            int flags = Integer.parseInt((String) sequence.elementAt(3));
            // Index n selects the same bit as digit key n in keyToBit, and 10 and 11 select the
            // bits for '*' and '#'; e.g. index 2 gives 1, the bit of key 50.
            int key;
            // scripted key index to key bit
            switch (Integer.parseInt((String) sequence.elementAt(0))) {
            case 0:
                key = 16;
                break;
            case 1:
                key = 32;
                break;
            case 2:
                key = 1;
                break;
            case 3:
                key = 64;
                break;
            case 4:
                key = 4;
                break;
            case 5:
                key = 0x4000;
                break;
            case 6:
                key = 8;
                break;
            case 7:
                key = 256;
                break;
            case 8:
                key = 2;
                break;
            case 9:
                key = 512;
                break;
            case 10:
                key = 1024;
                break;
            case 11:
                key = 2048;
                break;
            default:
                key = -1;
                break;
            }
			int keyA = key;
			// Action 2 drops the key from the held mask first, so it reads as a fresh trigger on
			// every frame of the step.
			if (action == 2)
				pressedBits &= ~key;
            // A step with count 3 presses its key for three updates; the fourth sees count 0,
            // clears key to 0 and removes the step, so that update releases everything.
            if (count == 0) {
                key &= ~keyA;
                // Each extra frame clears all input, the queue included, and returns before the
                // tap logic runs.
                if (flags > 0) {
                    reset();
                    flags--;
					sequence.removeElementAt(3);
					sequence.insertElementAt(String.valueOf(flags), 3);
                    return;
                } else {
						sequence.removeElementAt(3);
						sequence.removeElementAt(2);
						sequence.removeElementAt(1);
						sequence.removeElementAt(0);
                }
            } else if (count > 0) {
                count--;
				sequence.removeElementAt(2);
				sequence.insertElementAt(String.valueOf(count), 2);
            }
            triggerBits = key & ~pressedBits;
            pressedBits = key;
        } else {
            int state;
			// With nothing queued, lastState is reused, so a held key stays held.
			if (queueHead == queueTail) {
                state = lastState;
            } else {
                state = queue[queueTail];
                queueTail = (queueTail + 1) % 6;
            }
            triggerBits = state & ~pressedBits;
            pressedBits = state;
        }

        // A trigger repeats only if it equals the previous one within six updates; tapping one key
        // at updates 0 and 4 sets repeatBits at 4, and lastTrigger is then cleared so a third tap
        // starts over.
        holdFrames++;
        if (triggerBits != 0) {
            if (lastTrigger == 0 || holdFrames >= 6 || lastTrigger != triggerBits) {
                holdFrames = 0;
                repeatBits = 0;
                lastTrigger = triggerBits;
			} else {
                repeatBits = triggerBits;
                lastTrigger = 0;
            }
        } else if (repeatBits != 0) {
            // repeatBits lasts a single update.
            repeatBits = 0;
        }
    }

    public static boolean isPressed(int bit) {
        return (pressedBits & bit) != 0;
    }

    public static boolean hasTrigger() {
        return triggerBits != 0;
    }

    public static boolean isTriggered(int bit) {
        return (triggerBits & bit) != 0;
    }

    /**
     * Negative codes are folded onto positive ones, so -3, 3 and 52 all give bit 4; unlisted codes
     * give 0.
     */
    public static int keyToBit(int keyCode) {
        if (keyCode < 0)
            keyCode = -keyCode;
        switch (keyCode) {
        case -1:
            return 0x8000;
        case 1:
        case 50:
            return 1;
        case 2:
        case 56:
            return 2;
        case 3:
        case 52:
            return 4;
        case 4:
        case 54:
            return 8;
        case 5:
        case 53:
            return 0x4000;
        case 6:
            return 0x1000;
        case 7:
            return 0x2000;
        case 48:
            return 16;
        case 49:
            return 32;
        case 51:
            return 64;
        case 55:
            return 256;
        case 57:
            return 512;
        case 42:
            return 1024;
        case 35:
            return 2048;
        default:
            return 0;
        }
    }
}

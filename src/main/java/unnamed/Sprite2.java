/*
 * Plays frame animations whose timing, hit boxes and drawing come from the packed tables of a
 * MapLayer. setFrame picks an animation, advance steps its frame by the stored durations, and each
 * frame change rebuilds boxes through updateParts. draw renders any animation frame as a list of
 * image pieces, mirrored on request. Flag bits steer playback: 1 stops ticking, 2 plays backwards,
 * 4 marks a finished pass or a held frame, 8 stops on the end frame instead of wrapping.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite2 {

    public MapLayer map;

    public int tileIndex;
    public int tick;
    public int frameIndex;
    public int pause;

    /**
     * Twelve box values derived from the current frame; see updateParts for the layout.
     */
    public short[] boxes = new short[12];

    private int flags;
    private int direction;

    /**
     * Shared return buffers of readPartSet, one per side, so a result is valid only until the next
     * read of that side by any instance.
     */
    private static short[] scratchA = new short[4];
    private static short[] scratchB = new short[4];

    public Sprite2(MapLayer mapLayer) {
        this.map = mapLayer;
    }

    public final void setFlag(int flag) {
        flags |= flag;
    }

    public final boolean hasFlag(int flag) {
        // True only when every bit of the mask is set, e.g. hasFlag(3) needs both 1 and 2.
        return (flags & flag) == flag;
    }
    public final boolean hasAnimFlag(int flag) { return hasFlag(flag); }

    public final void clearFlag(int flag) {
        flags &= ~flag;
    }

    /**
     * Clears the four playback flags; higher bits and tileIndex are kept.
     */
    public final void reset() {
        clearFlag(0x0F);
        tick = 0;
        frameIndex = 0;
        pause = 0;
        direction = 0;
    }

    /**
     * The first argument is used as the animation index; flag 1 leaves tick at -1, which advance
     * never raises, so the frame index set here stays.
     */
    public final void start(int flags, int param) {
        setFlag(1);
        setFrame(flags);
        frameIndex = getFrameCountOf(flags) - 1;
    }

    /**
     * A negative index is rejected with nothing changed; with flag 2, playback starts at the last
     * frame, since tileAttrs holds each animation's frame count.
     */
    public final boolean setFrame(int index) {
        if (index < 0)
            return false;
        this.tileIndex = index;
        if (hasFlag(2)) {
            frameIndex = map.tileAttrs[tileIndex] - 1;
        } else {
            frameIndex = 0;
        }
        if (hasFlag(1)) {
            tick = -1;
        } else {
            tick = 0;
        }
        clearFlag(4);
        updateParts();
        return true;
    }

    /**
     * Boxes 0-3 come from the first part set, 4-7 from the second; 8 and 9 repeat the first set's
     * horizontal ends in swapped order, and 10 and 11 are its horizontal and vertical midpoints.
     */
    private void updateParts() {
        short[] set1 = readPartSet((byte) 1, tileIndex, frameIndex);
        short[] set2 = readPartSet((byte) 2, tileIndex, frameIndex);
        setPart(1, set1[1]);
        setPart(3, set1[3]);
        setPart(5, set2[1]);
        setPart(7, set2[3]);
        // >> 1 rounds down, so vertical ends -20 and -5 give -13.
        setPart(11, (set1[1] + set1[3]) >> 1);

        // Facing -1 mirrors horizontal values: ends a and b become -b and -a, so their order
        // holds; -5 and 10 become -10 and 5, with midpoint -(5 >> 1) = -2.
        if (direction == -1) {
            setPart(0, -set1[2]);
            setPart(2, -set1[0]);
            setPart(4, -set2[2]);
            setPart(6, -set2[0]);
            setPart(8, -set1[2]);
            setPart(9, -set1[0]);
            setPart(10, -((set1[2] + set1[0]) >> 1));
        } else {
            setPart(0, set1[0]);
            setPart(2, set1[2]);
            setPart(4, set2[0]);
            setPart(6, set2[2]);
            setPart(8, set1[2]);
            setPart(9, set1[0]);
            setPart(10, (set1[2] + set1[0]) >> 1);
        }
    }

    public final void setPart(int index, int value) {
        boxes[index] = (short) value;
    }

    public final void setDirection(int dir) {
        direction = dir;
    }

    public final int getDirection() {
        return direction;
    }

    public final int getFrameCountOf(int baseIndex) {
        return map.tileAttrs[baseIndex];
    }

    /**
     * The frame's first table value keeps a part index in its low 10 bits; codes at index*2 and
     * index*2+1 pick four-short rows from rowData for side 1 and colData for side 2.
     */
    private short[] readPartSet(byte side, int index, int frame) {
        int raw = map.pairs[map.tileOffsets[index] + (frame << 1)];
        int idx = raw & 1023;
        switch (side) {
        case 1:
            int v1 = (idx << 1);
            int offset1 = (map.codes[v1] & 0xFF) << 2;
            System.arraycopy(map.rowData, offset1, scratchB, 0, 4);
            return scratchB;
        case 2:
            int v2 = (idx << 1) + 1;
            int offset2 = (map.codes[v2] & 0xFF) << 2;
            System.arraycopy(map.colData, offset2, scratchA, 0, 4);
            return scratchA;
        default:
            return null;
        }
    }

    /**
     * Records lie five bytes apart, and the first four bytes of the current animation's record are
     * returned in a new array.
     */
    public final byte[] readCellData() {
        byte[] buf = new byte[4];
        byte[] src = map.records;
        int v4 = map.tileBytes[tileIndex] * 5;
        System.arraycopy(src, v4, buf, 0, buf.length);
        return buf;
    }

    public final void draw(Graphics g, int baseIndex, int frame, int x,
            int y, boolean invert, short[] patch) {
        short[] state = (patch == null) ? map.state : patch;
        int h;

        // Each entry's frame is refreshed first: the high byte of its state selects ids[h] when 0,
        // otherwise an alternate from groups[h], and the low byte goes to copyFrom as an offset;
        // patch replaces map.state when given.
        for (h = 0; h < map.entryCount; h++) {
            int slot = (state[h] >> 8) & 255;
            int offset = state[h] & 255;
            map.frameIndex[h] = (slot == 0) ? map.ids[h]
                    : map.groups[h][slot - 1];
            int frameIdx = map.frameIndex[h];
            MapLayer.frames[frameIdx].copyFrom(MapLayer.frames[map.ids[h]], offset);
        }

        int move = map.pairs[map.tileOffsets[baseIndex] + (frame << 1)];
        int index = move & 1023;

        // The frame has flags[index] pieces from blockOffsets[index]; each value packs rotation in
        // bits 28-30, an index into offsets in bits 18-27, and 9-bit x and y offsets below.
        for (h = 0; h < map.flags[index]; h++) {
            int entry = map.blockOffsets[index] + h;
            int value = map.values[entry];
            int mode = (value >> 18) & 1023;
            int offsetx = (value >> 9) & 511;
            int offsety = value & 511;
            int rot = (value >> 28) & 7;
            // sign-extend the 9-bit offsets
            if ((offsetx & 256) != 0)
                offsetx |= 4294966784L;
            // Or-ing the long constant sets every bit above bit 8 once narrowed back to int, so
            // 496 becomes -16.
            if ((offsety & 256) != 0)
                offsety |= 4294966784L;

            // The high 16 bits pick the image and the low 16 its frame; a piece whose image is not
            // found is skipped.
            int p2 = map.offsets[mode];
            int fx = (p2 >> 16) & '\uffff';
            int fy = p2 & '\uffff';
            SpriteFrames spr = map.findImage(fx);
            if (spr != null) {
                // Mirroring swaps rotation codes in pairs and reflects the x offset, using height
                // instead of width for codes 1, 3, 6 and 7; offset 3 with width 10 gives -13, so a
                // piece spanning 3 to 13 spans -13 to -3.
                if (invert) {
                    switch (rot) {
                    case 0:
                        rot = 4;
                        break;
                    case 4:
                        rot = 0;
                        break;
                    case 3:
                        rot = 7;
                        break;
                    case 2:
                        rot = 5;
                        break;
                    case 5:
                        rot = 2;
                        break;
                    case 1:
                        rot = 6;
                        break;
                    case 6:
                        rot = 1;
                        break;
                    case 7:
                        rot = 3;
                        break;
                    }
                    if (rot == 6 || rot == 7 || rot == 1 || rot == 3) {
                        offsetx = -offsetx - spr.getFrameHeight(fy);
                    } else {
                        offsetx = -offsetx - spr.getFrameWidth(fy);
                    }
                }
                spr.draw(g, fy, x + offsetx, y + offsety, 20, rot);
            }
        }
    }

    /**
     * The second value per frame holds four 4-bit fields; for 0x1234 getPartLowBits gives 4,
     * getPartMidBits 3, getAnimStep 2 and frameTag 1, and hasPartFlag is true when any is nonzero.
     */
    public final boolean hasPartFlag(int baseIndex, int frame) {
        int v = map.pairs[map.tileOffsets[baseIndex] + (frame << 1) + 1];
        return (v != 0);
    }

    public final int getPartLowBits(int baseIndex, int frame) {
        int v = map.pairs[map.tileOffsets[baseIndex] + (frame << 1) + 1];
        return v & 15;
    }

    public final int getPartMidBits(int baseIndex, int frame) {
        int v = map.pairs[map.tileOffsets[baseIndex] + (frame << 1) + 1];
        return (v & 240) >> 4;
    }

    public final int getAnimStep(int baseIndex, int frame) {
        int v = map.pairs[map.tileOffsets[baseIndex] + (frame << 1) + 1];
        return (v & 3840) >> 8;
    }

    public final int frameTag(int baseIndex, int frame) {
        int v = map.pairs[map.tileOffsets[baseIndex] + (frame << 1) + 1];
        return (v & 61440) >> 12;
    }

    public static int getLayerCount() {
        return 3;
    }

    /**
     * tick grows by 3 per call, and a frame moves on once tick reaches (duration + pause) * 3,
     * with duration in bits 10-14 of its first value; duration 4 and pause 0 change frame on the
     * fourth call. pause lengthens one frame and is cleared when it ends.
     */
    public final void advance() {
        if (tileIndex < 0)
            return;
        if (!hasFlag(2)) {
            if (!hasFlag(1)) {
                tick += 3;
            } else {
                setFlag(4);
            }
            int offset = map.tileOffsets[tileIndex];
            // If the lookup throws, the exception is printed and the frame still advances.
            try {
                if (tick < (((map.pairs[offset + (frameIndex << 1)] >> 10) & 31) + pause)
                        * 3)
                    return;
                pause = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            tick = 0;
            frameIndex++;
            if (frameIndex < map.tileAttrs[tileIndex]) {
                updateParts();
                return;
            }
            // After the last frame, flag 8 keeps it; otherwise playback wraps to frame 0.
            setFlag(4);
            if (hasFlag(8)) {
                frameIndex--;
                return;
            } else {
                frameIndex = 0;
                updateParts();
                return;
            }
        } else {
            if (!hasFlag(1)) {
                tick += 3;
            } else {
                setFlag(4);
            }
            int offset = map.tileOffsets[tileIndex];
            try {
                if (tick < (((map.pairs[offset + (frameIndex << 1)] >> 10) & 31) + pause)
                        * 3)
                    return;
                pause = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            tick = 0;
            frameIndex--;
            if (frameIndex >= 0) {
                updateParts();
                return;
            }
            // Backwards, flag 8 keeps frame 0; otherwise playback wraps to the last frame.
            setFlag(4);
            if (hasFlag(8)) {
                frameIndex++;
                return;
            } else {
                frameIndex = map.tileAttrs[tileIndex] - 1;
                updateParts();
                return;
            }
        }
    }

}

/*
 * Reads map layers, and the sprite frame sets they reference, from one resource, loading only the
 * requested layers and only the frame sets those layers use. load reads section offsets first so
 * unwanted layers and frame sets can be skipped by byte length, and readEntries parses each kept
 * layer's tables in a fixed order. markUsed builds a bitset of frame set ids from entry ids and
 * their groups; releaseUnused uses the same bitset to release those frame sets and clear the
 * layers. findImage resolves an entry id through the static frames array.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class MapLayer {
    public short entryCount;
    protected short[] ids;
    private short[][] subRefs;
    protected short[][] groups;
    private short dataCount;
    protected int[] offsets;
    private short blockCount;
    protected byte[] codes;
    protected byte[] flags;
    protected short[] blockOffsets;
    private short valueCount;
    protected int[] values;
    private short tileCount;
    protected byte[] tileBytes;
    public byte[] tileAttrs;
    protected short[] tileOffsets;
    private short pairCount;
    protected short[] pairs;	//two shorts per entry
    private short rowCount;
    private short colCount;
    protected short[] rowData;	//four shorts per entry
    protected short[] colData;	//four shorts per entry
    private short recordCount;
    protected byte[] records;	//five bytes per record
    protected short[] frameIndex;	//frame set index per entry, initially the entry id
    protected short[] state;
    public static SpriteFrames[] frames;

    /**
     * Drops the bulk tables but keeps ids, groups, frameIndex and state, so findImage and markUsed
     * still work on a cleared layer.
     */
    public final void clear() {
        this.offsets = null;
        this.codes = null;
        this.flags = null;
        this.values = null;
        this.tileBytes = null;
        this.tileAttrs = null;
        this.pairs = null;
        this.rowData = null;
        this.colData = null;
        this.records = null;
    }

    /**
     * Layout in order: entry ids; per entry a short count and that many sub references; per entry
     * a byte count and that many group ids; an int table; block codes (two bytes each), block
     * flags and blockCount + 1 shorts; int values; tile bytes, tile attributes and tileCount + 1
     * shorts; then pairs, row and column tables and five-byte records. Nothing marks where a table
     * ends, so this order must match the file exactly.
     */
    private void readEntries(DataInputStream input) throws IOException {
        this.entryCount = input.readShort();
        this.ids = new short[this.entryCount];
        this.frameIndex = new short[this.entryCount];
        this.subRefs = new short[this.entryCount][];
        this.groups = new short[this.entryCount][];

        int i;
        int count;
        for(i = 0; i < this.entryCount; ++i) {
            this.ids[i] = input.readShort();
            this.frameIndex[i] = this.ids[i];
        }

        for(i = 0; i < this.entryCount; ++i) {
            count = input.readShort();
            this.subRefs[i] = new short[count];

            for(int j = 0; j < count; ++j) {
                this.subRefs[i][j] = input.readShort();
            }
        }

        for(i = 0; i < this.entryCount; ++i) {
            count = input.readByte();
            this.groups[i] = new short[count];

            for(int j = 0; j < count; ++j) {
                this.groups[i][j] = input.readShort();
            }
        }

        this.dataCount = input.readShort();
        this.offsets = new int[this.dataCount];

        int length;
        for(i = 0; i < this.dataCount; ++i) {
            this.offsets[i] = input.readInt();
        }

        this.blockCount = input.readShort();
        this.codes = new byte[this.blockCount << 1];
        input.readFully(this.codes);
        this.flags = new byte[this.blockCount];
        input.readFully(this.flags);
        this.blockOffsets = new short[this.blockCount + 1];

        for(i = 0; i < this.blockOffsets.length; ++i) {
            this.blockOffsets[i] = input.readShort();
        }

        this.valueCount = input.readShort();
        this.values = new int[this.valueCount];

        for(i = 0; i < this.valueCount; ++i) {
            this.values[i] = input.readInt();
        }

        this.tileCount = input.readShort();
        this.tileBytes = new byte[this.tileCount];
        input.readFully(this.tileBytes);
        this.tileAttrs = new byte[this.tileCount];
        input.readFully(this.tileAttrs);
        this.tileOffsets = new short[this.tileCount + 1];

        for(i = 0; i < this.tileOffsets.length; ++i) {
            this.tileOffsets[i] = input.readShort();
        }

        this.pairCount = input.readShort();
        this.pairs = new short[this.pairCount << 1];

        for(i = 0; i < this.pairs.length; ++i) {
            this.pairs[i] = input.readShort();
        }

        this.rowCount = input.readShort();
        this.colCount = input.readShort();
        this.rowData = new short[this.rowCount << 2];
        this.colData = new short[this.colCount << 2];

        length = this.rowData.length;
        for(i = 0; i < length; ++i) {
            this.rowData[i] = input.readShort();
        }

        length = this.colData.length;
        for(i = 0; i < length; ++i) {
            this.colData[i] = input.readShort();
        }

        this.recordCount = input.readShort();
        this.records = new byte[this.recordCount * 5];
        input.readFully(this.records);

		// Allocates the zeroed state array for the new entries.
		this.snapshotState();
    }

    protected final SpriteFrames findImage(int id) {
        int index;
        // Linear search by id; the match's frameIndex entry, which starts as the id itself, picks
        // the frame set.
        for(index = 0; index < this.entryCount && this.ids[index] != id; ++index) {	//find the entry with the given id
            ;
        }

        return frames[this.frameIndex[index]];
    }

	public final short[] snapshotState() {
        if(this.state == null) {
            this.state = new short[this.entryCount];
        }

        // Callers get a copy, so changing it leaves state untouched.
        short[] copy = new short[this.entryCount];
        System.arraycopy(this.state, 0, copy, 0, this.entryCount);
        return copy;
    }

    private void markUsed(long[] used) {
        for(int i = 0; i < this.ids.length; ++i) {
            // Sets bit id % 64 of word id / 64: id 70 sets bit 6 of word 1. Group members are
            // marked the same way.
            used[this.ids[i] / 64] |= 1L << this.ids[i] % 64;
            for(int j = 0; j < this.groups[i].length; ++j) {
                used[this.groups[i][j] / 64] |= 1L << this.groups[i][j] % 64;
            }
        }

    }

    public static void releaseUnused(int[] indices, MapLayer[] layers, SpriteFrames[] frameSets) {
        // One bit per frame set, rounded up to whole 64-bit words; ids must stay below 64 *
        // used.length.
        long[] used = new long[frameSets.length / 64 + 1];
        for(int i = 0; i < indices.length; ++i) {
            if(layers[indices[i]] != null) {
                layers[indices[i]].markUsed(used);
                layers[indices[i]].clear();
            }
        }

        for(int i = 0; i < frameSets.length; ++i) {
            if((used[i / 64] & 1L << i % 64) != 0L) {
                // Releases exactly the frame sets marked by the listed layers.
                frameSets[i].release();
            }
        }

    }

    public static MapLayer[] load(String path, int[] indices, MapLayer[] layers, SpriteFrames[] frameSets) {
        // Layout: short layer count, short frame set count, layerCount + 1 int offsets, the layer
        // sections, frameSetCount + 1 int offsets, then the frame set sections.
        DataInputStream input = new DataInputStream("".getClass().getResourceAsStream(path));

        try {
            long[] used = new long[frameSets.length / 64 + 1];
            short layerCount = input.readShort();
            short frameSetCount = input.readShort();
            int[] layerOffsets = new int[layerCount + 1];

            int next;
            for(next = 0; next < layerOffsets.length; ++next) {
                layerOffsets[next] = input.readInt();
            }

            // Sorted ascending in place because the pass below meets layers in file order; the
            // caller's array is reordered too.
            sortIndices(indices);
            next = 0;

            //layer section, reads only the requested layers
            int i;
            for(i = 0; i < layers.length; ++i) {
                if(indices.length > 0 && i == indices[next]) {
                    layers[i] = new MapLayer();
                    layers[i].readEntries(input);

                    ++next;
                    // next is held at the last index so indices[next] stays in bounds after the
                    // final match.
                    if(next >= indices.length - 1) {
                        next = indices.length - 1;
                    }
                } else if(i < layerCount) {
                    // Adjacent offsets differ by one section's length: offsets 10 and 74 skip 64
                    // bytes.
                    input.skip((long)(layerOffsets[i + 1] - layerOffsets[i]));
                }
            }

            int[] frameOffsets = new int[frameSetCount + 1];
            for(i = 0; i < frameOffsets.length; ++i) {
                frameOffsets[i] = input.readInt();
            }

            for(i = 0; i < indices.length; ++i) {
                // Each requested layer must be loaded by now, since markUsed is called on it
                // without a null check.
                layers[indices[i]].markUsed(used);
            }

            //frame set section, reads only the frame sets used by the loaded layers
            for(i = 0; i < frameSets.length && i < frameOffsets.length - 1; ++i) {
                if((used[i / 64] & 1L << i % 64) != 0L) {
                    frameSets[i] = SpriteFrames.read(input);
                } else {
                    input.skip((long)(frameOffsets[i + 1] - frameOffsets[i]));	//skip an unused frame set
                }
            }

            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The passed array is filled in place and returned; after an exception it holds whatever
        // was read.
        return layers;
    }

    private static void sortIndices(int[] values) {
        for(int i = 1; i < values.length; ++i) {
            for(int j = values.length - 1; j >= i; --j) {
                if(values[j] < values[j - 1]) {
                    int swap = values[j - 1];
                    values[j - 1] = values[j];
                    values[j] = swap;
                }
            }
        }

    }
}

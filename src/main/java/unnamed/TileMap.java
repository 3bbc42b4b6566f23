/*
 * loadLevel reads one level from a packed resource in a single forward pass: offset tables, the
 * chosen level's header and three layers, one chosen block from each of two sections, then sprite
 * data, skipping everything not selected. The slots listed by the two blocks become the new
 * activeBits set; slots no longer listed are released, new ones read from the stream, and slots in
 * both keep their sprites. getTile and setCell then read and edit the layers, and unload clears
 * them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

// Tile map level manager. Loads level data (tile layers and the entity sprites a level needs)
// from resource streams.
// Stores entities in the global entities array and tracks which entity slots are loaded
// in a bitmask of 64-bit words.
public final class TileMap {

    /**
     * Columns or rows times the cell size, stored through a short cast.
     */
    public int pixelWidth;
    public int pixelHeight;
    /**
     * Only the low 8 bits are read, so both lie in 0 to 255.
     */
    public int columns;
    public int rows;
    public int scale = 3;

    /**
     * Each holds columns * rows bytes at index row * columns + col; setCell numbers them 0, 1 and
     * 2.
     */
    public byte[] typeLayer;
    public byte[] stateLayer;
    public byte[] tileLayer;

    private static TileMap instance;

    /**
     * loadLevel fills and releases entries but does not create the array, which must already hold
     * GameData.slotCount entries.
     */
    public static SpriteFrames[] entities;
    /**
     * Slot s is bit s % 64 of word s / 64: slot 70 is bit 6 of word 1.
     */
    public static long[] activeBits;
    private byte firstCount;
    private short[] firstIndices;
    private short[][] firstLists;
    protected byte[] firstBlobA;
    protected byte[] firstBlobB;
    private byte secondCount;
    private short[] secondIndices;
    private short[][] secondLists;
    protected byte[] secondBlobA;
    protected byte[] secondBlobB;
    static byte cellWidth;
    static byte cellHeight;
    /**
     * Bits under mask 240 of the last cell getTile read inside the grid.
     */
    public static int lastNibble;

    private TileMap() {
    }

    public static TileMap getInstance() {
        if (instance == null) {
            instance = new TileMap();
        }
        return instance;
    }

    /**
     * Offset tables hold count + 1 cumulative offsets, so entry i + 1 marks where block i ends and
     * index, stopA and stopB need that next entry. Every skip is relative to the current position,
     * so the reads must stay in this order.
     */
    public final void loadLevel(int index, String resourcePath) {
        DataInputStream stream = null;

        try {
            if (activeBits == null) {
                // Created once and kept across loads, so it holds the previous level's slots; 100
                // slots give 100 / 64 + 1 = 2 words.
                activeBits = new long[GameData.slotCount / 64 + 1];
            }

            long[] fileBits = new long[activeBits.length];
            long[] removeBits = new long[activeBits.length];
            long[] addBits = new long[activeBits.length];

            // String.class resolves the path; one starting with '/' is read from the class path
            // root.
            InputStream jarStream = resourcePath.getClass().getResourceAsStream(resourcePath);
            stream = new DataInputStream(jarStream);

            // First offset table, read past but not used
            int[] tableA = new int[stream.readByte() + 1];
            for (int i = 0; i < tableA.length; ++i) {
                tableA[i] = stream.readInt();
            }

            // Level offset table
            int[] tableB = new int[stream.readByte() + 1];
            for (int i = 0; i < tableB.length; ++i) {
                tableB[i] = stream.readInt();
            }

            // Skip to the selected level's block
            stream.skip((long) tableB[index]);

            // Read header
            this.columns = stream.readShort() & 0xFF;
            this.rows = stream.readShort() & 0xFF;
            cellWidth = stream.readByte();
            cellHeight = stream.readByte();
            // Example: 40 columns of 16-pixel cells give 640.
            this.pixelWidth = (short) (this.columns * cellWidth);
            this.pixelHeight = (short) (this.rows * cellHeight);

            // Block indices into the two following sections
            byte stopA = stream.readByte();
            byte stopB = stream.readByte();

            // Read the cell byte maps
            this.typeLayer = new byte[this.columns * this.rows];
            stream.readFully(this.typeLayer);

            this.stateLayer = new byte[this.columns * this.rows];
            stream.readFully(this.stateLayer);

            this.tileLayer = new byte[this.columns * this.rows];
            stream.readFully(this.tileLayer);
            this.remapTiles();

            // Skip the remaining level blocks
            stream.skip((long) (tableB[tableB.length - 1] - tableB[index + 1]));

            // Offset table of the first section: count byte, then count + 1 ints
            int[] tablePosA = new int[(stream.readByte() & 0xFF) + 1];
            for (int i = 0; i < tablePosA.length; ++i) {
                tablePosA[i] = stream.readInt();
            }

            // Skip to the selected block of the first section
            stream.skip((long) tablePosA[stopA]);

            this.firstCount = stream.readByte();
            this.firstIndices = new short[this.firstCount];
            this.firstLists = new short[this.firstCount][];

            // Mark the entity slots this block needs
            for (int i = 0; i < this.firstCount; ++i) {
                this.firstIndices[i] = stream.readShort();
                // A repeated slot number just sets the same bit again.
                fileBits[this.firstIndices[i] / 64] |= 1L << this.firstIndices[i] % 64;
            }
            for (int i = 0; i < this.firstCount; ++i) {
                int len = stream.readShort();
                this.firstLists[i] = new short[len];

                for (int j = 0; j < len; ++j) {
                    this.firstLists[i][j] = stream.readShort();
                }
            }

            // The count is read unsigned and doubled: 3 reads 6 bytes.
            this.firstBlobA = new byte[(stream.readByte() & 0xFF) << 1];
            stream.readFully(this.firstBlobA);
            this.firstBlobB = new byte[(stream.readByte() & 0xFF) << 1];
            stream.readFully(this.firstBlobB);

            // Skip the rest of the first section
            stream.skip((long) (tablePosA[tablePosA.length - 1] - tablePosA[stopA + 1]));

            // Offset table of the second section: count byte, then count + 1 ints
            int[] tablePosB = new int[(stream.readByte() & 0xFF) + 1];
            for (int i = 0; i < tablePosB.length; ++i) {
                tablePosB[i] = stream.readInt();
            }

            // Skip to the selected block of the second section
            stream.skip((long) tablePosB[stopB]);

            this.secondCount = stream.readByte();
            this.secondIndices = new short[this.secondCount];
            this.secondLists = new short[this.secondCount][];

            // Mark the entity slots this block needs
            for (int i = 0; i < this.secondCount; ++i) {
                this.secondIndices[i] = stream.readShort();
                fileBits[this.secondIndices[i] / 64] |= 1L << this.secondIndices[i] % 64;
            }
            for (int i = 0; i < this.secondCount; ++i) {
                int len = stream.readShort();
                this.secondLists[i] = new short[len];

                for (int j = 0; j < len; ++j) {
                    this.secondLists[i][j] = stream.readShort();
                }
            }

            this.secondBlobA = new byte[(stream.readByte() & 0xFF) << 1];
            stream.readFully(this.secondBlobA);
            this.secondBlobB = new byte[(stream.readByte() & 0xFF) << 1];
            stream.readFully(this.secondBlobB);

            // Skip the rest of the second section
            stream.skip((long) (tablePosB[tablePosB.length - 1] - tablePosB[stopB + 1]));

            // Read and load sprites
            int[] spritePositions = new int[GameData.slotCount + 1];

            // Neighbouring offsets give each slot's data length.
            for (int i = 0; i < spritePositions.length; ++i) {
                spritePositions[i] = stream.readInt();
            }
            // removeBits keeps slots loaded but unneeded, addBits slots needed but unloaded, so
            // activeBits ends equal to fileBits. Example: active 0110, file 0011 give remove 0100,
            // add 0001, active 0011.
            for (int i = 0; i < activeBits.length; ++i) {
                removeBits[i] = (activeBits[i] ^ fileBits[i]) & activeBits[i];

                addBits[i] = (activeBits[i] ^ fileBits[i]) & fileBits[i];

                activeBits[i] |= addBits[i];

                activeBits[i] &= ~removeBits[i];
            }

            for (int i = 0; i < GameData.slotCount; ++i) {
                if ((removeBits[i / 64] & 1L << i % 64) != 0L) {
                    entities[i].release();
                }
            }

            for (int i = 0; i < GameData.slotCount; ++i) {
                if ((addBits[i / 64] & 1L << i % 64) != 0L) {
                    // Sprites are read strictly in slot order; unneeded slots are passed over by
                    // their length.
                    entities[i] = SpriteFrames.read(stream);
                } else {
                    stream.skip((long) (spritePositions[i + 1] - spritePositions[i]));
                }
            }

            stream.close();
        } catch (Exception e) {
            try { stream.close(); } catch (Exception ex) { }
        }
    }

    /**
     * Two else-if chains run per cell, the second on the first's result; within a chain a cell
     * changes once, so 10 and 12 swap without flipping back. Codes 17 to 22 become negative bytes
     * with the 128 bit set: 20 becomes -122, which getTile reads as tile 6 with lastNibble 128.
     * loadLevel calls it once per load; another call would remap again, e.g. 14 to 17 to -119.
     */
    private void remapTiles() {
        for (int i = 0; i < this.tileLayer.length; ++i) {
            if (this.tileLayer[i] == 6) {
                this.tileLayer[i] = 6;
            } else if (this.tileLayer[i] == 5) {
                this.tileLayer[i] = 5;
            } else if (this.tileLayer[i] == 4) {
                this.tileLayer[i] = 4;
            } else if (this.tileLayer[i] == 20) {
                this.tileLayer[i] = -122;
            } else if (this.tileLayer[i] == 21) {
                this.tileLayer[i] = -123;
            } else if (this.tileLayer[i] == 22) {
                this.tileLayer[i] = -124;
            }

            if (this.tileLayer[i] == 9) {
                this.tileLayer[i] = 9;
            } else if (this.tileLayer[i] == 8) {
                this.tileLayer[i] = 8;
            } else if (this.tileLayer[i] == 17) {
                this.tileLayer[i] = -119;
            } else if (this.tileLayer[i] == 18) {
                this.tileLayer[i] = -120;
            } else if (this.tileLayer[i] == 10) {
                this.tileLayer[i] = 12;
            } else if (this.tileLayer[i] == 19) {
                this.tileLayer[i] = -116;
            } else if (this.tileLayer[i] == 0) {
                this.tileLayer[i] = 0;
            } else if (this.tileLayer[i] == 12) {
                this.tileLayer[i] = 10;
            } else if (this.tileLayer[i] == 15) {
                this.tileLayer[i] = 1;
            } else if (this.tileLayer[i] == 7) {
                this.tileLayer[i] = 7;
            } else if (this.tileLayer[i] == 14) {
                this.tileLayer[i] = 17;
            } else if (this.tileLayer[i] == 13) {
                this.tileLayer[i] = 13;
            }
        }

    }

    /**
     * Afterwards getTile returns 0 everywhere, since the sizes are 0 and the tile layer is null;
     * releaseEntities also releases and clears every loaded sprite slot.
     */
    public final void unload(boolean releaseEntities) {
        this.columns = 0;
        this.rows = 0;
        this.typeLayer = null;
        this.stateLayer = null;
        this.tileLayer = null;
        this.firstIndices = null;
        this.firstBlobA = null;
        this.firstBlobB = null;
        this.firstCount = 0;
        this.secondIndices = null;
        this.secondBlobA = null;
        this.secondBlobB = null;
        this.secondCount = 0;
        if (releaseEntities) {
            for (int i = 0; i < entities.length; ++i) {
                if (entities[i] != null) {
                    entities[i].release();
                    entities[i] = null;
                }
            }
        }

        System.gc();
    }

    /**
     * Out-of-range cells read 15 while a map is loaded and 0 after unload; inside, the result is
     * the cell's low 7 bits.
     */
    public final int getTile(int col, int row) {
        if (col < 0 || col >= this.columns || row < 0 || row >= this.rows) {
            return this.tileLayer == null ? 0 : 15;
        } else {
            lastNibble = this.tileLayer[this.columns * row + col] & 240;
            return this.tileLayer[this.columns * row + col] & 127;
        }
    }

    /**
     * Returns true only when the stored byte differed, so rewriting the same value returns false.
     * Coordinates are not checked and must lie in the grid.
     */
    public final boolean setCell(int layerIndex, int col, int row, int value) {
        int idx = row * this.columns + col;
        byte current = 0;
        if (layerIndex == 2) {
            current = this.tileLayer[idx];
        } else if (layerIndex == 0) {
            current = this.typeLayer[idx];
        } else if (layerIndex == 1) {
            current = this.stateLayer[idx];
        }

        if (current == value) {
            return false;
        } else {
            if (layerIndex == 2) {
                this.tileLayer[idx] = (byte) value;
            } else if (layerIndex == 0) {
                this.typeLayer[idx] = (byte) value;
            } else if (layerIndex == 1) {
                this.stateLayer[idx] = (byte) value;
            }

            return true;
        }
    }
}

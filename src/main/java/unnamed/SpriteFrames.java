/*
 * Holds one sprite's frame rectangles and image data, decoding either a single image or a PNG
 * whose palette can be swapped. read parses the stream and, for paletted data, selects palette 0;
 * setPalette patches the PLTE chunk through applyPalette, decodes it and caches one Image per
 * palette, dropping the raw bytes once all are built. draw cuts a frame from the current image by
 * its stored offset and size, and copyFrom lets a set without its own frame data borrow another
 * set's rectangles.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.GameState;

public final class SpriteFrames {
	private boolean hasFrameData;	//true when frame sizes and offsets are stored in this set
    private short frameCount;
    private short[] frameSizes;	//width and height per frame
    private short[] frameOffsets;	//x and y per frame inside the shared image
    private byte paletteCount;
    private short paletteSize;
    private byte[] paletteData;
    private byte[] pngData;
    private Image[] paletteImages;	//one image per palette
    private Image[] frameImages;
    private int paletteIndex;	//current palette index
    private Image image;	//image of the current palette
    /**
     * When true, setPalette only records the index and leaves image null, so draw takes per-frame
     * images from frameImages.
     */
    private boolean frameMode;
    private static int[] crcTable;	//crc table used to recompute the PLTE chunk checksum once the palette is set

    private void setPalette(int v) {
        if(this.paletteSize <= 0) {	//if not a paletted model
            return;
        } else if(v == this.paletteIndex) {	//if already set
            return;
        } else if(v >= 0 && v < this.paletteCount) {	//if a valid palette index
            if(v != this.paletteIndex) {
                this.paletteIndex = v;
                this.image = null;
                if(!this.frameMode) {
                    if(this.paletteImages[this.paletteIndex] != null) {	//if this palette is already built
						this.image = this.paletteImages[this.paletteIndex];
                        return;
                    }

                    applyPalette(this.pngData, this.paletteData, this.paletteIndex, this.paletteSize);	//set palette data into actual png data
					this.image = this.paletteImages[this.paletteIndex] = Image.createImage(this.pngData, 0, this.pngData.length);
					// Returns while any palette is still unbuilt, since building it later needs
					// pngData and paletteData.
					for(int i = 0; i < this.paletteCount; ++i) {
                        if(this.paletteImages[i] == null) {
                            return;
                        }
                    }
                    //every palette is built, the raw data is no longer needed
                    this.paletteData = null;
                    this.pngData = null;
                }
            }
            return;
        } else {
            throw new IllegalArgumentException("ContractionMLG->setPallette():Pallette index is illegal!");
        }
    }

    /**
     * Walks PNG chunks after the 8-byte signature; each chunk is a 4-byte big-endian length, a
     * 4-byte type, the data and a 4-byte CRC, hence the step of length + 12. png must contain a
     * PLTE chunk whose length equals size, since that many bytes are copied from palettes starting
     * at index * size.
     */
    private static void applyPalette(byte[] png, byte[] palettes, int index, int size) {
        int offset = 8;	//skip the PNG signature

        while(true) {
            int length = (png[offset] & 255) << 24 | (png[offset + 1] & 255) << 16 | (png[offset + 2] & 255) << 8 | png[offset + 3] & 255;
            if(png[offset + 4] == 80 && png[offset + 5] == 76 && png[offset + 6] == 84 && png[offset + 7] == 69) {	//"PLTE" chunk
                // Overwrites the chunk data in place, so the same png bytes serve every palette.
                System.arraycopy(palettes, index * size, png, offset + 4 + 4, length);
                // The CRC covers the four type bytes and the data, from start up to end, and is
                // written big-endian right after the data.
                int start = offset + 4;
                int crc = -1;
                int end = length + 4 + start;
                // The CRC-32 table PNG requires, built on first use and shared by all instances.
                if(crcTable == null) {
                    crcTable = new int[256];

                    for(int n = 0; n < 256; ++n) {
                        int value = n;

                        for(int bit = 0; bit < 8; ++bit) {
                            if((value & 1) == 1) {
                                value = (int)(3988292384L ^ (long)(value >>> 1));
                            } else {
                                value >>>= 1;
                            }
                        }

                        crcTable[n] = value;
                    }
                }

                for(int i = start; i < end; ++i) {
                    crc = crcTable[(crc ^ png[i]) & 255] ^ crc >>> 8;
                }

                crc = ~crc;
                png[end] = (byte)((crc & -16777216) >> 24);
                png[end + 1] = (byte)((crc & 16711680) >> 16);
                png[end + 2] = (byte)((crc & '\uff00') >> 8);
                png[end + 3] = (byte)(crc & 255);
                return;
            }

            offset += length + 8 + 4;
        }
    }

    public final void copyFrom(SpriteFrames source, int palette) {
        // Only a set without its own frame data borrows; the arrays are shared by reference, so
        // both sets see the same rectangles.
        if(!this.hasFrameData) {
			this.frameSizes = source.frameSizes;
			this.frameOffsets = source.frameOffsets;
            this.setPalette(palette);
        }
    }

    public final void draw(Graphics graphics, int frame, int viewX, int viewY, int layer, int transform) {
        short width = this.frameSizes[frame << 1];
        short height = this.frameSizes[(frame << 1) + 1];

		if(this.image == null) {
			// Per-frame images are grouped by palette: frame 3 of palette 1 with 10 frames is at 3
			// + 10 * 1 = 13.
			GameState.renderer.drawRegion(graphics, this.frameImages[frame + this.frameCount * this.paletteIndex], 0, 0, width, height, viewX, viewY, 20, transform);
            return;
        }
        short srcX = this.frameOffsets[frame << 1];
        short srcY = this.frameOffsets[(frame << 1) + 1];
		// Anchor 20 is Graphics.TOP | Graphics.LEFT, so viewX and viewY give the frame's top-left
		// corner.
		GameState.renderer.drawRegion(graphics, this.image, srcX, srcY, width, height, viewX, viewY, 20, transform);
    }

    public final int getFrameWidth(int frame) {
        // Sizes are stored as width and height pairs, so frame f's width sits at index 2f.
        return this.frameSizes[frame << 1];
    }

    public final int getFrameHeight(int frame) {
        return this.frameSizes[(frame << 1) + 1];
    }

    public static SpriteFrames read(DataInputStream dis) {
        try {
            SpriteFrames spriteFrames = new SpriteFrames();
			// A leading 0 byte means rectangles follow; otherwise frameSizes and frameOffsets stay
			// null until copyFrom fills them.
			spriteFrames.hasFrameData = dis.readByte() == 0;
            spriteFrames.frameCount = dis.readShort();
            if(spriteFrames.hasFrameData) {
                int i;
                spriteFrames.frameSizes = new short[spriteFrames.frameCount << 1];
                for (i = 0; i < spriteFrames.frameCount; i++) {
					spriteFrames.frameSizes[i << 1] = dis.readShort();
					spriteFrames.frameSizes[(i << 1) + 1] = dis.readShort();
                }

                spriteFrames.frameOffsets = new short[spriteFrames.frameCount << 1];
                for (i = 0; i < spriteFrames.frameCount; i++) {
					spriteFrames.frameOffsets[i << 1] = dis.readShort();
					spriteFrames.frameOffsets[(i << 1) + 1] = dis.readShort();
                }
            }

            spriteFrames.paletteCount = dis.readByte();
            spriteFrames.paletteImages = new Image[spriteFrames.paletteCount];
            spriteFrames.paletteSize = dis.readShort();
            if(spriteFrames.paletteSize > 0) {
                spriteFrames.paletteData = new byte[spriteFrames.paletteCount * spriteFrames.paletteSize];
                dis.readFully(spriteFrames.paletteData);
                spriteFrames.pngData = new byte[dis.readInt()];
                dis.readFully(spriteFrames.pngData);
                spriteFrames.frameImages = new Image[spriteFrames.frameCount * spriteFrames.paletteCount];
                // -1 lets setPalette(0) pass its already-set check and build palette 0 now.
                spriteFrames.paletteIndex = -1;
                spriteFrames.setPalette(0);
            } else {
                // Without a palette the data is decoded straight into the one image, and
                // paletteIndex keeps its default of 0.
                byte[] data = new byte[dis.readInt()];
                dis.readFully(data);
                spriteFrames.image = Image.createImage(data, 0, data.length);
            }

            return spriteFrames;
        } catch (Throwable thrown) {
            // Any failure, IOException included, leaves as an unchecked throw, so read declares
            // nothing.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Drops every reference so the images and byte arrays can be collected; the set cannot be
     * drawn afterwards.
     */
    public final void release() {
        this.frameSizes = null;
        this.frameOffsets = null;
        this.paletteData = null;
        this.pngData = null;
        this.paletteImages = null;
		this.frameImages = null;
        this.paletteData = null;
        this.pngData = null;
		this.image = null;
		this.frameImages = null;
    }

    //rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown unchanged; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}

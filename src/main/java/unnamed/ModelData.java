/*
 * Reads the model resource as five consecutive tables that share one stream, so the readers must
 * run in file order: frames, sprites, hitboxes, links, anchors. The frames and sprites tables are
 * kept in package-visible static fields. Each reader takes a count short, then for each group a
 * length short and rows of fixed size. GameData.load calls this after its own header read.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ModelData {
    static short[][][] frames;
    static short[][][] sprites;
    
    /**
     * On an exception the trace is printed, and any table assigned before the failure keeps its
     * new value.
     */
    public static void load() {
        InputStream is;
        DataInputStream reader;
        
        try {
            is = "".getClass().getResourceAsStream("/res/bu.i");
            reader = new DataInputStream(is);
            frames = readFrames(reader);
            sprites = readSprites(reader);
            readHitboxes(reader);
            readLinks(reader);
            readAnchors(reader);
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Rows are 4 shorts, so a group of length 2 consumes 2 + 16 bytes.
     */
    private static short[][][] readFrames(DataInputStream reader) throws IOException {
        int t = reader.readShort();
        short[][][] array = new short[t][][];
        
        for (int i = 0; i < t; i++) {
            short len = reader.readShort();
            short[][] temp = new short[len][];
            
            for (int j = 0; j < len; j++) {
                short[] sub = new short[4];
                
                sub[0] = reader.readShort();
                sub[1] = reader.readShort();
                sub[2] = reader.readShort();
                sub[3] = reader.readShort();
                temp[j] = sub;
            }
            
            array[i] = temp;
        }
        
        return array;
    }
    
    /**
     * Rows are 14 shorts, or 28 bytes each.
     */
    private static short[][][] readSprites(DataInputStream reader) throws IOException {
        int t = reader.readShort();
        short[][][] array = new short[t][][];
        
        for (int i = 0; i < t; i++) {
            short len = reader.readShort();
            short[][] temp = new short[len][];
            for (int j = 0; j < len; j++) {
                short[] sub = new short[14];
                
                sub[0] = reader.readShort();
                sub[1] = reader.readShort();
                sub[2] = reader.readShort();
                sub[3] = reader.readShort();
                sub[4] = reader.readShort();
                // Negative fifth values are shifted up by 360, so -90 becomes 270, while -400 only
                // reaches -40.
                if (sub[4] < 0) {
                    sub[4] += 360;
                }
                
                sub[5] = reader.readShort();
                sub[6] = reader.readShort();
                sub[7] = reader.readShort();
                sub[8] = reader.readShort();
                sub[9] = reader.readShort();
                sub[10] = reader.readShort();
                sub[11] = reader.readShort();
                sub[12] = reader.readShort();
                sub[13] = reader.readShort();
                temp[j] = sub;
            }
            array[i] = temp;
        }
        
        return array;
    }
    
    /**
     * Rows are 5 shorts, or 10 bytes each.
     */
    private static short[][][] readHitboxes(DataInputStream reader) throws IOException {
        int t = reader.readShort();
        short[][][] array = new short[t][][];
        
        for (int i = 0; i < t; i++) {
            short len = reader.readShort();
            short[][] temp = new short[len][];
            
            for (int j = 0; j < len; j++) {
                short[] sub = new short[5];
                
                sub[0] = reader.readShort();
                sub[1] = reader.readShort();
                sub[2] = reader.readShort();
                sub[3] = reader.readShort();
                sub[4] = reader.readShort();
                temp[j] = sub;
            }
            array[i] = temp;
        }
        
        return array;
    }
    
    /**
     * The stored count is doubled and each value is a signed byte widened to short, so a count of
     * 3 reads 6 bytes with values from -128 to 127.
     */
    private static short[][] readLinks(DataInputStream reader) throws IOException {
        short len = reader.readShort();
        short[][] array = new short[len][];
        
        for (int i = 0; i < len; i++) {
            int n = reader.readShort() << 1;
            short[] temp = new short[n];
            
            for (int j = 0; j < n; j++) {
                temp[j] = reader.readByte();
                array[i] = temp;
            }
        }
        
        return array;
    }
    
    /**
     * Rows are 3 shorts, or 6 bytes each.
     */
    private static short[][][] readAnchors(DataInputStream reader) throws IOException {
        short len = reader.readShort();
        short[][][] array = new short[len][][];
        
        for (int i = 0; i < len; i++) {
            short len2 = reader.readShort();
            short[][] temp = new short[len2][];
            
            for (int j = 0; j < len2; j++) {
                System.out.println("");
                short[] sub = new short[3];
                
                sub[0] = reader.readShort();
                sub[1] = reader.readShort();
                sub[2] = reader.readShort();
                temp[j] = sub;
            }
            
            array[i] = temp;
        }
        
        return array;
    }
}

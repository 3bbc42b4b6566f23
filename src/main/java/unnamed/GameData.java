/*
 * Reads the game's binary resources into static arrays that the rest of the program reads
 * directly. load reads the header resource, fills the group and entry tables, sizes
 * TileMap.entities and the list and item tables, then calls ModelData.load. loadSection uses the
 * group offsets that load read to reach one group in a second resource, reads its section and
 * block tables, and reads a matching table from a third resource when its flag is non-negative.
 * loadText and loadStyles each read their own resource. All state is static, so each call
 * overwrites what the previous call of the same loader left, and load must run before loadSection.
 */
package unnamed;

import game.GameState;
import java.io.DataInputStream;
import java.io.IOException;

public final class GameData {
    /**
     * Created on first use; the loaded data lives in static fields, so the instance only serves as
     * the receiver for load and loadSection.
     */
    private static GameData instance;
    
    private static int groupCount; // data is split into groups, indexed by group offset table
    /**
     * Holds groupCount + 1 values; loadSection skips offsets[index] bytes into the section
     * resource, so valid indexes run from 0 to groupCount.
     */
    private static int[] offsets; // starting position of each structured data group
    public static int itemCount;
    public static short slotCount;
    public static short listCount;
    private static int entryCount;
    public static short[] entryIds;
    public static short[] entryValues;
    public static byte[] entryFlags;
    private static byte[] entryExtra;
    public static short mapWidth;
    public static short portraitIndex;
    public static short tileSize;
    public static short tileCount;
    public static MapLayer[] itemList;
    public static SpriteFrames[] listTable;
    public static MapLayer[] itemCache = new MapLayer[100];
    public static SpriteFrames[] listCache = new SpriteFrames[100];
    public static short[][] groupData;
    public static byte[] entryLevels;
    
    /**
     * Set per section; a negative value means loadSection does not call readTable.
     */
    private static int sectionFlag; 
    public static int featureFlags;
    public static int sectionCount;
    public static short[] sectionOffsets;
    public static short[] sectionStarts;
    public static int blockCount;
    public static short[] blockIds;
    public static byte[] blockSizes;
    public static short[][] blockSubIds;
    public static byte[][][] blockData;
    public static int[][] tableData;
    public static String[][] textTable;
    public static short[][][] textIndex;
    public static String[] textNames;
    public static short[][] textRefs;
    public static int[] tableValues;
    public static short[][] styleTable;
    
    private GameData() {}
    
    /**
     * Returns the same instance on every call after the first.
     */
    public static GameData getInstance() {
        if (instance == null) {
            instance = new GameData();
        }
        return instance;
    }
    
    /**
     * Fields are read in strict file order: a group count byte, groupCount + 1 offset ints, seven
     * header shorts, one length-prefixed short array per group, then an entry count byte and
     * 7-byte entries. An exception stops reading at that point, fields not yet reached keep their
     * previous values, and ModelData.load runs regardless.
     */
    public final void load() {
        DataInputStream reader;
        
        try {
            reader = new DataInputStream(getClass().getResourceAsStream("/res/cg.i"));

            groupCount = reader.readByte();
            offsets = new int[groupCount + 1];
            
            for (int k = 0; k < offsets.length; k++){
                offsets[k] = reader.readInt();
            }
            
            mapWidth = reader.readShort();
            portraitIndex = reader.readShort();
            tileSize = reader.readShort();
            tileCount = reader.readShort();
            itemCount = reader.readShort();
            slotCount = reader.readShort();
            listCount = reader.readShort();
            
            // Reallocated on every load, sized by the slot count just read.
            TileMap.entities = new SpriteFrames[slotCount];
            
            // listTable and itemList are allocated only while still null, so a later load keeps
            // the first arrays and their sizes even if the counts change.
            if (listTable == null) {
                listTable = new SpriteFrames[listCount];
            }
            if (itemList == null) {
                itemList = new MapLayer[itemCount];
            }
            groupData = new short[groupCount][];

            for (int k = 0; k < groupCount; k++) {
                groupData[k] = new short[reader.readShort()];
                
                for (int j = 0; j < groupData[k].length; j++) {
                    groupData[k][j] = reader.readShort();
                }
            }
            
            // The count is one signed byte; all five entry arrays share this length, and index k
            // refers to the same entry in each.
            entryIds = new short[entryCount = reader.readByte()];
            entryValues = new short[entryCount];
            entryFlags = new byte[entryCount];
            entryLevels = new byte[entryCount];
            entryExtra = new byte[entryCount];
            
            // Each entry takes 7 bytes (short, short, byte, byte, byte), so 3 entries consume 21
            // bytes after the count byte.
            for (int k = 0; k < entryCount; k++) {
                entryIds[k] = reader.readShort();
                entryValues[k] = reader.readShort();
                entryFlags[k] = reader.readByte();
                entryLevels[k] = reader.readByte();
                entryExtra[k] = reader.readByte();
            }
            
            reader.close();
        } catch (Exception e) {
        }

        ModelData.load();
    }
    
    /**
     * Requires load to have filled offsets. After the skip the group holds a short, the flag
     * short, a feature int, another short, the section count, sectionCount + 1 boundary ints, and
     * the offset shorts, followed by the blocks.
     */
    public final void loadSection(int index) {
        DataInputStream reader;
        
        try {
            reader = new DataInputStream("".getClass().getResourceAsStream("/res/ss.i"));
            reader.skip(offsets[index]);
            
            // This short and the one before the section count are read only to advance the stream.
            reader.readShort();
            sectionFlag = reader.readShort();
            featureFlags = reader.readInt();
            reader.readShort();
            // The section count also sizes GameState.actorSlots and GameState.actorMasks, so both
            // are replaced on every section load.
            GameState.actorSlots = new short[sectionCount = reader.readShort()];
            
            int[] temp = new int[sectionCount + 1];
            
            sectionStarts= new short[sectionCount + 1];
            GameState.actorMasks = new long[sectionCount];
            
            for (int j = 0; j < temp.length; j++) {
                temp[j] = reader.readInt();
                // Boundaries are halved by an arithmetic shift, so a stored 10 becomes 5.
                sectionStarts[j] = (short)(temp[j] >> 1);
            }
            
            // The last boundary halved is the number of shorts that follow; a final value of 40
            // reads 20 shorts.
            sectionOffsets = new short[temp[sectionCount] >> 1];
            
            for (int j = 0; j < sectionOffsets.length; j++) {
                sectionOffsets[j] = reader.readShort();
            }
            
            // Blocks follow the offset shorts in the same stream, so this call has to come before
            // close.
            readBlocks(reader);
            reader.close();
            
            // readTable opens its own resource, so it can run after this stream is closed.
            if (sectionFlag >= 0) {
                readTable(sectionFlag);
            }
            
        } catch (Exception e) {
            // Fields assigned before a failure keep their new values, while later ones keep the
            // previous section's values.
            e.printStackTrace();
        }
    }
    
    /**
     * Layout: a block count byte, then for each block an id short and a sub-count byte, and for
     * each sub-entry an id short plus a record-count byte followed by that many records.
     */
    private static void readBlocks(DataInputStream reader) throws IOException {
        blockCount = reader.readByte();
        blockIds = new short[blockCount];
        blockSizes = new byte[blockCount];
        blockSubIds = new short[blockCount][];
        blockData = new byte[blockCount][][];

        for (int k = 0; k < blockCount; k++) {
            blockIds[k] = reader.readShort();
            blockSizes[k] = reader.readByte();
            
            blockSubIds[k] = new short[blockSizes[k]];
            blockData[k] = new byte[blockSizes[k]][];
            
            for (int j = 0; j < blockSizes[k]; j++) {
                blockSubIds[k][j] = reader.readShort();
                
                // each record is 9 bytes long
                int len = reader.readByte() * 9;
                
                blockData[k][j] = new byte[len];
                // readFully throws EOFException if fewer bytes remain than the array length, so a
                // short stream ends the whole section load.
                reader.readFully(blockData[k][j]);
                
            }
        }
    }
    
    /**
     * Reads an index of len + 1 offset ints, then skips offsets[inx] bytes counted from the end of
     * that index, because skip moves relative to the current position.
     */
    private static void readTable(int inx){
        try {
            DataInputStream reader = null;
            reader = new DataInputStream("".getClass().getResourceAsStream("/res/ak.i"));
            short len = reader.readShort();
            // This local shadows the static offsets field, so the group offsets read by load stay
            // untouched.
            int[] offsets = new int[len + 1];
            int j;
            
            for (j = 0; j < offsets.length; j++) {
                offsets[j] = reader.readInt();
            }
            
            reader.skip(offsets[inx]);
            len = reader.readShort();
            tableData = new int[len][];
            
            for (j = 0; j < len; j++) {
                short subLen = reader.readShort();
                
                // four ints per entry
                subLen = (short)(subLen << 2);
                tableData[j] = new int[subLen];
                
                for (int k = 0; k < subLen; k++) {
                    tableData[j][k] = reader.readInt();
                }
            }
            
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Needs tableValues already allocated; every slot becomes -1.
     */
    private static void clearTable() {
        for (int j = 0; j < tableValues.length; j++) {
            tableValues[j] = -1;
        }
    }
    
    /**
     * Layout: a table count short and count + 1 address ints, then per table a short-counted ref
     * list, a UTF name, and a string count, with each string preceded by its own short-counted
     * index list.
     */
    public static void loadText() {
        try {
            DataInputStream reader;
            reader = new DataInputStream("".getClass().getResourceAsStream("/res/c.i"));
            
            short tableCount = reader.readShort();
            tableValues = new int[tableCount];
            clearTable();
            
            int[] addresses = new int[tableCount + 1];
            
            textNames = new String[tableCount];
            textRefs = new short[tableCount][];
            textTable = new String[tableCount][];
            textIndex = new short[tableCount][][];
            
            for (int j = 0; j < addresses.length; j++) {
                addresses[j] = reader.readInt();
            }
            
            for (int j = 0; j < tableCount; j++) {
                short temp = reader.readShort();
                textRefs[j] = new short[temp];
                
                for (int k = 0; k < temp; k++) {
                    textRefs[j][k] = reader.readShort();
                }
                
                // readUTF reads a 2-byte length followed by that many bytes of modified UTF-8.
                String str = reader.readUTF();
                
                textNames[j] = str;
                temp = reader.readShort();
                textTable[j] = new String[temp];
                textIndex[j] = new short[temp][];
                
                for (int k = 0; k < temp; k++) {
                    short sublen = reader.readShort();
                    
                    textIndex[j][k] = new short[sublen];
                    
                    for (int m = 0; m < sublen; m++) {
                        textIndex[j][k][m] = reader.readShort();
                    }
                    
                    str = reader.readUTF();
                    textTable[j][k] = str;
                }
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads a row count short, then three shorts per row, so a count of 2 reads 12 bytes of rows.
     */
    public static void loadStyles() {
        try {
            DataInputStream reader;
            
            reader = new DataInputStream("".getClass().getResourceAsStream("/res/style.i"));
            styleTable = new short[reader.readShort()][3]; 
            
            for (int j = 0; j < styleTable.length; j++) {
                for (int k = 0; k < 3; k++) {
                    styleTable[j][k] = reader.readShort();
                }
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Reads the resource /res/dg.i into static arrays in one fixed pass. load skips an offset table,
 * then calls the section readers in a set order: strings, entries, banks, frames, markers, groups,
 * pairs, tables. The stream carries no section markers, so each reader must consume exactly its
 * own bytes in that order. readGroups also depends on pCount, which readStrings sets first.
 * readEntries additionally links entries into chains through entry field 2.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class GameDataLoader {
   private static int rCount;
   /**
    * Set by readStrings and reused by readGroups as the row count of each group's frame table.
    */
   private static int pCount;
   private static int sCount;
   private static String[] pNames;
   private static String[] qNames;
   private static String[] rNames;
   private static String[] sNames;
   private static short[][] sFrames;
   public static String[][] entryNames;
   /**
    * Twelve shorts per entry; index 2 links to another entry's index, or is -1 for none.
    */
   private static short[][] entryData;
   private static short[][] entryListA;
   private static short[][] entryListB;
   public static short[][] entryLists;
   /**
    * One array per chain head, listing entry indices from the head along its links.
    */
   private static short[][] entryChains;
   public static String[][] bankNames;
   public static short[][] bankData;
   private static short[][] bankIndices;
   public static short[][] bankLists;
   public static String[][] frameNames;
   public static short[][] frameData;
   public static short[][] frameListA;
   private static short[][] frameListB;
   private static String[][] markerNames;
   private static short[][] markerData;
   private static short[][] markerLists;
   private static String[][] groupNames;
   public static short[][] groupData;
   /**
    * For each group, pCount rows of four shorts; rows not filled by the stream stay zero.
    */
   public static short[][][] groupFrames;
   private static short[][] groupExtra;
   private static short[][] groupListA;
   private static short[][] groupListB;
   private static String[][] pairNames;
   private static short[][] pairData;
   private static short[][] pairListA;
   public static short[][] pairListB;
   public static short[][] pairListC;
   private static String[][] tableNames;
   private static short[][] tableData;
   private static short[][] tableListA;
   private static short[][] tableListB;

   public static void load() {
      DataInputStream reader = null;
      Runtime.getRuntime().freeMemory();

      try {
         // "".getClass() supplies the String class only to reach getResourceAsStream with an
         // absolute classpath path. If the resource is missing the stream is null, and the first
         // read throws NullPointerException, which the catch below handles.
         reader = new DataInputStream("".getClass().getResourceAsStream("/res/dg.i"));
         // The count and its offset table are read only to advance the stream. For example, a
         // count of 3 reads four ints, which is 16 bytes.
         int animationCount = reader.readByte();
         int[] animationOffsets = new int[animationCount + 1];

         for (int i = 0; i < animationOffsets.length; i++) {
            animationOffsets[i] = reader.readInt();
         }

         readStrings(reader);
         readEntries(reader);
         readBanks(reader);
         readFrames(reader);
         readMarkers(reader);
         readGroups(reader);
         readPairs(reader);
         readTables(reader);
         reader.close();
      } catch (Exception ex) {
         ex.printStackTrace();
         return;
      }
   }

   /**
    * Layout is a signed count byte followed by that many shorts; a negative count throws
    * NegativeArraySizeException.
    */
   private static short[] readShortArray(DataInputStream reader) throws IOException {
      int byteCount = reader.readByte();
      short[] result = new short[byteCount];

      for (int i = 0; i < byteCount; i++) {
         result[i] = reader.readShort();
      }

      return result;
   }

   // The count byte gives the number of pairs; two shorts are read per pair.
   private static short[] readPairedShortArray(DataInputStream reader) throws IOException {
      int byteCount = reader.readByte();
      // The shift doubles the pair count, so a count byte of 3 yields 6 shorts.
      short[] result = new short[byteCount << 1];

      for (int i = 0; i < result.length; i++) {
         result[i] = reader.readShort();
      }

      return result;
   }

   /**
    * Same stream layout as readShortArray: a count byte then that many shorts.
    */
   private static short[] readCountedShortArray(DataInputStream reader) throws IOException {
      int byteCount = reader.readByte();
      short[] result = new short[byteCount];

      for (int i = 0; i < byteCount; i++) {
         result[i] = reader.readShort();
      }

      return result;
   }

   private static void readStrings(DataInputStream reader) throws IOException {
      // The leading byte of the string section is read and discarded.
      reader.readByte();
      pCount = reader.readByte();
      pNames = new String[pCount];

      for (int i = 0; i < pCount; i++) {
         pNames[i] = reader.readUTF();
      }

      qNames = new String[reader.readByte()];

      for (int i = 0; i < qNames.length; i++) {
         qNames[i] = reader.readUTF();
      }

      rCount = reader.readByte();
      rNames = new String[rCount];

      for (int i = 0; i < rCount; i++) {
         rNames[i] = reader.readUTF();
      }

      sCount = reader.readByte();
      sNames = new String[sCount];
      // Each s entry's four shorts follow its name directly in the stream.
      sFrames = new short[sCount][4];

      for (int i = 0; i < sCount; i++) {
         sNames[i] = reader.readUTF();
         sFrames[i][0] = reader.readShort();
         sFrames[i][1] = reader.readShort();
         sFrames[i][2] = reader.readShort();
         sFrames[i][3] = reader.readShort();
      }
   }

   private static void readEntries(DataInputStream reader) throws IOException {
      // Per entry, the stream holds three strings and twelve shorts, then three lists in this
      // order: counted, plain, paired.
      byte count = reader.readByte();
      entryNames = new String[count][3];
      entryData = new short[count][12];
      entryListA = new short[count][];
      entryListB = new short[count][];
      entryLists = new short[count][];
      Vector v = new Vector();

      for (int i = 0; i < count; i++) {
         v.addElement(String.valueOf(i));
         entryNames[i][0] = reader.readUTF();
         entryNames[i][1] = reader.readUTF();
         entryNames[i][2] = reader.readUTF();
         entryData[i][0] = reader.readShort();
         entryData[i][1] = reader.readShort();
         entryData[i][2] = reader.readShort();
         entryData[i][3] = reader.readShort();
         entryData[i][4] = reader.readShort();
         entryData[i][5] = reader.readShort();
         entryData[i][6] = reader.readShort();
         entryData[i][7] = reader.readShort();
         entryData[i][8] = reader.readShort();
         entryData[i][9] = reader.readShort();
         entryData[i][10] = reader.readShort();
         entryData[i][11] = reader.readShort();
         entryListA[i] = readCountedShortArray(reader);
         entryLists[i] = readShortArray(reader);
         entryListB[i] = readPairedShortArray(reader);
      }

      // Entries referenced by another entry's link are not chain heads.
      int chainCount = count;
      // flags[i] stays true while no entry links to i, meaning i begins a chain.
      boolean[] flags = new boolean[count];

      for (int i = 0; i < count; i++) {
         flags[i] = true;
      }

      // chainCount drops once for each distinct linked entry. For example, with three entries
      // linked 0→1, 1→2, 2→-1, entries 1 and 2 are cleared, leaving chainCount 1.
      for (int i = 0; i < count; i++) {
         short parentIndex = entryData[i][2];
         // A link outside 0..count-1 throws ArrayIndexOutOfBoundsException, which ends loading
         // through load's catch.
         if (parentIndex != -1 && flags[parentIndex]) {
            chainCount--;
            flags[parentIndex] = false;
         }
      }

      entryChains = new short[chainCount][];
      int chainCursor = 0;

      // Follow each chain from its head until the end marker or a repeated entry.
      for (int i = 0; i < count; i++) {
         if (flags[i]) {
            v = new Vector();
            v.addElement(String.valueOf(i));

            // Indices are tracked as decimal strings. The contains check stops the walk when an
            // entry repeats. Continuing the example, head 0 yields the chain {0, 1, 2}. Entries
            // that only link among themselves in a loop have no head and so get no chain.
            for (short chainIndex = entryData[i][2]; chainIndex != -1 && !v.contains(String.valueOf(chainIndex)); chainIndex = entryData[chainIndex][2]) {
               v.addElement(String.valueOf(chainIndex));
            }

            entryChains[chainCursor] = new short[v.size()];

            for (int j = 0; j < v.size(); j++) {
               // Converts the string forms back to shorts in walk order, head first.
               entryChains[chainCursor][j] = Short.parseShort((String)v.elementAt(j));
            }

            chainCursor++;
         }
      }
   }

   private static void readBanks(DataInputStream reader) throws IOException {
      // Per bank: three strings, nine shorts, then a counted list and a plain list.
      byte count = reader.readByte();
      bankNames = new String[count][3];
      bankData = new short[count][9];
      bankIndices = new short[count][];
      bankLists = new short[count][];

      for (int i = 0; i < count; i++) {
         bankNames[i][0] = reader.readUTF();
         bankNames[i][1] = reader.readUTF();
         bankNames[i][2] = reader.readUTF();
         bankData[i][0] = reader.readShort();
         bankData[i][1] = reader.readShort();
         bankData[i][2] = reader.readShort();
         bankData[i][3] = reader.readShort();
         bankData[i][4] = reader.readShort();
         bankData[i][5] = reader.readShort();
         bankData[i][6] = reader.readShort();
         bankData[i][7] = reader.readShort();
         bankData[i][8] = reader.readShort();
         bankIndices[i] = readCountedShortArray(reader);
         bankLists[i] = readShortArray(reader);
      }
   }

   private static void readFrames(DataInputStream reader) throws IOException {
      // Per frame: three strings, eight shorts, then a plain list and a paired list.
      byte count = reader.readByte();
      frameNames = new String[count][3];
      frameData = new short[count][8];
      frameListA = new short[count][];
      frameListB = new short[count][];

      for (int i = 0; i < count; i++) {
         frameNames[i][0] = reader.readUTF();
         frameNames[i][1] = reader.readUTF();
         frameNames[i][2] = reader.readUTF();
         frameData[i][0] = reader.readShort();
         frameData[i][1] = reader.readShort();
         frameData[i][2] = reader.readShort();
         frameData[i][3] = reader.readShort();
         frameData[i][4] = reader.readShort();
         frameData[i][5] = reader.readShort();
         frameData[i][6] = reader.readShort();
         frameData[i][7] = reader.readShort();
         frameListA[i] = readShortArray(reader);
         frameListB[i] = readPairedShortArray(reader);
      }
   }

   private static void readMarkers(DataInputStream reader) throws IOException {
      byte count = reader.readByte();
      // Only the first name slot is read, so markerNames[i][1] stays null.
      markerNames = new String[count][2];
      markerData = new short[count][8];
      markerLists = new short[count][];

      for (int i = 0; i < count; i++) {
         markerNames[i][0] = reader.readUTF();
         int n1 = reader.readShort();
         // The stream's short count replaces the eight-slot row allocated above.
         markerData[i] = new short[n1];

         for (int j = 0; j < n1; j++) {
            markerData[i][j] = reader.readShort();
         }

         // This count is in pairs, so it is doubled to get the number of shorts.
         n1 = reader.readShort() << 1;
         markerLists[i] = new short[n1];

         for (int j = 0; j < n1; j++) {
            markerLists[i][j] = reader.readShort();
         }
      }
   }

   private static void readGroups(DataInputStream reader) throws IOException {
      // Per group: two strings, fifteen shorts, a short-counted set of four-short frame rows, five
      // extra shorts, a pair list and a counted list.
      byte count = reader.readByte();
      groupNames = new String[count][2];
      groupData = new short[count][15];
      // Sized by pCount, so a stream count above pCount throws ArrayIndexOutOfBoundsException in
      // the loop below.
      groupFrames = new short[count][pCount][4];
      groupExtra = new short[count][5];
      groupListA = new short[count][];
      groupListB = new short[count][];

      for (int i = 0; i < count; i++) {
         groupNames[i][0] = reader.readUTF();
         groupNames[i][1] = reader.readUTF();
         groupData[i][0] = reader.readShort();
         groupData[i][1] = reader.readShort();
         groupData[i][2] = reader.readShort();
         groupData[i][3] = reader.readShort();
         groupData[i][4] = reader.readShort();
         groupData[i][5] = reader.readShort();
         groupData[i][6] = reader.readShort();
         groupData[i][7] = reader.readShort();
         groupData[i][8] = reader.readShort();
         groupData[i][9] = reader.readShort();
         groupData[i][10] = reader.readShort();
         groupData[i][11] = reader.readShort();
         groupData[i][12] = reader.readShort();
         groupData[i][13] = reader.readShort();
         groupData[i][14] = reader.readShort();
         int n1 = reader.readShort();

         for (int j = 0; j < n1; j++) {
            groupFrames[i][j][0] = reader.readShort();
            groupFrames[i][j][1] = reader.readShort();
            groupFrames[i][j][2] = reader.readShort();
            groupFrames[i][j][3] = reader.readShort();
         }

         groupExtra[i][0] = reader.readShort();
         groupExtra[i][1] = reader.readShort();
         groupExtra[i][2] = reader.readShort();
         groupExtra[i][3] = reader.readShort();
         groupExtra[i][4] = reader.readShort();
         // This count is in pairs and is doubled, as in readMarkers.
         n1 = reader.readShort() << 1;
         groupListA[i] = new short[n1];

         for (int j = 0; j < n1; j++) {
            groupListA[i][j] = reader.readShort();
         }

         groupListB[i] = readCountedShortArray(reader);
      }
   }

   private static void readPairs(DataInputStream reader) throws IOException {
      // Per pair: two strings, two shorts, then three lists, each preceded by a short count.
      byte count = reader.readByte();
      pairNames = new String[count][2];
      pairData = new short[count][2];
      pairListA = new short[count][];
      pairListB = new short[count][];
      pairListC = new short[count][];

      for (int i = 0; i < count; i++) {
         pairNames[i][0] = reader.readUTF();
         pairNames[i][1] = reader.readUTF();
         pairData[i][0] = reader.readShort();
         pairData[i][1] = reader.readShort();
         int n1 = reader.readShort();
         pairListA[i] = new short[n1];

         for (int j = 0; j < n1; j++) {
            pairListA[i][j] = reader.readShort();
         }

         n1 = reader.readShort();
         pairListB[i] = new short[n1];

         for (int j = 0; j < n1; j++) {
            pairListB[i][j] = reader.readShort();
         }

         n1 = reader.readShort();
         pairListC[i] = new short[n1];

         for (int j = 0; j < n1; j++) {
            pairListC[i][j] = reader.readShort();
         }
      }
   }

   private static void readTables(DataInputStream reader) throws IOException {
      // Per table: two strings, sixteen shorts, then a counted list and a plain list.
      byte count = reader.readByte();
      tableNames = new String[count][2];
      tableData = new short[count][16];
      tableListA = new short[count][];
      tableListB = new short[count][];

      for (int i = 0; i < count; i++) {
         tableNames[i][0] = reader.readUTF();
         tableNames[i][1] = reader.readUTF();
         tableData[i][0] = reader.readShort();
         tableData[i][1] = reader.readShort();
         tableData[i][2] = reader.readShort();
         tableData[i][3] = reader.readShort();
         tableData[i][4] = reader.readShort();
         tableData[i][5] = reader.readShort();
         tableData[i][6] = reader.readShort();
         tableData[i][7] = reader.readShort();
         tableData[i][8] = reader.readShort();
         tableData[i][9] = reader.readShort();
         tableData[i][10] = reader.readShort();
         tableData[i][11] = reader.readShort();
         tableData[i][12] = reader.readShort();
         tableData[i][13] = reader.readShort();
         tableData[i][14] = reader.readShort();
         tableData[i][15] = reader.readShort();
         tableListA[i] = readCountedShortArray(reader);
         tableListB[i] = readShortArray(reader);
      }
   }
}

/*
 * Loads fee texts and prices from a bundled resource, overlays saved purchase state from a record
 * store, and writes price digits into the fee texts. The constructor fixes the order: readTexts
 * fills priceCaps, costs and texts, loadRecords reads the stored flags and counts, and formatTexts
 * needs priceCaps and costs already read. All state is static, so paint and the fee callbacks
 * share whatever the last constructor loaded. A fee result reloads the store, zeroes that fee's
 * count on failure, and shows scene 24 with the fee's name.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import unnamed.DeviceInfo;
import unnamed.KeyInput;

public final class TextBank {
 private static DeviceInfo device;
 private static int[] priceCaps;
 private static int[] costs;
 /**
  * One pair per cost entry, filled by formatTexts: [0] is the count and [1] the amount that were
  * written into the text.
  */
 private static int[][] feeParts;
 private static String[] texts;
 private static String[] labels;
 private static String[] optionalTexts;
 private static String[] prompts;
 private static String[] notices;
 private static String resourcePath = "/res/message.i";
 /**
  * True when DeviceInfo.getFeeMode() returns 1; formatTexts then treats each cost as one payment
  * of the full amount.
  */
 private static boolean singlePayment = false;
 private static String[] messages;
 public static final boolean[] feeFlags = { true, false, false, false, false, true };

 private static byte currentFee = 0;

 /**
  * Six entries, matching the six values read for each group in loadRecords.
  */
 private static boolean[] purchased = new boolean[6];
 private static byte[] feeCounts = new byte[6];
 private static String storeName = "SJL_FEE_SG";

 private static String[] feeNames, buttonLabels;

 static {
  feeNames = new String[] { "\u5f00\u542f\u7b49\u7ea7\u4e0a\u9650", "\u8d2d\u4e70\u6676\u7247", "\u6b7b\u540e\u590d\u6d3b",
    "\u8d2d\u4e70\u7b49\u7ea7", "\u8d2d\u4e70\u5956\u5238\u793c\u5305",
    "\u5f00\u542f\u540e\u7eed\u5267\u60c5" };
  buttonLabels = new String[] { "\u786e\u8ba4", "\u8fd4\u56de", "\u91cd\u8bd5", "\u8fd4\u56de" };
 }

 /**
  * Opens the store without creating it; a missing store or any read error returns and leaves
  * purchased and feeCounts as they were. Record 1 holds, in order: six booleans, a short, six
  * bytes, an int and a short.
  */
 private static void loadRecords() {
  RecordStore store = null;

  try {
   store = RecordStore.openRecordStore(storeName, false);
  } catch (Exception e) {
  }

  if(store == null) {
   return;
  }

  try {
   byte[] record = store.getRecord(1);
   DataInputStream input = new DataInputStream(new ByteArrayInputStream(record));

   for(byte i = 0; i < purchased.length; i++) {
    purchased[i] = input.readBoolean();
   }

   //skipped field
   input.readShort();

   for(int i = 0; i < 6; i++) {
    feeCounts[i] = input.readByte();
   }

   //skipped fields
   input.readInt();
   input.readShort();

   input.close();
   store.closeRecordStore();
   return;
  } catch (Exception e) {
   return;
  }
 }

 public TextBank() {
  device = new DeviceInfo(GameMIDlet.instance);
  singlePayment = DeviceInfo.getFeeMode() == 1;
  readTexts();
  loadRecords();
  formatTexts();
 }

 /* Fills the S, N and P placeholders of each text with the first digit of its cost, count and amount. */
 private static void formatTexts() {
  // With a first cap of zero or less nothing is filled, which also keeps the division below from
  // dividing by zero.
  if(priceCaps[0] <= 0) {
   return;
  }

  // costs and feeParts need at least texts.length entries. Each replace swaps every occurrence of
  // the letter, and only a number's first digit is used: a cost of 12 puts '1' for S.
  for(int index = 0; index < texts.length; ++index) {
   if(singlePayment) {
    char digit = String.valueOf(costs[index]).charAt(0);
    texts[index] = texts[index].replace('S', digit);
    int count = 0;
    String.valueOf(1).charAt(0);
    texts[index] = texts[index].replace('N', '1');
    feeParts[index][0] = 1;
    int amount = costs[index];
    char amountDigit = String.valueOf(amount).charAt(0);
    texts[index] = texts[index].replace('P', amountDigit);
    feeParts[index][1] = amount;
    texts[index] = texts[index] + (String)null;
    System.out.println("texts[" + index + "]=" + texts[index]);
   } else {
    char digit = String.valueOf(costs[index]).charAt(0);
    texts[index] = texts[index].replace('S', digit);
    // Cost 7 and cap 2 give count 7 / 2 = 3 and amount 2, so N becomes '3' and P '2'; cost 1 under
    // cap 2 gives count 1 and amount 1.
    int count = costs[index] < priceCaps[0] ? 1 : costs[index] / priceCaps[0];
    char countDigit = String.valueOf(count).charAt(0);
    texts[index] = texts[index].replace('N', countDigit);
    feeParts[index][0] = count;
    int amount = costs[index] < priceCaps[0] ? costs[index] : priceCaps[0];
    char amountDigit = String.valueOf(amount).charAt(0);
    texts[index] = texts[index].replace('P', amountDigit);
    feeParts[index][1] = amount;
    System.out.println("texts[" + index + "]=" + texts[index]);
   }
  }
 }

/*
Reads the text tables from the message resource.
*/
 private static void readTexts() {
  // Layout: an int, a string, an int and a string that are skipped, then eight tables, each an int
  // count and that many values: ints for priceCaps and costs, strings for the rest. An exception
  // stops the reading, so later tables stay null.
  DataInputStream input = new DataInputStream(resourcePath.getClass().getResourceAsStream(resourcePath));

  try {
   input.readInt();
   input.readUTF();
   input.readInt();
   input.readUTF();
   int n = input.readInt();
   priceCaps = new int[n];
   n = 0;

   while(n < priceCaps.length) {
    priceCaps[n] = input.readInt();
    ++n;
   }

   n = input.readInt();
   costs = new int[n];
   feeParts = new int[n][2];
   n = 0;

   while(n < costs.length) {
    costs[n] = input.readInt();
    ++n;
   }

   n = input.readInt();
   texts = new String[n];
   n = 0;

   while(n < texts.length) {
    texts[n] = input.readUTF();
    ++n;
   }

   n = input.readInt();
   labels = new String[n];
   n = 0;

   while(n < labels.length) {
    labels[n] = input.readUTF();
    ++n;
   }

   n = input.readInt();
   messages = new String[n];
   n = 0;

   while(n < messages.length) {
    messages[n] = input.readUTF();
    ++n;
   }

   n = input.readInt();
   optionalTexts = new String[n];
   n = 0;

   while(n < optionalTexts.length) {
    optionalTexts[n] = input.readUTF();
    // A string starting with '#' is stored as null, so readers of optionalTexts must check for
    // null.
    if(optionalTexts[n].charAt(0) == '#') {
     optionalTexts[n] = null;
    }

    ++n;
   }

   n = input.readInt();
   prompts = new String[n];
   n = 0;

   while(n < prompts.length) {
    prompts[n] = input.readUTF();
    ++n;
   }

   n = input.readInt();
   notices = new String[n];
   n = 0;

   while(true) {
    if (n >= notices.length) {
     input.close();
     break;
    }

    notices[n] = input.readUTF();
    ++n;
   }
  } catch (Exception e) {
   e.printStackTrace();
  }

 }

 /* Scene 24: the fee's name, and the not-paid labels (retry, back) on the soft keys. */
 static void paint(javax.microedition.lcdui.Graphics g) {
  GameState.clearScreen(g, 0);
  // currentFee, set by onFeeResult, indexes feeNames and must stay below six.
  GameUtil.drawOutlinedString(g, feeNames[currentFee], 120, 160, 33, 16764672, -1);
  GameState.drawBottomText(g, buttonLabels[2], buttonLabels[3], 16764672, -1);
 }

 /**
  * Records the fee, drops pending key input and reloads saved state, which overwrites in-memory
  * purchased and feeCounts when the store can be read. Both outcomes show scene 24; a failure also
  * zeroes the fee's count in memory only, since nothing is written back here.
  */
 public static void onFeeResult(byte fee, boolean success) {
  currentFee = fee;
  KeyInput.reset();
  KeyInput.lastState = 0;
  loadRecords();
  if(success) {
   GameState.setScene(24);
   if(currentFee == 5) {
    return;
   }
  } else {
   feeCounts[currentFee] = 0;
   GameState.setScene(24);
   return;
  }

 }

 /**
  * Only clears key input; no scene or fee state changes.
  */
 public static void onFeeError(int code) {
  Math.abs(code);
  KeyInput.reset();
 }
}

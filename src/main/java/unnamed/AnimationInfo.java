/*
 * Reads animation records from a binary stream into a static table indexed by each record's id
 * byte. loadAll reads a short record count, then for each record its id, group, four UTF strings
 * and four optional blocks. Each block is present only when its flag byte equals 1. Absent stat
 * and item blocks leave their fields at -32768.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class AnimationInfo {
   /**
    * Indexed directly by the id byte read in loadAll; a later record with the same id replaces the
    * earlier one.
    */
   public static AnimationInfo[] all = new AnimationInfo[127];
   public short code;
   public byte group = -1;
   public String title;
   public String subtitle;
   public String description;
   public String completeText;
   /**
    * -32768 (Short.MIN_VALUE) marks "no reward stat" when the matching flag block is absent; the
    * other -32768 fields work the same way.
    */
   public short rewardStat = -32768;
   public short rewardValue;
   public short bonusStat = -32768;
   public short bonusValue;
   public short rewardItem = -32768;
   public short rewardItemCount;
   public short bonusItem = -32768;
   public short bonusItemCount;

   public static void loadAll(DataInputStream reader) throws IOException {
      short count = reader.readShort();

      for (int i = 0; i < count; i++) {
         byte animId = reader.readByte();
         byte animGroup = reader.readByte();
         AnimationInfo animation;
         (animation = all[animId] = new AnimationInfo()).group = animGroup;
         animation.title = reader.readUTF();
         animation.subtitle = reader.readUTF();
         animation.description = reader.readUTF();
         animation.completeText = reader.readUTF();
         // Any flag value other than 1 skips the block and reads nothing more for it. When
         // present, the byte between the stat and its value is read and discarded to keep the
         // stream aligned.
         if (reader.readByte() == 1) {
            animation.rewardStat = reader.readShort();
            reader.readByte();
            animation.rewardValue = reader.readShort();
         }

         if (reader.readByte() == 1) {
            animation.bonusStat = reader.readShort();
            reader.readByte();
            animation.bonusValue = reader.readShort();
         }

         if (reader.readByte() == 1) {
            animation.rewardItem = reader.readShort();
            animation.rewardItemCount = reader.readShort();
         }

         if (reader.readByte() == 1) {
            animation.bonusItem = reader.readShort();
            animation.bonusItemCount = reader.readShort();
         }
      }
   }
}

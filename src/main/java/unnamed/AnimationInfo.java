package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class AnimationInfo {
   public static AnimationInfo[] all = new AnimationInfo[127];
   public short code;
   public byte group = -1;
   public String title;
   public String subtitle;
   public String description;
   public String iconName;
   public short hitX1 = -32768;
   public short hitY1;
   public short hitX2 = -32768;
   public short hitY2;
   public short boxX = -32768;
   public short boxY;
   public short boxW = -32768;
   public short boxH;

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
         animation.iconName = reader.readUTF();
         if (reader.readByte() == 1) {
            animation.hitX1 = reader.readShort();
            reader.readByte();
            animation.hitY1 = reader.readShort();
         }

         if (reader.readByte() == 1) {
            animation.hitX2 = reader.readShort();
            reader.readByte();
            animation.hitY2 = reader.readShort();
         }

         if (reader.readByte() == 1) {
            animation.boxX = reader.readShort();
            animation.boxY = reader.readShort();
         }

         if (reader.readByte() == 1) {
            animation.boxW = reader.readShort();
            animation.boxH = reader.readShort();
         }
      }
   }
}

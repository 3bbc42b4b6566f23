/*
 * Turns one ModelData animation into spawned actors. For each frame of the animation, it takes
 * that frame's sprite. For each part of that sprite, it spawns an Actor at the given position and
 * configures it from the part's fields: action, data stat, position offset, mode, next action,
 * facing, velocity from angle and speed, acceleration and two flag bits. The ObjectSpawner wrapper
 * is not kept after its actor is set up.
 */
package unnamed;

import game.GameState;
import game.GameUtil;
import java.util.Vector;

public final class ObjectSpawner {
   private Actor actor;

   static {
      new Vector();
   }

   public static void spawnObjects(int x, int y, int animation, int direction, int data) {
      // Direction multiplies velocity and acceleration below, so 0 is turned into 1 to avoid
      // zeroing them.
      if (direction == 0) {
         direction = 1;
      }

      int loopCount = ModelData.frames[animation].length;

      for (int l = 0; l < loopCount; l++) {
         short sprite = ModelData.frames[animation][l][0];
         int i = data;
         int j = direction;
         short k = sprite;
         int y1 = y;
         int x1 = x;
         int nextLoop = ModelData.sprites[k].length;

         for (int partIndex = 0; partIndex < nextLoop; partIndex++) {
            int partData = i;
            int partDirection = j;
            short partSprite = k;
            int partY = y1;
            int partX = x1;
            int part = partIndex;
            ObjectSpawner objectSpawner;
            (objectSpawner = new ObjectSpawner()).actor = Actor.spawnActor(GameState.player.getStat(16404), partX, partY, partDirection == 1);
            if (objectSpawner.actor != null) {
               objectSpawner.actor.imageIndex = 2;
               objectSpawner.actor.setAction(ModelData.sprites[partSprite][part][2]);
               objectSpawner.actor.stats[4] = (short)partData;
               // Part offsets are shifted left by 8 (times 256) to match the position scale, so an
               // offset of 3 adds 768.
               objectSpawner.actor.posX = partX + (ModelData.sprites[partSprite][part][9] << 8);
               objectSpawner.actor.posY = partY + (ModelData.sprites[partSprite][part][10] << 8);
               objectSpawner.actor.targetMode = (byte)ModelData.sprites[partSprite][part][6];
               objectSpawner.actor.nextAction = (byte)ModelData.sprites[partSprite][part][0];
               objectSpawner.actor.setFacing(partDirection);
               // Field 4 is an angle converted as (a<<8)/360: 90 gives 23040/360 = 64, so a full
               // turn maps to 256 units. Field 5 is the speed. Multiplying velX by direction
               // mirrors it for left-facing parts.
               objectSpawner.actor.velX = GameUtil.cosScaled(ModelData.sprites[partSprite][part][5] << 8, (ModelData.sprites[partSprite][part][4] << 8) / 360);
               objectSpawner.actor.velX *= partDirection;
               objectSpawner.actor.velY = GameUtil.sinScaled(ModelData.sprites[partSprite][part][5] << 8, (ModelData.sprites[partSprite][part][4] << 8) / 360);
               // The negation makes a positive sine move the actor up, since screen y grows
               // downward.
               objectSpawner.actor.velY = -objectSpawner.actor.velY;
               objectSpawner.actor.accelX = ModelData.sprites[partSprite][part][7] << 8;
               objectSpawner.actor.accelX *= partDirection;
               objectSpawner.actor.accelY = ModelData.sprites[partSprite][part][8] << 8;
               // Bit 32 of field 11 sets actsOnLanding and bit 16 sets keepAlive.
               objectSpawner.actor.actsOnLanding = (ModelData.sprites[partSprite][part][11] & 32) != 0;
               objectSpawner.actor.keepAlive = (ModelData.sprites[partSprite][part][11] & 16) != 0;
            }
         }
      }
   }
}

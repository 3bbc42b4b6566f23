package unnamed;

import java.io.DataInputStream;

import game.GameState;
import game.GameUtil;
import game.Inventory;

/**
 * Runs the level's events and keeps the quest state. An actor whose section stat 5 holds an event
 * id starts that event through trigger; scene 16 then calls update, which executes the event's
 * commands in order and opens the scene each one needs (dialog 15, choice 18, task board 14,
 * camera pan 17, cutscene 19, bomb 32, loading 3). Those scenes come back to 16 and the next
 * command runs, until END hands play back to scene 4. Commands that play an actor's animation or
 * move it wait in scene 4, where GameState.updateEntities runs the actor and returns to 16.
 * The commands and texts of a level are its block in /res/ev.i, read by prepareLevel.
 */
public final class EventManager {
   /** Set while an event runs in scene 16; leaving scene 16 clears it. */
   public static boolean busy;
   /** Actors still playing an event animation (Actor.eventAnimating), counted down by Actor. */
   public static int pendingEvents;
   /** Actors still moving under an event (Actor.eventMoving), counted down by Actor. */
   public static int pendingMoves;
   /** Actor whose event runs; its ready flag marks the event as started. */
   public static Actor activeActor;
   /** Opcode of each command of the current level; an event id is the index of its first command. */
   public static short[] actions;
   public static short[][] actionArgs;
   public static String[] texts;
   public static short[][] textSigns;
   /** Event variables, saved with the game. [9] strongholds taken, [13] bombs defused. */
   public static short[] variables = new short[64];
   /** Per variable: 2 clears it on every level load, 3 on every level change. Saved with the game. */
   public static short[] variableKinds = new short[64];
   /** Set once the opening event (the player's own) has run in this run. */
   public static boolean introShown;
   /** Actor type and action paint shows at the camera target; -1 shows nothing. */
   public static int focusType = -1;
   public static int focusAction = -1;
   /** Next command of the running event, -1 when none. */
   private static int next = -1;

   public static void initialize() {
      // Tasks and task boards: the task records as AnimationInfo.loadAll reads them, then per
      // board a count and the task ids.
      try {
         DataInputStream in = new DataInputStream("".getClass().getResourceAsStream("/res/task.i"));
         AnimationInfo.loadAll(in);
         TaskGroup.groups = new TaskGroup[in.readShort()];
         for (int i = 0; i < TaskGroup.groups.length; i++) {
            TaskGroup group = TaskGroup.groups[i] = new TaskGroup();
            // Two spare ids: drawTaskList reads three rows before it tests count.
            group.taskIds = new short[(group.count = in.readShort()) + 2];
            for (int j = 0; j < group.count; j++) {
               group.taskIds[j] = in.readShort();
            }
         }
         in.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static void prepareLevel(int level) {
      // The level's block of /res/ev.i: its commands {op, n, n args}, then its texts {n signs,
      // text}. A level without a block has no events.
      try {
         DataInputStream in = new DataInputStream("".getClass().getResourceAsStream("/res/ev.i"));
         int[] offsets = new int[in.readShort() + 1];
         for (int i = 0; i < offsets.length; i++) {
            offsets[i] = in.readInt();
         }
         in.skip(offsets[level]);
         actionArgs = new short[in.readShort()][];
         actions = new short[actionArgs.length];
         for (int i = 0; i < actions.length; i++) {
            actions[i] = in.readShort();
            actionArgs[i] = GameUtil.readShortArray(in);
         }
         texts = new String[in.readShort()];
         textSigns = new short[texts.length][];
         for (int i = 0; i < texts.length; i++) {
            textSigns[i] = GameUtil.readShortArray(in);
            texts[i] = in.readUTF();
         }
         in.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static void register(Actor actor) {
      // A freshly placed actor may start its event again.
      actor.ready = false;
   }

   public static void trigger(Actor actor) {
      // Events start only in play. The player's event is the opening of the run; any other starts
      // when the player enters the actor's section bounds.
      if (GameState.sceneId != 4 || actions == null || actor.spawnMode >= actions.length
            || (actor == GameState.player ? introShown : !actor.overlapsTrigger(GameState.player))) {
         return;
      }
      actor.ready = true;
      activeActor = actor;
      next = actor.spawnMode;
      busy = true;
      GameState.setScene(16);
   }

   public static void update() {
      // The event's actor stays marked started, also after a level change has registered it anew.
      // introShown is set here, not in trigger: a new game clears it after the level's first pass.
      activeActor.ready = true;
      if (activeActor == GameState.player) {
         introShown = true;
      }
      while (GameState.sceneId == 16) {
         if (next < 0 || actions == null || next >= actions.length) {
            next = -1;
            GameState.setScene(4);
            return;
         }
         short[] a = actionArgs[next];
         switch (actions[next++]) {
            case 0: // end
               next = -1;
               focus(-1, -1);
               break;
            case 1: // dialog: mode, emote actor, portrait side, portrait animation, text
               GameState.dialogMode = a[0];
               GameState.dialogTarget = a[1];
               GameState.dialogKind = a[2];
               GameState.dialogSlot = a[3];
               GameState.dialogIndex = a[4];
               GameState.setScene(15);
               break;
            case 2: // choice
               GameState.choiceSlot = (byte) a[0];
               GameState.setScene(18);
               break;
            case 3: // task board, 1-based
               GameState.taskGroupId = a[0];
               GameState.setScene(14);
               break;
            case 4: // camera pan to the pixel point x, y at speed pixels per frame
               GameState.targetX = a[0] << 8;
               GameState.targetY = a[1] << 8;
               GameState.cameraSpeed = a[2] << 8;
               GameState.setScene(17);
               break;
            case 5: // cutscene of the script that moves section a[0]
               GameState.sceneActor = GameState.getActor(a[0]);
               GameState.scriptActorId = a[0];
               GameState.scriptId = GameState.findScript(a[0]);
               GameState.scriptFrame = -1;
               GameState.setScene(19);
               break;
            case 6: // bomb minigame; it returns to scene 4, so the event ends here
               next = -1;
               GameState.encounterKind = a[0];
               GameState.encounterActive = true;
               GameState.setScene(32);
               break;
            case 7: // focus animation: actor type, action
               focus(a[0], a[1]);
               break;
            case 8: // level change: level, x, y, spawn point, continue the event there
               if (a[4] == 0) {
                  next = -1;
               }
               GameState.changeLevel(a[0], a[1], a[2], a[3], a[4] != 0);
               break;
            case 9: // set variable
               variables[a[0]] = a[1];
               break;
            case 10: // add to variable
               variables[a[0]] += a[1];
               break;
            case 11: // variable kind
               variableKinds[a[0]] = a[1];
               break;
            case 12: { // if: source (0 variable, 1 choice result, 2 task status), index, test, value, target
               int v = a[0] == 0 ? variables[a[1]] : a[0] == 1 ? GameData.tableValues[a[1]] : AnimationInfo.all[a[1]].code;
               if (a[2] == 0 ? v == a[3] : a[2] == 1 ? v != a[3] : a[2] == 2 ? v < a[3] : v > a[3]) {
                  next = a[4];
               }
               break;
            }
            case 13: // jump
               next = a[0];
               break;
            case 14: // task status
               AnimationInfo.all[a[0]].code = a[1];
               break;
            case 15: { // animation: section, action, times, action after (-1 none), delay frames
               Actor actor = GameState.getActor(a[0]);
               actor.pendingAction = a[1];
               actor.animRepeats = a[2];
               actor.afterAction = a[3];
               actor.hasAfterAction = a[3] >= 0;
               actor.delayTicks = a[4];
               actor.eventAnimating = true;
               pendingEvents++;
               GameState.setScene(4);
               break;
            }
            case 16: { // move: section, dx, dy in pixels, over frames
               Actor actor = GameState.getActor(a[0]);
               actor.velX = (a[1] << 8) / a[3];
               actor.velY = (a[2] << 8) / a[3];
               actor.moveLeftX = Math.abs(a[1]) << 8;
               actor.moveLeftY = Math.abs(a[2]) << 8;
               actor.eventMoving = true;
               pendingMoves++;
               GameState.setScene(4);
               break;
            }
            case 17: // scripted keys from the level's /res/ak.i table; play goes on under them
               KeyInput.setSequence(GameData.tableData[a[0]]);
               next = -1;
               break;
            case 18: // save point
               GameState.saveLevelState(GameState.currentLevel);
               SaveManager.saveGame("JGZ_GAME", 1);
               break;
            default:
               break;
         }
      }
   }

   private static void focus(int type, int action) {
      // paint creates the focus actor again for the new type; the old one is removed.
      focusType = type;
      focusAction = action;
      if (GameState.focusActor != null) {
         GameState.focusActor.destroy(false);
         GameState.focusActor = null;
      }
   }

   public static boolean hasPendingEvents() {
      return pendingEvents > 0;
   }

   public static boolean hasPendingMoves() {
      return pendingMoves > 0;
   }

   public static Actor findActor(short id) {
      // The live actor of section id, or null.
      return id < 0 || GameState.actorSlots[id] < 0 ? null : GameState.actors[GameState.actorSlots[id]];
   }

   public static int[] activeTasks() {
      // Accepted tasks not yet handed in: status above 0 and below 100.
      int count = 0;
      int[] ids = new int[AnimationInfo.all.length];
      for (int i = 0; i < AnimationInfo.all.length; i++) {
         if (AnimationInfo.all[i] != null && AnimationInfo.all[i].code > 0 && AnimationInfo.all[i].code < 100) {
            ids[count++] = i;
         }
      }
      int[] tasks = new int[count];
      System.arraycopy(ids, 0, tasks, 0, count);
      return tasks;
   }

   public static void grantReward(int taskId) {
      // The parts GameState.describeReward lists: two stat bonuses, the reward item (kind 1) and
      // the bonus item (kind 0).
      AnimationInfo task = AnimationInfo.all[taskId];
      addStat(task.rewardStat, task.rewardValue);
      addStat(task.bonusStat, task.bonusValue);
      if (task.rewardItem != -32768) {
         Inventory.addItem(1, task.rewardItem, task.rewardItemCount);
      }
      if (task.bonusItem != -32768) {
         Inventory.addItem(0, task.bonusItem, task.bonusItemCount);
      }
   }

   private static void addStat(int stat, int value) {
      // 14 is the chip purse, 19 the level, 35 experience; the rest are player stats (1 max HP,
      // 3 max courage, 4 attack, 5 defence).
      Player2 player = GameState.player;
      switch (stat) {
         case -32768:
            break;
         case 14:
            Player2.addChips(value);
            break;
         case 19:
            player.levelUp(player.stats[19] + value);
            break;
         case 35:
            player.addExp(value);
            break;
         default:
            player.stats[stat] += value;
            break;
      }
   }
}

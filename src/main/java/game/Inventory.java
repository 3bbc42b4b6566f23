package game;

import java.util.Vector;

import unnamed.GameDataLoader;
import unnamed.Player2;

/**
 * The player's possessions: the equipped pieces, the equipment owned one piece per Gear, and the
 * stacking items (potions, stones, tickets, keys) whose count is Gear.quantity. The menus list
 * them through filteredList, the lottery draws from prizeList, and bonusStats is the sum of the
 * equipped pieces' stats that Player2 adds to and takes from the player's stats.
 */
public final class Inventory {
   /** Equipment ids come in groups of five per slot: 0 weapon, 1 armour, 2, 3 treasure (15 to 19). */
   public static Gear[] equippedSlots = new Gear[5];
   public static Vector singleItems = new Vector();
   public static Vector stackItems = new Vector();
   /** What the last filter method selected; the menus page it 12 at a time. */
   public static Vector filteredList = new Vector();
   /** The lottery's prize candidates, built by buildPrizeList. */
   public static Vector prizeList = new Vector();
   /** Stats of all equipped pieces added together, indexed like the player's stats. */
   public static int[] bonusStats = new int[14];

   /** Kind 0 adds count new pieces of equipment; any other kind adds count to the item's stack. */
   public static void addItem(int kind, int itemId, int count) {
      if (kind == 0) {
         for (int i = 0; i < count; i++) {
            singleItems.addElement(Gear.create(0, itemId, 1));
         }
         return;
      }
      Gear stack = stackOf(itemId);
      if (stack == null) {
         stackItems.addElement(stack = Gear.create(kind, itemId, 1));
         stack.quantity = 0;
      }
      stack.quantity += count;
   }

   /** The stack of itemId in stackItems, or null when none is held. */
   public static Gear stackOf(int itemId) {
      for (int i = 0; i < stackItems.size(); i++) {
         Gear stack = (Gear) stackItems.elementAt(i);
         if (stack.itemId == itemId) {
            return stack;
         }
      }
      return null;
   }

   /**
    * Puts singleItems[index] into its slot and gives the piece it replaces back to singleItems.
    * False, with nothing changed, while the player is below the level the piece needs.
    */
   public static boolean equip(int index) {
      Gear gear = (Gear) singleItems.elementAt(index);
      Player2 player = GameState.player;
      if (player.stats[19] < GameDataLoader.bankData[gear.itemId][2]) {
         return false;
      }
      int slot = slotOf(gear.itemId);
      player.removeEquipBonus();
      singleItems.removeElementAt(index);
      if (equippedSlots[slot] != null) {
         singleItems.addElement(equippedSlots[slot]);
      }
      equippedSlots[slot] = gear;
      for (int i = 0; i < bonusStats.length; i++) {
         bonusStats[i] = 0;
         for (int j = 0; j < equippedSlots.length; j++) {
            if (equippedSlots[j] != null) {
               bonusStats[i] += equippedSlots[j].stats[i];
            }
         }
      }
      player.applyEquipBonus();
      return true;
   }

   /** Uses one of stackItems[index]: its HP and courage values are added to the player's, up to their maximum. */
   public static void useItem(int index) {
      Gear stack = (Gear) stackItems.elementAt(index);
      Player2 player = GameState.player;
      player.stats[0] += stack.stats[0];
      player.stats[2] += stack.stats[2];
      player.clampStats();
      if (--stack.quantity <= 0) {
         stackItems.removeElementAt(index);
      }
   }

   /** Empties every list and the bonus; resetState clears the slots itself. */
   public static void clear() {
      singleItems.removeAllElements();
      stackItems.removeAllElements();
      filteredList.removeAllElements();
      prizeList.removeAllElements();
      for (int i = 0; i < bonusStats.length; i++) {
         bonusStats[i] = 0;
      }
   }

   /**
    * Lists the stacks of one group, group 4 being the stones (Gear.STONE) and group 0 every other
    * item. With onlyUsable, only what the screen uses: the forge (screen 4) its stones 8 and 9,
    * the lottery (screen 5) the tickets 12 to 16.
    */
   public static int filterByType(int group, short screen, boolean onlyUsable) {
      filteredList.removeAllElements();
      for (int i = 0; i < stackItems.size(); i++) {
         Gear stack = (Gear) stackItems.elementAt(i);
         int id = stack.itemId;
         if ((group == 4) == (stack.state == Gear.STONE)
               && (!onlyUsable || (screen == 4 ? id == 8 || id == 9 : id >= 12 && id <= 16))) {
            filteredList.addElement(stack);
         }
      }
      return filteredList.size();
   }

   /** Lists the shop's stock: category's equipment (state 0) or items, split as the owned lists are. */
   public static int filterByCategory(byte category, int state, boolean special) {
      filteredList.removeAllElements();
      short[] stock = state == 0 ? GameDataLoader.pairListB[category] : GameDataLoader.pairListC[category];
      for (int i = 0; i < stock.length; i++) {
         Gear gear = Gear.create(state, stock[i], 1);
         if (special == (state == 0 ? slotOf(gear.itemId) >= 3 : gear.state == Gear.STONE)) {
            filteredList.addElement(gear);
         }
      }
      return filteredList.size();
   }

   /** Lists the owned equipment for slots below slot (below true) or from slot on. */
   public static int filterEquipped(int slot, boolean below) {
      filteredList.removeAllElements();
      for (int i = 0; i < singleItems.size(); i++) {
         Gear gear = (Gear) singleItems.elementAt(i);
         if (slotOf(gear.itemId) < slot == below) {
            filteredList.addElement(gear);
         }
      }
      return filteredList.size();
   }

   /** Unit price of a catalogue entry; the shop pays half of it back. */
   public static int unitPrice(int state, int itemId) {
      return state == 0 ? GameDataLoader.bankData[itemId][1] : GameDataLoader.frameData[itemId][1];
   }

   public static boolean sameAttrs(int[] a, int[] b) {
      if (a.length != b.length) {
         return false;
      }
      for (int i = 0; i < a.length; i++) {
         if (a[i] != b[i]) {
            return false;
         }
      }
      return true;
   }

   public static int slotOf(int itemId) {
      return itemId / 5;
   }

   /**
    * Fills prizeList with every catalogue entry of state, made at level: ticket 12 draws items
    * (state 1), tickets 13 to 16 equipment of levels 1 to 4.
    */
   public static void buildPrizeList(byte state, byte level, boolean fresh) {
      if (fresh) {
         prizeList.removeAllElements();
      }
      int count = state == 0 ? GameDataLoader.bankData.length : GameDataLoader.frameData.length;
      for (int i = 0; i < count; i++) {
         prizeList.addElement(Gear.create(state, i, level));
      }
   }

   /** Adds amount to one stat of the equipment bonus, and so to the player. */
   public static void raiseAttr(byte stat, int amount) {
      GameState.player.removeEquipBonus();
      bonusStats[stat] += amount;
      GameState.player.applyEquipBonus();
   }
}

/*
 * Describes one inventory entry, either equipment or item, built from the static tables in
 * GameDataLoader. create() picks the equipment tables (bank*) or the item tables (frame*), copies
 * twelve stat values and the base value, and may retag an item as a stone by its text. describe()
 * reads the same tables by itemId to produce text, and appends stat figures to equipment
 * descriptions.
 */
package game;

import unnamed.GameDataLoader;

public final class Gear {

    /**
     * One of the four constants below; create() only produces EQUIPMENT, ITEM or STONE.
     */
    public int state;
    public static final int EQUIPMENT = 0;
    public static final int ITEM = 1;
    public static final int STONE = 2;
    public static final int MSX = 3;
    public int itemId;
    public int baseValue;
    public int level;
    public int[] stats;
    public int quantity;

    /**
     * textIndex selects the text column. For equipment, only index 1 gets figures appended, chosen
     * by the type in bankData[itemId][3]; column 2 of that row holds the required level.
     */
    public final String describe(final int textIndex) {
        String desc = "";
        if (state == Gear.EQUIPMENT) {
            desc = GameDataLoader.bankNames[itemId][textIndex];
            final short type = GameDataLoader.bankData[itemId][3];
            if (type == 0 && textIndex == 1) {
                desc += " 攻击力+" + stats[4];
                desc += " 暴击率" + "+" + stats[6] + "%，";
                desc += " 主角" + GameDataLoader.bankData[itemId][2] + "级才可装备。";
            } else if (type == 1 && textIndex == 1) {
                desc += " 防御力+" + stats[5];
                desc += "，主角" + GameDataLoader.bankData[itemId][2] + "级才可装备。";
            } else if (type == 4 && textIndex == 1) {
                desc += "主角" + GameDataLoader.bankData[itemId][2] + "级才可装备。";
            } else if (type == 2 && textIndex == 1) {
                // Type 2 text depends on itemId: 15, 16 and 17 each read a different stats slot.
                // stats[2] is divided by 20, e.g. 100 shows 5.
                if (itemId - 15 == 0) {
                    desc += "连击数以" + stats[0] + "倍增加。";
                } else if (itemId - 15 == 1) {
                    desc += "连击伤害以" + stats[1] + "倍增加。";
                } else if (itemId - 15 == 2) {
                    desc += (stats[2] / 20) + "秒内取消所有技能冷却时间。";
                }
            }
        } else if (state == Gear.ITEM || state == Gear.STONE || state == Gear.MSX) {
            desc = GameDataLoader.frameNames[itemId][textIndex];
        }
        return desc;
    }

    public static Gear create(final int state, final int itemId, final int level) {
        final Gear gear;
        (gear = new Gear()).state = (state == 0) ? Gear.EQUIPMENT : Gear.ITEM;
        gear.itemId = itemId;
        if (gear.state == Gear.EQUIPMENT) {
            // Only slots 0..11 of the 14-slot stats array are filled from the tables.
            for (int i = 0; i < 12; ++i) {
                gear.stats[i] = GameDataLoader.bankLists[gear.itemId][i];
            }
            gear.baseValue = GameDataLoader.bankData[gear.itemId][0];
        } else {
            for (int j = 0; j < 12; ++j) {
                gear.stats[j] = GameDataLoader.frameListA[gear.itemId][j];
            }
            gear.baseValue = GameDataLoader.frameData[gear.itemId][0];
            // describe(0) reads frameNames because state is ITEM at this point; text ending in 石
            // turns the entry into STONE.
            if (gear.describe(0).endsWith("石")) {
                gear.state = Gear.STONE;
            }
        }
        gear.level = level;
        return gear;
    }

    public Gear() {
        this.state = Gear.EQUIPMENT;
        this.itemId = 0;
        this.baseValue = 0;
        this.level = 0;
        // Fourteen stat slots; quantity starts at 1.
        this.stats = new int[14];
        this.quantity = 1;
    }
}

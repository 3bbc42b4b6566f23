/*
 * Saves and restores game progress as a single record in the record store JGZ_GAME. saveGame has
 * serializeRecord write menu unlocks, settings, state tables, event variables, player and
 * inventory data through a DataOutputStream, then writeRecord stores the bytes as record 1.
 * loadGame reads record 1 back and deserializeRecord restores the fields in the same order, so a
 * field added to one method must go at the same position in the other. The other three store names
 * write and read no fields.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.rms.RecordStore;

public final class SaveManager
{
	private static final String DB_NAME_GAME = "JGZ_GAME";
	private static final String DB_NAME_CONFIG = "JGZ_CONFIG";
	private static final String DB_NAME_CLEARGAME = "JGZ_CLEARGAME";
	private static final String DB_NAME_JOIN = "JGZ_JOIN";
    /**
     * Loaded position, stats and coins land here rather than in the live player.
     */
    public static Player2 savedPlayer = new Player2();
    /**
     * Two 16-byte slots; serializing the game copies the first 16 bytes of its output into slot
     * index - 1.
     */
    private static byte[][] records = new byte[2][16];

	static { new Bootstrap(); }

	/**
	 * For names other than JGZ_GAME this returns what the buffer already holds, which is empty for
	 * a fresh buffer.
	 */
	private static byte[] serializeRecord(String name, int index, ByteArrayOutputStream buffer, DataOutputStream writer) throws IOException {
        byte[] data = null;
        if (name.equals(DB_NAME_GAME)) {
            System.out.println("-------write DB_NAME_GAME--------");
			for (int m = 0; m < 3; m++) {
				for (int i = 0; i < 5; i++) {
					writer.writeBoolean(game.MenuScreen.unlocked[m][i] );
				}
			}
            writer.writeBoolean(MusicPlayer.enabled);
            writer.writeInt(game.GameState.currentLevel);
            Enumeration keys = game.GameState.stateStore.keys();
            // The entry count goes out as a short, then each entry as its UTF key followed by its
            // short array.
            writer.writeShort(game.GameState.stateStore.size());

			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				short[] stats = (short[]) game.GameState.stateStore.get(key);
				writer.writeUTF(key);
				game.GameUtil.writeShortArray(stats, writer);
			}
			game.GameUtil.writeShortArray(EventManager.variables, writer);
			game.GameUtil.writeShortArray(EventManager.variableKinds, writer);
			// The full array length is written but codes only for non-null entries; the reader
			// skips the same slots, so both sides must see the same entries null or the stream
			// falls out of step.
			writer.writeInt(AnimationInfo.all.length);
			for (int i = 0; i < AnimationInfo.all.length; i++) {
				if (AnimationInfo.all[i]==null)
				{
				}else
					writer.writeShort(AnimationInfo.all[i].code);
			}

			writer.writeInt(game.GameState.player.posX);
			writer.writeInt(game.GameState.player.posY);
			for (int i = 0; i < game.GameState.player.stats.length; i++) {
				writer.writeShort(game.GameState.player.stats[i]);
			}
			for (int i = 0; i < game.Inventory.bonusStats.length; i++) {
				writer.writeInt(game.Inventory.bonusStats[i]);
			}
			writer.writeInt(Player2.comboTimer);
			writer.writeInt(game.GameState.player.coins);
			// An equipped slot is -1 when empty, otherwise item id, quantity and 14 stat ints;
			// single items use the same layout after a count, stack items only id and quantity.
			for (int i = 0; i < game.Inventory.equippedSlots.length; i++) {
				game.Gear gear = game.Inventory.equippedSlots[i];
				if (gear == null) {
					writer.writeInt(-1);
				} else {
					writer.writeInt(gear.itemId);
					writer.writeInt(gear.quantity);
					for (int j = 0; j < 14; j++) {
						writer.writeInt(gear.stats[j]);
					}
				}
			}
			writer.writeInt(game.Inventory.singleItems.size());
			for (int i = 0; i < game.Inventory.singleItems.size(); i++) {
				game.Gear gear = (game.Gear)game.Inventory.singleItems.elementAt(i);
				writer.writeInt(gear.itemId);
				writer.writeInt(gear.quantity);
				for (int j = 0; j < 14; j++) {
					writer.writeInt(gear.stats[j]);
				}
			}
			writer.writeInt(game.Inventory.stackItems.size());
			for (int i = 0; i < game.Inventory.stackItems.size(); i++) {
				game.Gear gear = (game.Gear)game.Inventory.stackItems.elementAt(i);
				writer.writeInt(gear.itemId);
				writer.writeInt(gear.quantity);
			}
			writer.writeBoolean(Player2.companionSpawned);
			writer.writeInt(MonsterUnit.menuCount);
			writer.writeBoolean(Player2.autoUseItems);
			writer.writeBoolean(game.GameState.muted);
			writer.writeUTF(game.GameState.playerName);
			System.out.println("-------write rms end--------");
			data = buffer.toByteArray();
			System.arraycopy(data, 0, records[index -1], 0, records[index -1].length);

        } else if (name.equals(DB_NAME_CONFIG)) {
            data = buffer.toByteArray();
        } else if (name.equals(DB_NAME_CLEARGAME)) {
			data = buffer.toByteArray();
        } else if (name.equals(DB_NAME_JOIN)) {
			data = buffer.toByteArray();
        }
        
        return data;
    }

	private static boolean deserializeRecord(String name, DataInputStream reader) throws IOException {
        if (name.equals(DB_NAME_GAME)) {
            System.out.println("-------read DB_NAME_GAME--------");
			for (int m = 0; m < 3; m++) {
				for (int i = 0; i < 5; i++) {
					game.MenuScreen.unlocked[m][i] = reader.readBoolean();
				}
			}
			MusicPlayer.enabled = reader.readBoolean();
			game.GameState.currentLevel = reader.readInt();
			// Cleared first so keys from the current session do not survive the load.
			game.GameState.stateStore.clear();
			short statTableSize = reader.readShort();

			for (int i = 0; i < statTableSize; i++) {
				String key = reader.readUTF();
				short[] arr = game.GameUtil.readShortArray(reader);
				game.GameState.stateStore.put(key, arr);
			}
			EventManager.variables = game.GameUtil.readShortArray(reader);
			EventManager.variableKinds = game.GameUtil.readShortArray(reader);
			int canSize = reader.readInt();
			for (int i = 0; i < canSize; i++) {
				if ( AnimationInfo.all[i]==null)
				{

				}else
				{
					AnimationInfo.all[i].code= reader.readShort();
				}
			}
			savedPlayer.posX =reader.readInt();
			savedPlayer.posY =reader.readInt();
			for (int i = 0; i < savedPlayer.stats.length; i++) {
				savedPlayer.stats[i] = reader.readShort();
			}
			for (int i = 0; i < game.Inventory.bonusStats.length; i++) {
				game.Inventory.bonusStats[i] = reader.readInt();
			}
			Player2.comboTimer =reader.readInt();
			savedPlayer.coins =reader.readInt();
			for (int i = 0; i < game.Inventory.equippedSlots.length; i++) {
				// The empty-slot marker leaves that slot as it is in memory.
				int e = reader.readInt();
				if (e==-1) {
					continue;
				} else {
					// Gear is rebuilt from its item id; of the stored values only quantity is
					// restored.
					game.Gear gear = game.Gear.create(0, e, 1);
					gear.quantity = reader.readInt();
					// stored stats are skipped
					for (int j = 0; j < 14; j++) {
						reader.readInt();
					}
					game.Inventory.equippedSlots[i] = gear;
				}
			}
			int itemSize =reader.readInt();
			for (int i = 0; i < itemSize; i++) {
				// Loaded single items are appended to the vector as it stands.
				game.Gear gear = game.Gear.create(0, reader.readInt(), 1);
				gear.quantity =reader.readInt();
				// stored stats are skipped
				for (int j = 0; j < 14; j++) {
					reader.readInt();
				}
				game.Inventory.singleItems.addElement(gear);
			}
			int stackItems =reader.readInt();
			for (int i = 0; i < stackItems; i++) {
				// Java evaluates arguments left to right, so the id is read before the quantity,
				// matching the write order.
				game.Inventory.addItem(1, reader.readInt(), reader.readInt());
			}
			Player2.companionSpawned =reader.readBoolean();
			MonsterUnit.menuCount =reader.readInt();
			Player2.autoUseItems =reader.readBoolean();
			game.GameState.muted =reader.readBoolean();
			game.GameState.playerName=reader.readUTF();
            // The saved level is taken from stat 19 of the restored player.
            game.GameState.savedLevel = savedPlayer.stats[19];
			System.out.println("-------read rms end--------");

        } else if (name.equals(DB_NAME_CONFIG)) {
        } else if (name.equals(DB_NAME_CLEARGAME)) {
        } else if (name.equals(DB_NAME_JOIN)) {
        }
		return true;
    }

	/**
	 * Opens without creating, so a missing store throws and yields false; true needs at least one
	 * record.
	 */
	public static boolean hasSave() {
        try {
            RecordStore rs = RecordStore.openRecordStore(DB_NAME_GAME, false);
			if (rs != null && rs.getNumRecords() > 0) {
                rs.closeRecordStore();
                return true;
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
        return false;
    }
    
	/**
	 * Record 1 is used whatever index is given; any exception yields false.
	 */
	public static boolean saveGame(String path, int index) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream writer = new DataOutputStream(buffer);
            byte[] data = serializeRecord(path, 1, buffer, writer);
            boolean saved = writeRecord(path, 1, data);
            buffer.close();
            return saved;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
	/**
	 * Record ids start at 1 and setRecord needs an existing id, so one-byte placeholders are added
	 * until record index exists; a new store with index 1 gets one placeholder, which is then
	 * overwritten.
	 */
	private static boolean writeRecord(String path, int index, byte[] data) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(path, true);
			if (rs == null) {
                return false;
            } else {
				while (rs.getNumRecords() < index) {
					byte[] empty = new byte[] { 0 };
                    rs.addRecord(empty, 0, 1);
                }

				rs.setRecord(index, data, 0, data.length);
                rs.closeRecordStore();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while closing, including when the open itself failed, is ignored.
            try { rs.closeRecordStore(); } catch (Exception ex) { }
            return false;
        }
    }
    
	/**
	 * Returns false when record 1 cannot be read or decoding throws.
	 */
	public static boolean loadGame(String path, int index) {
        try {
			byte[] data = readRecord(path, 1);
			if (data == null) {
                return false;
            } else {
                DataInputStream reader = new DataInputStream(new ByteArrayInputStream(data));
                deserializeRecord(path, reader);
                reader.close();
				return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
	private static byte[] readRecord(String path, int index) {
        try {
            // Opening with create set makes a missing store empty, so it has zero records and null
            // is returned.
            RecordStore rs = RecordStore.openRecordStore(path, true);
			if (rs != null && rs.getNumRecords() >= index) {
				byte[] data = rs.getRecord(index);
                rs.closeRecordStore();
                return data;
            } 
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
	/**
	 * Removes the whole store; an exception, such as for a missing store, is ignored.
	 */
	public static void deleteGame() {
        try {
			String name = DB_NAME_GAME;
            try {
				RecordStore.deleteRecordStore(name);
			} catch (Exception e) {
            }
        } catch (Exception e) {
        }
    }
}

/*
 * Holds one game object's state: fixed-point position, velocity and acceleration, a sprite, a
 * 30-bit flag word, a stats array and a row in the shared GameData short table. The object is
 * driven through its life: load copies spawn fields from that row, reset builds the sprite and
 * registers with EventManager, and each tick moveAndCollide sweeps the body box through the tile
 * map before computeCollisions sets hit flags. checkTrigger and hitPlayer test attack boxes
 * against other actors and fill hitStats through computeDamage; think later applies that damage
 * through tryAttack and takeDamage. The static scratch rectangles boxA and boxB are shared by
 * every instance, and the actor list is walked through GameState.actorHead/actorNext.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game.ComboEffect;
import game.Inventory;
import game.GameUtil;
import game.GameState;
import game.MenuScreen;

/**
 * 游戏中所有活动对象的基类：位置、动画、地图碰撞、伤害结算、飘字与脚本路径。
 */
public class Actor {

	public Sprite sprite;
	/**
	 * Slot in GameState.actors; -1 means free. load refuses an occupied slot and release sets it
	 * back to -1.
	 */
	public int slot;
	/**
	 * Row of GameData.sectionStarts holding this actor's table stats; a negative value means no
	 * row of its own, so getStat falls back to tableRow and setStat does nothing.
	 */
	public int kind;
	public int typeId;
	public int spawnMode;
	/**
	 * Table row used by getStat when kind is negative; only spawnActor sets it, after reset has
	 * put it back to -1.
	 */
	private int tableRow = -1;
	// 坐标、速度、加速度均为定点数，低8位为小数
	public int posX;
	public int posY;
	/**
	 * Position captured at each reset, in the same fixed-point units as posX/posY.
	 */
	public int originX;
	public int originY;
	public int velX;
	public int velY;
	public int accelX;
	public int accelY;
	/**
	 * Loaded from GameData.entryFlags at reset; spawned hit effects overwrite it with 100.
	 */
	public int duration;
	public int stage;
	public int imageIndex; // 图片资源索引
	public int action; // 动作索引
	/**
	 * While positive, tryAttack and takeDamage refuse damage; decrementPause lowers it and stops
	 * at zero.
	 */
	public int pauseTimer;
	public boolean moved;
	/**
	 * Scratch rectangles shared by all actors: any getBox call into them overwrites what another
	 * method put there, so their contents are only valid until the next such call.
	 */
	public static short[] boxA = new short[4];
	public static short[] boxB = new short[4];
	/**
	 * Only the low 30 bits are used: addFlagBit, clearFlags and hasFlags strip bits 30 and 31 from
	 * their argument, so 0x80000001 and 0x40000001 both address bit 0.
	 */
	public int flagBits;
	public int idleTicks;
	public boolean eventMoving;
	/**
	 * Remaining distance of an event-driven move in fixed point; updateEventMove subtracts |velX|
	 * each tick and ends the move at zero.
	 */
	public int moveLeftX;
	public int moveLeftY;
	public boolean eventAnimating;
	/**
	 * Action, delay and repeat count consumed by updateEventAnimation; hasAfterAction chooses
	 * between afterAction and restarting the current action when the animation ends.
	 */
	public int afterAction;
	public int pendingAction;
	public int delayTicks;
	public int animRepeats;
	public boolean hasAfterAction;
	public boolean grounded;
	public boolean actsOnLanding = false;
	public boolean keepAlive = false;
	public byte targetMode = 0;
	public byte nextAction = 0;
	/**
	 * stats[0] is current health (compared with zero for death and clamped to stats[1]); stats[19]
	 * is the level capped at 99, stats[35] the experience and stats[37] the growth-curve row.
	 */
	public short[] stats = new short[40];
	/**
	 * Cleared to zero at every reset.
	 */
	public int[] counters = new int[23];
	boolean initialized;
	private int savedStage;
	public int pathIndex;
	/**
	 * Index of the current 9-byte node within the path selected by pathIndex; followPath moves it
	 * forward and back to follow GameState.scriptFrame.
	 */
	public int pathStep = 0;
	public byte[][] frameData;
	public byte[][] frameMasks;
	public short frameCount;
	public short frameIndex = 0;
	public byte[] frameOrder;
	public boolean ready;
	public static int cameraLock;
	public int cameraFlags;
	private int cameraY;
	private int moveDx;
	private int moveDy;
	private short[] rectCur = new short[4];
	private short[] bounds = new short[4];
	private boolean boundsSet;
	public int collisionMask;
	public int moveSpeed;
	private int pushSpeed;
	private int contactFlags;
	private int[] rectPrev = new int[4];
	private int[] rectOld = new int[4];
	private short[] rectNext = new short[4];
	public boolean hitWall;
	public boolean hitLeft;
	public boolean hitTop;
	public boolean hitBottom;
	public boolean hitRide;
	private boolean hitCeiling;
	private int slopeDir;

	/**
	 * Tile-id bit sets: tile t is tested by (1 << t) & mask. Tiles in platformMask stop only
	 * downward vertical movement in moveAndCollide.
	 */
	private static int platformMask = 0x00020000;

	/**
	 * Tiles in this set stop the vertical sweep of moveAndCollide in either direction.
	 */
	private static int wallMask = 0x00018C80;

	/**
	 * Tiles in this set stop the horizontal sweep of moveAndCollide.
	 */
	private static int slopeMask = 0x00018C00;

	/**
	 * For leading side s, a blocked edge becomes ((tile + dirStepX[s]) << 4) + dirStepY[s]. Moving
	 * right (side 2) into column 5 gives 79, the last pixel before the tile; moving left (side 0)
	 * into column 5 gives 96, the first pixel after it; moving down (side 3) into row 10 gives
	 * 159.
	 */
	private static final short[] dirStepX = { 1, 1, 0, 0 };
	private static final short[] dirStepY = { 0, 0, -1, -1 };

	/**
	 * Filled by computeDamage: [0] reaction action from the attacker's frame, [3] damage amount,
	 * [4] attacker facing; the other slots hold 0xff or 0.
	 */
	public int[] hitStats = new int[5];
	private boolean critFlag = false;
	int currentFrameTag;
	private byte contactLeft;
	private byte contactTop;
	private byte contactRight;
	private byte contactBottom;
	public int rideMask;

	/** 当前目标对象 */
	public Actor target;
	static Sprite sharedSprite;
	static boolean levelUpPending;
	private static byte[] defaultFrameData = new byte[] { 2 };

	/**
	 * Each entry is a String[] {text, ticks shown, kind}; messages hold kinds 0 and 1, effects
	 * kind 2, auras kind 3.
	 */
	Vector messages = new Vector();
	Vector effects = new Vector();
	private Vector auras = new Vector();
	private int alertId = -1;
	private Sprite alertSprite;
	/**
	 * Two timed action slots; slot 0 ends a hit state, and slot 1 drains health every 60 ticks by
	 * actionParams[1] while active.
	 */
	private boolean[] actionActive = new boolean[2];
	private int[] actionTimers = new int[2];
	private int[] actionParams = new int[2];
	private static byte actionLimit = 5;

	/**
	 * Restores a loaded actor to its spawn state and runs one think pass. The sprite is created
	 * before setAction because setAction only touches a sprite that has a map, and flag 0x00400000
	 * is set first so that setAction reloads velocities from the new frame through syncSprite.
	 */
	public void reset() {

		this.velX = 0;
		this.velY = 0;
		this.accelX = 0;
		this.accelY = 0;
		this.pauseTimer = 0;

		this.duration = GameData.entryFlags[this.typeId];
		this.idleTicks = 0;
		this.addFlagBit(0x40400000);

		this.originX = this.posX;
		this.originY = this.posY;

		this.moved = false;
		this.tableRow = -1;

		this.eventMoving = false;
		this.eventAnimating = false;
		this.grounded = false;

		// Sprite coordinates are whole pixels, so the fixed-point position is shifted down by 8.
		if (this.sprite == null && this.imageIndex != -1) {
			this.sprite = new Sprite(GameData.itemList[this.imageIndex],
					this.posX >> 8, this.posY >> 8);
		}

		for (int i = 0; i < this.counters.length; i++)
			this.counters[i] = 0;
		this.pathIndex = -1;
		this.target = null;

		this.messages.removeAllElements();
		this.effects.removeAllElements();
		this.auras.removeAllElements();

		this.setAction(this.action);

		// Registration comes after the action is set so that EventManager sees the actor with its
		// starting frame.
		EventManager.register(this);

		this.addFlagBit(0x40080000);

		this.initialized = true;
		this.stopAllActions();

		this.think();
	}

	/**
	 * Frees the slot unless the actor follows a path of a running script or carries flag bit
	 * 0x100; returns whether the slot was released.
	 */
	public final boolean release() {

		if (this.slot < 0)
			return false;

		if (GameState.scriptId >= 0 && this.pathIndex >= 0) {
			return false;
		}

		if (this.hasFlags(0x80000100))
			return false;

		this.slot = -1;
		return true;

	}

	/**
	 * Claims a free slot. For a table-backed kind it copies stat 2 (flags), 0 (type), 8/9 (pixel
	 * position, shifted into fixed point), 5, 7 and 3 from the row. A row whose stored flags carry
	 * bit 2 is refused unless ignoreCollisionFlag is set; destroy and claimTarget write that bit
	 * back to the row, which keeps a removed object from loading again.
	 */
	public final boolean load(int newSlot, int type, boolean ignoreCollisionFlag) {

		if (this.slot >= 0) {
			return false;

		}
		this.kind = type;

		if (this.kind >= 0) {

			this.flagBits = this.getStat(2);

			if (!ignoreCollisionFlag) {
				if (this.hasFlags(0x80000002)) {
					return false;
				}
			}
			this.typeId = this.getStat(0);
			this.posX = this.getStat(8) << 8;
			this.posY = this.getStat(9) << 8;
			this.spawnMode = this.getStat(5);
			this.imageIndex = GameData.entryIds[this.typeId];
			this.action = this.getStat(7);
			this.stage = this.getStat(3);
		} else {
			// Rows without a table entry start with flag bits 0x4 and 0x8 set.
			this.flagBits = 0x8000000C;
		}

		this.slot = newSlot;
		return true;
	}

	/**
	 * Clears every reference to this actor held by the player and by each listed actor, so no
	 * target survives it, then releases the sprite.
	 */
	public final void unlink() {

		if (this.target != null) {
			this.target = null;
		}

		if (GameState.player.target == this) {
			GameState.player.target = null;
		}

		for (int x = GameState.actorHead; x != -1; x = GameState.actorNext[x]) {
			Actor other = GameState.actors[x];
			if (other.target == this) {
				other.target = null;
			}

		}
		if (this.sprite != null) {
			this.sprite.reset();
			this.sprite = null;
		}
	}

	/**
	 * Marks the actor removed (bits 0x80 and 0x2 set, 0x100 cleared) and saves the low flag byte
	 * plus bits 28–29 back to its table row.
	 */
	public final void destroy(boolean force) {

		if (this.slot < 0)
			return;
		this.addFlagBit(0x80000080);
		this.clearFlags(0x80000100);

		this.addFlagBit(0x80000002);

		this.velX = 0;

		if (this.kind >= 0) {
			this.setStat((short) 2, this.flagBits & 0x300000ff);
		}

		// The successor is read before removeActor relinks the list, so a draw pass whose cursor
		// sits on this slot can continue from the next one.
		int curSlot = this.slot;
		int nextSlot = GameState.actorNext[curSlot];

		if (GameState.removeActor(this.slot) != null) {

			this.unlink();

			if (GameState.drawCursor == curSlot) {
				GameState.drawCursor = nextSlot;
			}

			if (GameState.dialogActor != null) {
				GameState.dialogActor = null;
			}
		}

		// Runs even when removeActor returned null, so the row is always updated.
		this.setStat((short) 2, this.flagBits & 0x300000ff);

	}

	/**
	 * Writes into the shared short table at sectionStarts[kind] plus the low 8 bits of index; the
	 * value is truncated to 16 bits.
	 */
	public final void setStat(short index, int value) {
		if (this.kind < 0) {
			return;
		}
		if (this.kind >= 0) {
			GameData.sectionOffsets[GameData.sectionStarts[this.kind]
					+ (index & 0xFF)] = (short) value;
		}
	}

	/**
	 * Same table write for any row; a negative row is ignored.
	 */
	public static void setStatOf(int slot, short index, int value) {

		if (slot < 0)
			return;

		GameData.sectionOffsets[GameData.sectionStarts[slot] + (index & 0xFF)] = (short) value;

	}

	/**
	 * True only when every bit of the stripped mask is set; a mask of zero after stripping is
	 * always true.
	 */
	public final boolean hasFlags(int mask) {
		int inputBits = (mask & 0x3FFFFFFF);

		if ((this.flagBits & inputBits) == inputBits) {
			return true;
		}
		return false;
	}

	// 设置朝向：负数朝左，正数朝右
	public final void setFacing(int direction) {

		// Facing left is stored as flag bit 0; the sprite is mirrored only when one exists.
		if (direction < 0) {
			this.addFlagBit(0x80000001);

			if (this.sprite != null) {
				this.sprite.setDirection(-1);
				return;
			}

		} else if (direction > 0) {
			this.clearFlags(0x80000001);

			if (this.sprite != null) {
				this.sprite.setDirection(1);
			}
		}

	}

	// 转向朝某个对象
	public final void faceToward(Actor actor) {
		this.setFacing(actor.posX - this.posX);
	}

	// 获得当前对象的面向(方向)
	public final int facing() {
		if (this.hasFlags(0x80000001)) {
			return -1;
		}
		return 1;
	}

	/**
	 * Returns 1 only for exactly 1; every other input, including 0 and 2, gives -1.
	 */
	public static int sign(int value) {

		if (value == 1) {
			return 1;
		}
		return -1;
	}

	public final void setPosition(int x, int y) {
		this.posX = x << 8;
		this.posY = y << 8;
	}

	// 对方是否在面向的一侧
	public final boolean isFacing(Actor other) {
		// The XOR is negative when the offset and facing have opposite signs. Facing right with
		// the other to the right gives a negative offset, so true; facing left with the other to
		// the left gives a positive offset XOR -1, also negative. At equal x the result is true
		// only when facing left.
		if ((this.posX - other.posX ^ this.facing()) < 0) {
			return true;
		}
		return false;
	}

	public final void addFlagBit(int flags) {
		this.flagBits |= (flags & 0x3FFFFFFF);
	}

	public final void clearFlags(int mask) {
		this.flagBits &= ~(mask & 0x3FFFFFFF);
	}

	/**
	 * True when any bit of tag is set in the type's GameData.entryLevels entry.
	 */
	public final boolean hasTag(int tag) {
		if ((GameData.entryLevels[this.typeId] & tag) != 0) {
			return true;
		}
		return false;
	}

	public final boolean collidesWith(Actor other) {
		this.getBox(1, boxA);

		other.getBox(1, boxB);

		return GameUtil.rectsOverlap(boxA, boxB);

	}

	// 是否正与对方接触（onContact 记下的阻挡/骑乘对象）
	public final boolean isTouching(Actor other) {
		return this.target == other;
	}

	/**
	 * Copies stats 10–13 of a row, the rectangle used by overlapsTrigger.
	 */
	public static short[] loadRect(int slot, short[] rectBounds) {

		System.arraycopy(GameData.sectionOffsets,
				GameData.sectionStarts[slot] + 10, rectBounds, 0, 4);
		return rectBounds;
	}

	/**
	 * index is masked to 8 bits, so getStat(16399) (0x400F) reads column 15. A kind-less actor
	 * without a tableRow reads 0.
	 */
	public final short getStat(int index) {
		if (this.kind < 0) {
			int row = this.tableRow;
			if (row < 0) {
				return 0;
			}
			return GameData.sectionOffsets[GameData.sectionStarts[row]
					+ (index & 0xFF)];

		}
		return GameData.sectionOffsets[GameData.sectionStarts[this.kind]
				+ (index & 0xFF)];
	}

	/**
	 * Type 1 selects the body rectangle (sprite.boxes[0..3]); any other type selects boxes[4..7],
	 * used as the attack box. The sprite must exist.
	 */
	public final void getBox(int type, short[] out) {

		/** 根据type获取碰撞矩形 */
		int boxOffset = (type == 1) ? 0 : 4;

		System.arraycopy(this.sprite.boxes, boxOffset, out, 0, 4);

		/** 计算绝对坐标 */
		GameUtil.moveRect(out, this.posX >> 8, this.posY >> 8);

	}

	public final int getBottom() {

		return this.sprite.boxes[1] + (this.posY >> 8);
	}

	public final void syncSprite() {

		// Cell data holds whole-pixel values that are shifted into fixed point and mirrored in x
		// when the actor faces left.
		byte[] velocities = this.sprite.readCellData();
		this.velX = velocities[0] << 8;
		this.velY = velocities[1] << 8;
		this.accelX = velocities[2] << 8;
		this.accelY = velocities[3] << 8;
		if (this.hasFlags(0x80000001)) {
			this.velX = -this.velX;
			this.accelX = -this.accelX;
		}

	}

	/**
	 * -1 leaves the stage unchanged and returns false. Otherwise the new stage goes to table stat
	 * 3, the old one is kept in savedStage, and both are mirrored into stats[25] and stats[26].
	 */
	public boolean setStage(int stage) {

		if (stage == -1)
			return false;

		this.setStat((short) 3, stage);
		this.savedStage = this.stage;
		this.stage = stage;
		this.sprite.clearFlag(15);

		this.stats[25] = (short) this.stage;
		this.stats[26] = (short) this.savedStage;

		this.idleTicks = 0;

		return true;

	}

	/**
	 * Both arguments are ignored; every event moves the actor to stage 4.
	 */
	public boolean triggerEvent(int eventId, boolean flag) {
		this.setStage(4);
		return true;
	}

	/**
	 * The action index is stored even without a sprite, so reset can apply it later. With flag
	 * 0x01000000 set, the sprite is left untouched.
	 */
	public final void setAction(int a) {
		this.action = a;

		if (this.sprite != null && this.sprite.map != null) {

			if (this.hasFlags(0x41000000)) {
				return;
			}

			this.sprite.setDirection(this.facing());
			this.sprite.setPosition(this.posX >> 8, this.posY >> 8);
			// A frame that cannot be set is printed and skipped, so the actor keeps its previous
			// frame.
			try {
				this.sprite.setFrame(a);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (this.hasFlags(0x40400000)) {
				this.syncSprite();
			}
			// Set after the check so that only the first setAction since this flag was cleared
			// skips the velocity sync.
			this.addFlagBit(0x40400000);

			this.currentFrameTag = 0;

			if (this == GameState.player) {
				GameState.player.afterimageTicks = 5;
			}
			return;
		}
	}

	/**
	 * Sets sprite flag 8 before switching actions; frameRate is not read.
	 */
	public final void resetAnimation(int action, int frameRate) {

		if (this.sprite == null)
			return;
		this.sprite.setFlag(8);
		this.setAction(action);

	}

	public final void tickAnimation() {

		if (this.sprite == null)
			return;
		if (this.hasFlags(0x41000000))
			return;

		this.sprite.advance();

	}

	/**
	 * In scene 4, with no event moves or animations pending, the player's body entering this
	 * actor's table rectangle starts its script.
	 */
	public final void checkAutoUse() {

		if (GameState.sceneId == 4 && EventManager.pendingMoves == 0
				&& EventManager.pendingEvents == 0
				&& this.overlapsTrigger(GameState.player)) {
			this.claimTarget();
		}

	}

	/**
	 * Does nothing while the player's health is zero or less. A different actor already running a
	 * scene is stopped and destroyed first, then this row is marked with bit 2 so it does not
	 * reload and the script is bound with its frame reset to -1.
	 */
	public final void claimTarget() {

		if (GameState.player.stats[0] <= 0) {
			return;
		}

		if (GameState.sceneActor != null && GameState.sceneActor != this) {
			GameState.sceneActor.pathIndex = -1;
			GameState.sceneActor.destroy(false);
		}

		this.addFlagBit(0x80000002);

		if (this.kind >= 0) {
			this.setStat((short) 2, this.flagBits & 0x300000ff);
		}

		GameState.scriptId = GameState.findScript(this.kind);
		GameState.scriptActorId = this.kind;
		GameState.sceneActor = this;
		GameState.scriptFrame = -1;

	}

	public final void followPath() {

		// 每个路径节点占9字节：时间(2)、动作(1)、保留(1)、x(2)、y(2)、标志(1)
		byte[] path = GameData.blockData[GameState.scriptId][this.pathIndex];
		// Walks pathStep until the node's frame equals scriptFrame or scriptFrame lies strictly
		// between this node and the next, stepping back when scriptFrame is earlier than the node
		// and forward when it has reached the next one.
		int totalSteps = path.length / 9;

		int base;
		byte direction;
		while (true) {
			base = this.pathStep * 9;
			direction = path[base + 8];

			if (GameState.scriptFrame == GameUtil.toShort(path[base], path[base + 1])) {
				// A matching node is applied only on ticks divisible by 3, once per script frame.
				if (GameState.scriptTick % 3 == 0) {
					// Flag byte: 0x2 clears flag bit 8 (otherwise sets it), 0x1 sets facing left,
					// 0x8 ends the path, and 0x4 destroys any actor that is not the script's own
					// actor.
					if ((direction & 0x2) == 0x2) {
						this.clearFlags(0x80000008);
					} else {
						this.addFlagBit(0x80000008);
					}

					if ((direction & 0x1) == 0x1) {
						this.addFlagBit(0x80000001);
					} else {
						this.clearFlags(0x80000001);
					}

					if ((direction & 0x8) == 0x8) {
						this.pathIndex = -1;
						return;
					}

					if ((direction & 0x4) == 0x4 && this.kind != GameState.scriptActorId) {
						this.pathIndex = -1;
						this.destroy(false);
						return;
					}

					int action = path[base + 2] & 0xFF;
					this.posX = GameUtil
							.toShort(path[base + 4], path[base + 4 + 1]) << 8;

					this.posY = GameUtil
							.toShort(path[base + 6], path[base + 6 + 1]) << 8;

					// For type value 2, actions 1 and 2 suspend or resume ScreenEffects, and 9, 10
					// and 11 choose its mode.
					if (GameData.entryValues[this.typeId] == 2) {
						if (action == 1) {
							ScreenEffects.setSuspended(true);
						} else if (action == 2) {
							ScreenEffects.setSuspended(false);
						}
						if (action == 9) {
							ScreenEffects.setMode(1);
						} else if (action == 10) {
							ScreenEffects.setMode(2);
						} else if (action == 11) {
							ScreenEffects.setMode(0);
						} else if (action != 12 && action != 13 && this.imageIndex == 3) {
							GameState.useGameFrames();
						}
					}

					this.setAction(action);

				}
				break;
			}
			// Stops when scriptFrame is past the last node's frame (read as unsigned) or falls
			// between the current and next node, leaving pathStep on the earlier node.
			if (GameState.scriptFrame > (GameUtil.toShort(path[path.length
					- 9], path[path.length - 9 + 1]) & 0xFFFF)
					|| GameState.scriptFrame > GameUtil.toShort(path[base], path[base + 1])
					&& GameState.scriptFrame < GameUtil.toShort(path[base + 9], path[base + 1 + 9])) {
				break;
			}
			if (GameState.scriptFrame < GameUtil.toShort(path[base], path[base + 1])) {
				this.pathStep--;
				// A frame before the first node clears flag bit 8 and leaves pathStep at 0.
				if (this.pathStep < 0) {
					this.clearFlags(0x80000008);
					this.pathStep = 0;
					return;
				}
				continue;
			}
			if (GameState.scriptFrame >= GameUtil.toShort(path[base + 9],
					path[base + 1 + 9])) {
				this.pathStep++;
			}

		}

		if (this.velX == 0 && this.velY == 0 && this.accelX == 0
				&& this.accelY == 0) {
			// 无速度时在相邻两个节点之间线性插值
			if (this.pathStep < totalSteps - 1) {
				short x1 = GameUtil.toShort(path[base + 4], path[base + 4 + 1]);
				short y1 = GameUtil.toShort(path[base + 6], path[base + 6 + 1]);
				short x2 = GameUtil.toShort(path[base + 4 + 9], path[base + 4 + 9
						+ 1]);
				short y2 = GameUtil.toShort(path[base + 6 + 9], path[base + 6 + 9
						+ 1]);
				int totalDuration = (GameUtil.toShort(path[base + 9],
						path[base + 1 + 9]) - GameUtil.toShort(path[base],
						path[base + 1])) * 3;
				int elapsed = GameState.scriptTick - GameUtil.toShort(path[base],
						path[base + 1]) * 3;
				this.posX = (x1 + (x2 - x1) * elapsed / totalDuration) << 8;
				this.posY = (y1 + (y2 - y1) * elapsed / totalDuration) << 8;
			}
			return;
		}

		// An actor with motion set moves by its own velocity instead of by interpolation.
		this.velX += this.accelX;
		this.velY += this.accelY;
		this.posX += this.velX;
		this.posY += this.velY;
	}

	public final void updateCamera() {
		int flags = this.cameraFlags & 0xff | this.cameraFlags & 0xff00;
		if ((flags & 0x10000000) == 0 && (flags & 0x40000000) == 0) {
			// Snaps the camera vertically to 320-pixel screens centred on 160: a y of 500 gives
			// 160 + 320 = 480.
			this.cameraY = 160 + (this.posY >> 8) / 320 * 320;
		} else if ((flags & 0x20000000) != 0) {
			this.cameraY = Camera.viewY;
		}
		// The view leads the actor by 12 pixels in its facing direction.
		int x = (this.posX >> 8) + 12 * this.facing();
		if ((flags & 0x2000000) != 0) {
			x = 0;
			this.clampToView();
		} else if ((flags & 0x4000000) != 0) {
			this.cameraY = 0;
		} else if ((flags & 0x8000000) != 0) {
			x = 0;
			this.cameraY = 0;
			this.clampToView();
		}
		if ((flags & 0x40000000) != 0) {
			x = Camera.viewX;
			this.cameraY = Camera.viewY;
		}
		// The player does not move the view in the menu and battle scenes.
		if (this != GameState.player || GameState.currentLevel != Player2.menuScene
				&& GameState.currentLevel != Player2.battleScene) {
			Camera.setView(x, this.cameraY);
		}
		if ((flags & 0x2000000) == 0 && (flags & 0x4000000) == 0
				&& (flags & 0x8000000) == 0 && (flags & 0x10000000) == 0
				&& (flags & 0x40000000) == 0 && (flags & 0x20000000) == 0) {
			cameraLock = 0;
		}
	}

	// 把对象限制在屏幕中心左右120像素范围内
	private void clampToView() {
		// The right-hand limit is shortened by the width of the sprite's leading body edge, so the
		// whole body stays inside.
		short edge = this.facing() == 1 ? this.sprite.boxes[0] : this.sprite.boxes[2];
		// Velocity and acceleration are zeroed only when the actor moves toward the edge it has
		// reached.
		if (this.posX <= (Camera.viewX - 120) << 8 && this.velX <= 0) {
			this.posX = (Camera.viewX - 120) << 8;
			this.accelX = 0;
			this.velX = 0;
			return;
		}
		if (this.posX >= (Camera.viewX + 120 - Math.abs(edge)) << 8 && this.velX >= 0) {
			this.posX = (Camera.viewX + 120 - Math.abs(edge)) << 8;
			this.accelX = 0;
			this.velX = 0;
		}
	}

	/**
	 * range[0] and range[2] are pixel x limits. Position is clamped only while moving toward the
	 * limit, and velocity is kept.
	 */
	public final void clampToRange(short[] range) {
		if (this.posX <= range[0] + Math.abs(0) << 8 && this.velX <= 0) {
			this.posX = range[0] + Math.abs(0) << 8;
			return;
		}
		if (this.posX >= range[2] - Math.abs(0) << 8 && this.velX >= 0) {
			this.posX = range[2] - Math.abs(0) << 8;
		}
	}

	public final void decrementPause() {

		this.pauseTimer--;
		if (this.pauseTimer <= 0) {
			this.pauseTimer = 0;
		}

	}

	/**
	 * Resets per-tick collision state; bounds go back to ±32767, which no pixel coordinate passes.
	 */
	public final void clearCollision() {

		this.collisionMask = 0;
		this.moveSpeed = 0;
		this.pushSpeed = 0;
		this.contactFlags = 0;
		this.resetBounds(null);
	}

	private void resetBounds(short[] dest) {

		this.bounds[0] = -32767;
		this.bounds[1] = -32767;
		this.bounds[2] = 32767;
		this.bounds[3] = 32767;

		this.boundsSet = false;

	}

	/**
	 * Sweeps the body box by one tick of movement through the tile grid, cuts the move at blocking
	 * tiles, snaps the feet to slopes, applies the result to position and velocity, then runs
	 * computeCollisions and the onUpdate hook. Collision runs only while collisionMask has bit
	 * 0x1000000; otherwise the full velocity is applied.
	 */
	public final void moveAndCollide() {

		if ((this.collisionMask & 0x1000000) != 0) {

			this.contactFlags = 0;

			this.getBox(1, this.rectCur);

			// A zero-width or zero-height body skips the sweep, so moveDx and moveDy stay as left
			// by the last tick.
			if (this.rectCur[0] != this.rectCur[2]
					&& this.rectCur[1] != this.rectCur[3]) {

				// 本帧 X/Y 轴总位移（定点数）
				int dx = this.velX + this.moveSpeed;
				int dy = this.velY;

				// 站在地面上时施加向下的探测位移
				if (this.velY == 0 && (this.collisionMask & 0x1) != 0) {
					this.contactFlags |= 1;
					if (this instanceof BossActor
							&& (this.sprite.tileIndex == 1 || this.sprite.tileIndex == 2)) {
						this.velY += this.accelY;
						dy = this.velY;
					} else {
						dy = 5120;
					}

				}

				// 移动方向上的矩形边：0=左 2=右，1=上 3=下
				int sideX = (dx >= 0) ? 2 : 0;
				int sideY = (dy >= 0) ? 3 : 1;

				// rectNext moves only the leading edges, so it spans both the start and end of the
				// move.
				System.arraycopy(this.rectCur, 0, this.rectNext, 0, 4);

				this.rectNext[sideX] += dx >> 8;
				this.rectNext[sideY] += dy >> 8;

				short[] departRect = this.rectCur;
				short[] targetRect = this.rectNext;
				int hitFlags = 0;

				if (targetRect[sideX] != departRect[sideX]
						|| targetRect[sideY] != departRect[sideY]) {

					// Bounds apply to one move only and are reset after use.
					if (this.boundsSet) {
						if (targetRect[sideX] < this.bounds[0]
								|| targetRect[sideX] > this.bounds[2]) {
							targetRect[sideX] = this.bounds[sideX];
							hitFlags = 4;
						}
						if (targetRect[sideY] < this.bounds[1]
								|| targetRect[sideY] > this.bounds[3]) {
							targetRect[sideY] = this.bounds[sideY];
							hitFlags |= 8;
						}
						this.resetBounds(null);
					}

					// 以16像素为一格扫描移动途经的瓦片
					int fromX = departRect[sideX];
					// Moving down starts one pixel below the bottom edge, so the row the actor
					// stands on is not counted as a hit.
					int fromY = departRect[sideY] + (sideY >> 1);
					int backX = departRect[2 - sideX];
					int backY = departRect[4 - sideY];
					int colStart = fromX >> 4;
					int colBack = backX >> 4;
					int colEnd = targetRect[sideX] >> 4;
					int rowStart = fromY >> 4;
					int rowBack = backY >> 4;
					int rowEnd = targetRect[sideY] >> 4;
					// sideX - 1 gives +1 for the right edge and -1 for the left; sideY - 2 gives
					// +1 for down and -1 for up.
					int stepX = sideX - 1;
					int stepY = sideY - 2;
					// Columns behind the leading column test only vertical blocking, from the
					// leading row on; the leading columns test horizontal blocking in every row
					// from the back edge. With no row change, checking starts at the leading
					// column.
					boolean checkX = rowStart == rowEnd;
					int col = checkX ? colStart : colBack;
					int colLimit = colEnd + stepX;
					int rowLimit = rowEnd + stepY;
					this.grounded = (stepY == 1);

					scan: while (col != colLimit) {
						if (!checkX) {
							checkX = (col == colStart);
						}
						boolean checkY = !checkX;
						int row = checkX ? rowBack : rowStart;
						while (row != rowLimit) {
							if (!checkY) {
								checkY = (row == rowStart);
							}

							int tileBit = 1 << Screen.map.getTile(col, row);
							int tileFlags = 0;
							if ((tileBit & slopeMask) != 0) {
								tileFlags = 4;
							}
							if ((tileBit & wallMask) != 0) {
								tileFlags |= 8;
							}
							if ((tileBit & platformMask) != 0) {
								tileFlags |= 0x200;
							}

							// 0x200 为只在下落时生效的平台
							if (checkY && ((tileFlags & 8) != 0
									|| (tileFlags & 0x200) != 0 && stepY == 1)) {
								hitFlags |= 8;
								targetRect[sideY] = (short) ((row + dirStepX[sideY] << 4) + dirStepY[sideY]);
								rowLimit = row + stepY;
								break;
							}

							// A horizontal hit cuts the x edge and ends the whole scan.
							if (checkX && (tileFlags & 4) != 0) {
								hitFlags |= 4;
								targetRect[sideX] = (short) ((col + dirStepX[sideX] << 4) + dirStepY[sideX]);
								break scan;
							}

							row += stepY;
						}
						col += stepX;
					}
				}

				this.contactFlags |= hitFlags;
				this.rectPrev[0] = this.rectNext[0];
				this.rectPrev[1] = this.rectNext[1];
				this.rectPrev[2] = this.rectNext[2];
				this.rectPrev[3] = this.rectNext[3];

				if ((this.collisionMask & 0x4) != 0) {
					this.contactFlags |= hitFlags;
				}
				this.rectOld[0] = this.rectCur[0];
				this.rectOld[1] = this.rectCur[1];
				this.rectOld[2] = this.rectCur[2];
				this.rectOld[3] = this.rectCur[3];

				this.rectPrev[0] = this.rectNext[0];
				this.rectPrev[1] = this.rectNext[1];
				this.rectPrev[2] = this.rectNext[2];
				this.rectPrev[3] = this.rectNext[3];

				// Pixel distance the leading edges actually moved after clipping.
				int moveX = this.rectPrev[sideX] - this.rectOld[sideX];
				int moveY = this.rectPrev[sideY] - this.rectOld[sideY];

				// 碰撞后按比例缩放另一轴的位移
				if ((this.collisionMask & 0x10) != 0 && (this.contactFlags & 0xC) != 0) {
					if (moveX == 0) {
						moveY = 0;
					} else if (moveY == 0) {
						moveX = 0;
					} else {
						int scaleX = dx / moveX;
						int scaleY = dy / moveY;
						if (scaleX > 0x100 && scaleY > 0x100) {
							if (scaleX < scaleY) {
								moveX = dx / scaleY;
							} else if (scaleX > scaleY) {
								moveY = dy / scaleX;
							}
						} else {
							moveX = 0;
							moveY = 0;
						}
					}
				}

				boolean onGround = ((this.contactFlags & 0x1) != 0);
				// If the probe travelled its full length, mask bit 0x8 cancels the move and turns
				// contact bit 0x1 into 0x2; a probe cut short clears bit 0x1.
				if (onGround) {
					if (moveY == (dy >> 8)) {
						if ((this.collisionMask & 0x8) != 0) {
							moveX = 0;
							moveY = 0;
							this.contactFlags &= ~0x1;
							this.contactFlags |= 0x2;
						}
					} else {
						this.contactFlags &= ~0x1;
					}
				}

				// 向下移动时把脚底贴合到斜坡/地面表面
				if (this.velY >= 0) {
					int footX = (this.posX >> 8) + moveX;
					int footY = (this.posY >> 8) + moveY;
					int tileX = footX >> 4;
					int tileY = footY >> 4;
					int tile = Screen.map.getTile(tileX, tileY);
					int surfaceY;
					probe: {
						int tileBit;
						if (((tileBit = 1 << tile) & 0x13F0) == 0) {
							tileY = footY + 1 >> 4;
							tile = Screen.map.getTile(tileX, tileY);
							if (((tileBit = 1 << tile) & 0x13F0) == 0) {
								surfaceY = -1;
								break probe;
							}
						} else if ((tileBit & 0x80) != 0) {
							tile = Screen.map.getTile(tileX, --tileY);
							if (((tileBit = 1 << tile) & 0x13F0) == 0) {
								tileY++;
								tile = Screen.map.getTile(tileX, tileY);
								tileBit = 1 << tile;
							}
						}
						int surface;
						if ((tileBit & 0x1370) != 0) {
							int offset = footX & 0xF;
							// Bit 0x80 of TileMap.lastNibble keeps the x offset as is (contact
							// 0x80); otherwise the offset is mirrored (contact 0x40).
							if ((TileMap.lastNibble & 0x80) == 0) {
								offset = 16 - offset;
								this.contactFlags |= 0x40;
							} else {
								this.contactFlags |= 0x80;
							}
							if ((tileBit & 0x70) != 0) {
								// Tiles 4–6 each rise a third of 16 pixels: tile 5 at row 10 with
								// offset 8 gives 176 - (16 + 8) / 3 = 168, so the three tiles form
								// a 48-pixel ramp. Tiles 8–9 rise by halves, and the remaining
								// slope tile rises one pixel per pixel.
								surface = (tileY + 1 << 4) - ((6 - tile << 4) + offset) / 3;
							} else if ((tileBit & 0x300) != 0) {
								surface = (tileY + 1 << 4) - ((9 - tile << 4) + offset) / 2;
								this.contactFlags |= 0x100;
							} else {
								surface = (tileY + 1 << 4) - offset;
							}
						} else {
							surface = tileY << 4;
						}
						surfaceY = surface;
					}
					if (surfaceY >= 0) {
						// Moves the foot to one pixel above the surface and records contact bit
						// 0x8.
						moveY += surfaceY - footY - 1;
						this.contactFlags |= 0x8;
					}
				}

				// When the pixel move was not cut, the full fixed-point value is kept, so its
				// fraction is not lost.
				if ((dx >> 8) == moveX) {
					this.moveDx = dx;
				} else {
					this.moveDx = (moveX << 8);
				}

				if ((dy >> 8) == moveY) {
					this.moveDy = dy;
				} else {
					this.moveDy = (moveY << 8);
				}
			}

			// Hit flags are computed for the box at its planned destination.
			this.getBox(1, boxA);

			if (this.moveDx != 0) {
				boxA[0] += (this.moveDx >> 8);
				boxA[2] += (this.moveDx >> 8);
			}

			if (this.moveDy != 0) {
				boxA[1] += (this.moveDy >> 8);
				boxA[3] += (this.moveDy >> 8);
			}
			this.computeCollisions(boxA, this.facing());

		} else {
			this.contactFlags = 0;
			this.moveDx = this.velX;
			this.moveDy = this.velY;
		}

		// 记录主角跳跃到达最高点时的坐标
		if (this == GameState.player && this.velY <= 0
				&& this.velY + this.accelY > 0) {
			GameState.player.baseY = this.posY;
		}

		int oldPosY = this.posY;

		// Mask bit 0x20 freezes position and velocity while still running collision and the hook.
		if ((this.collisionMask & 0x20) == 0) {
			this.posX += this.moveDx;
			this.posY += this.moveDy;

			this.velX += this.accelX;
			this.velY += this.accelY;
		}

		this.moveDy = 0;
		this.moveDx = 0;

		if (this == GameState.player && this.posY != oldPosY) {
			GameState.player.afterimageTicks = 5;
		}

		this.onUpdate();

		// moveSpeed and pushSpeed last one tick only, so callers must set them before every call.
		this.moveSpeed = 0;
		this.pushSpeed = 0;

	}

	public final void advance() {

		// Position moves by the old velocity before acceleration is added.
		this.posX += this.velX;
		this.posY += this.velY;

		this.velX += this.accelX;
		this.velY += this.accelY;

	}

	/**
	 * Drops the actor by up to 100 pixels in one move to settle it on the ground. In the menu and
	 * battle scenes the probe uses the current velY, and velY is zero afterwards in every case.
	 */
	public final void fallStep() {
		if (GameState.currentLevel != Player2.menuScene
				&& GameState.currentLevel != Player2.battleScene) {
			this.velY = 100 << 8;

		}
		this.moveAndCollide();
		this.velY = 0;
	}

	/**
	 * Mirrors the body, pair 8/9 and attack-box x edges about the origin and shifts posX so the
	 * body keeps its screen place. A body from -10 to 20 becomes -20 to 10 with posX moved 10
	 * pixels right, still covering the same pixels.
	 */
	public final void flipHorizontal() {

		short left = this.sprite.boxes[0];
		short right = this.sprite.boxes[2];

		this.posX += (left + right << 8);

		this.sprite.setPart(0, -right);
		this.sprite.setPart(2, -left);

		left = this.sprite.boxes[8];
		right = this.sprite.boxes[9];

		this.sprite.setPart(8, -left);
		this.sprite.setPart(9, -right);

		left = this.sprite.boxes[4];
		right = this.sprite.boxes[6];

		this.sprite.setPart(4, -left);
		this.sprite.setPart(6, -right);

		this.setFacing(-this.facing());
		this.sprite.setDirection(this.facing());
		this.velX = -this.velX;
		this.accelX = -this.accelX;

	}

	public final void clearHitFlags() {

		this.hitWall = false;
		this.hitTop = false;
		this.hitBottom = false;
		this.hitCeiling = false;
		this.hitRide = false;
		this.hitLeft = false;

	}

	/**
	 * Tests the tile attribute bytes around box and sets hit flags. Boxes whose bottom is outside
	 * the map rows set only hitWall, and a centre-bottom tile with low bits 0x0D also ends the
	 * check with hitWall.
	 */
	public final void computeCollisions(short[] box, int facing) {

		this.clearHitFlags();

		if (box[3] < Screen.map.pixelHeight - 1 && box[3] > 0) {

			if (box[1] <= 0) {
				box[1] = 1;
			}
			// Touching the left or right map edge while facing it counts as hitLeft.
			if (box[0] <= 1 && facing <= 0) {
				this.hitLeft = true;
			}
			if (box[2] >= Screen.map.pixelWidth - 1 && facing >= 0) {
				this.hitLeft = true;
			}

			int minX = box[0] / 16;
			int maxX = box[2] / 16;
			int minY = box[1] / 16;
			int maxY = box[3] / 16;
			// Tile index of the box centre; divisions by 16 and 32 turn pixels into tile columns
			// and rows.
			int centerX = (box[0] + box[2]) / 32;
			int centerY = (box[1] + box[3]) / 32;
			int leftEdge = (box[0] - 1) / 16;
			int rightEdge = (box[2] + 1) / 16;
			int topEdge = (box[1] - 1) / 16;
			int bottomEdge = (box[3] + 1) / 16;
			int frontX;
			int backX;
			int aheadX;
			// front is the column on the facing side, back the opposite one, and ahead the column
			// just past the front edge.
			if (facing > 0) {
				frontX = maxX;
				backX = minX;
				aheadX = rightEdge;
			} else {
				frontX = minX;
				backX = maxX;
				aheadX = leftEdge;
			}
			int columns = Screen.map.columns;
			byte[] tiles = Screen.map.tileLayer;
			int topRow = minY * columns;
			int bottomRow = maxY * columns;
			int centerIdx = bottomRow + centerX;
			byte attr = 0;
			try {
				attr = tiles[centerIdx];
			} catch (Exception e) {
				e.printStackTrace();
			}
			if ((attr & 0x3F) == 0x0D) {
				this.hitWall = true;
				return;
			}

			// 前方一列：墙
			int idx = topRow + aheadX;
			int row = minY - 1;
			while (row != maxY) {
				row++;
				byte tile = tiles[idx];
				if ((tile & 0x7F) >= 0x0A && (tile & 0x7F) == 0x0A) {
					this.hitLeft = true;
				}
				idx += columns;
			}

			idx = topRow + aheadX;
			row = minY - 1;
			while (row != centerY) {
				row++;
				byte tile = tiles[idx];
				if ((tile & 0x3F) == 0x0B && (tiles[idx - columns] & 0x7F) < 0x0A) {
					this.hitCeiling = true;
				}
				idx += columns;
			}

			// 脚下一行：地面
			idx = bottomRow + frontX;
			if (bottomEdge > maxY) {
				idx += columns;
			}
			// col starts one step ahead and is decremented before use, so the scan covers frontX
			// through backX.
			int col = frontX + facing;
			while (col != backX) {
				col -= facing;
				byte tile = tiles[idx];
				if ((tile & 0x3F) == 0x0B) {
					this.slopeDir = (tiles[idx + facing] & 0x3F) < 0x0A ? -facing : facing;
				}
				// Tile 0x11 blocks from below only while grounded, which moveAndCollide sets when
				// the move is downward.
				if ((tile & 0x7F) >= 0x0A && (tile & 0x7F) != 0x11
						|| (tile & 0x3F) >= 4 && (tile & 0x3F) <= 9
						|| this.grounded && (tile & 0x7F) == 0x11) {
					this.hitBottom = true;
					if ((tile & 0x3F) == 0x0D) {
						this.hitWall = true;
					}
				}
				idx -= facing;
			}

			// 头顶一行：天花板
			idx = topRow + frontX;
			if (topEdge < minY) {
				idx -= columns;
			}
			col = frontX + facing;
			while (col != backX) {
				col -= facing;
				byte tile = tiles[idx];
				if ((tile & 0x3F) == 0x0B && (tiles[idx + facing] & 0x3F) >= 0x0A && col != backX) {
					this.hitCeiling = true;
				}
				if ((tile & 0x7F) >= 0x0A && (tile & 0x7F) != 0x11) {
					this.hitTop = true;
				}
				idx -= facing;
			}

			// A ceiling mark is dropped when the top row is blocked and the tile past the back
			// column is solid too.
			if (this.hitTop && this.hitCeiling && (tiles[idx + facing] & 0x7F) >= 0x0A) {
				this.hitCeiling = false;
			}
			return;
		}
		this.hitWall = true;
	}

	/**
	 * Tests this actor's attack box against the other's body. The player is exempt during stage 13
	 * and during stage 11 on tiles 38–41 or 45–46.
	 */
	public final boolean hasLineOfSight(Actor other) {

		if (other.equals(GameState.player)
				&& (GameState.player.stage == 13
						|| GameState.player.stage == 11
						&& GameState.player.sprite.tileIndex >= 38
						&& GameState.player.sprite.tileIndex <= 41
						|| GameState.player.stage == 11
						&& GameState.player.sprite.tileIndex >= 45
						&& GameState.player.sprite.tileIndex <= 46)) {
			return false;
		}

		if (other != null) {

			this.getBox(2, boxA);

			other.getBox(1, boxB);

			return GameUtil.rectsOverlap(boxA, boxB);
		}
		return false;

	}

	/**
	 * Prepares a hit on this actor from attacker, filling hitStats and returning whether it was a
	 * critical. A player's normal attack adds a class bonus from MenuScreen.rectTable and
	 * multiplies a critical by (stats[7] + 150) / 100; base 40 with stats[7] 50 gives 80. Other
	 * attackers use their stats[4].
	 */
	public final boolean computeDamage(Actor attacker) {

		boolean crit = false;

		for (int i = 0; i < this.hitStats.length; i++) {
			this.hitStats[i] = 0xff;
		}
		this.hitStats[0] = attacker.sprite.getPartLowBits(attacker.sprite.tileIndex, attacker.sprite.frameIndex);
		this.hitStats[1] = 0;
		this.hitStats[2] = 0;

		int baseDamage = 0;

		if (attacker == GameState.player) {

			if (attacker.stage != 13
					&& (attacker.stage != 11 || attacker.sprite.tileIndex != 39
							&& attacker.sprite.tileIndex != 41)) {

				crit = GameUtil.randomRange(0, 100) <= GameState.player.stats[6];

				baseDamage = GameState.player.stats[4];
				if (attacker.stats[37] == 0) {
					baseDamage += MenuScreen.rectTable[0][0];
				} else if (attacker.stats[37] == 1) {
					baseDamage += MenuScreen.rectTable[1][0];
				} else if (attacker.stats[37] == 2) {
					baseDamage += MenuScreen.rectTable[3][0];
				}

				short critRateBonus = GameState.player.stats[7];
				if (crit) {
					baseDamage = baseDamage * (critRateBonus + 150) / 100;
				}

				this.critFlag = crit;

				if (this.critFlag) {
					ScreenEffects.startShake(3, 100);
				}

			} else {
				// 技能伤害按已解锁的最高技能等级加成
				if (attacker.sprite.tileIndex == 24 || attacker.sprite.tileIndex == 39) {
					for (int cs = 4; cs >= 0; cs--) {
						if (MenuScreen.unlocked[0][cs]) {
							baseDamage = GameState.player.stats[4] + GameState.player.stats[4]
									* cs * 25 / 100;
							break;
						}
					}
				} else if (attacker.sprite.tileIndex == 20) {
					for (int cs = 4; cs >= 0; cs--) {
						if (MenuScreen.unlocked[1][cs]) {
							baseDamage = GameState.player.stats[4] + GameState.player.stats[4]
									* cs * 25 / 100;
							break;
						}
					}
				} else if (attacker.sprite.tileIndex == 22 || attacker.sprite.tileIndex == 41) {
					for (int cs = 4; cs >= 0; cs--) {
						if (MenuScreen.unlocked[2][cs]) {
							baseDamage = GameState.player.stats[4] + GameState.player.stats[4]
									* cs * 25 / 100;
							break;
						}
					}
				} else if (attacker.sprite.tileIndex == 28) {
					baseDamage = GameState.player.stats[4];
				}
				this.critFlag = false;

			}

		} else {
			baseDamage = attacker.stats[4];

		}
		this.hitStats[3] = baseDamage;
		this.hitStats[4] = attacker.facing();

		return crit;
	}

	final int getFrameIndex() {
		return this.sprite.frameTag(this.action, this.sprite.frameIndex);
	}

	private void syncSpriteFrame() {
		this.sprite.pause = this.sprite.getPartMidBits(this.action, this.sprite.frameIndex);
	}

	/**
	 * True only on the tick where the sprite's current frame carries the part flag and sprite.tick
	 * is 0.
	 */
	public final boolean isSpriteReady() {
		if (this.sprite == null) {
			return false;
		}

		if (this.sprite.hasPartFlag(this.sprite.tileIndex, this.sprite.frameIndex)
				&& this.sprite.tick == 0) {
			return true;
		}

		return false;
	}

	public boolean onContact(Actor other) {
		return false;
	}

	public void onUpdate() {
	}

	/**
	 * Uses this actor's table rectangle, so kind must be a valid row.
	 */
	public final boolean overlapsTrigger(Actor other) {
		other.getBox(1, boxA);
		loadRect(this.kind, boxB);
		return GameUtil.rectsOverlap(boxA, boxB);
	}

	/**
	 * Returns direction bits (4 and 8 horizontal, 1 and 2 vertical) for which the other actor's
	 * body overlaps this one. Each test stretches both boxes by one tick of velocity on the
	 * approaching sides and shrinks them back afterwards; bit 16 runs the test even when the
	 * actors are not approaching.
	 */
	public final int computeMoveFlags(Actor other, int compCode) {

		int retCode = 0;

		// Any code without bits 1, 2 or 4 returns 0 at once.
		if ((compCode & 7) == 0) {
			return 0;
		}

		other.getBox(1, boxA);
		this.getBox(1, boxB);

		boolean requiresVelocity = (compCode & 16) != 0;

		if ((compCode & 4) == 4) {
			boolean approaching;
			int otherSide;
			int ownSide;

			if (!this.hasFlags(0x80000001)) {
				approaching = !(other.velX >= 0 && this.velX <= 0 || other.posX < this.posX);
				otherSide = 0;
				ownSide = 2;
			} else {
				approaching = !(other.velX <= 0 && this.velX >= 0 || other.posX > this.posX);
				otherSide = 2;
				ownSide = 0;
			}

			if (requiresVelocity || approaching) {
				if (approaching) {
					boxA[otherSide] += (other.velX >> 8);
					boxB[ownSide] += (this.velX >> 8);
				}

				if (GameUtil.rectsOverlap(boxA, boxB)) {
					retCode = 4;
				}

				if (approaching) {
					boxA[otherSide] -= (other.velX >> 8);
					boxB[ownSide] -= (this.velX >> 8);
				}
			}
		}

		if ((compCode & 8) == 8) {
			boolean approaching;
			int otherSide;
			int ownSide;

			if (!this.hasFlags(0x80000001)) {
				approaching = !(other.velX <= 0 && this.velX >= 0 || other.posX > this.posX);
				otherSide = 2;
				ownSide = 0;
			} else {
				approaching = !(other.velX >= 0 && this.velX <= 0 || other.posX < this.posX);
				otherSide = 0;
				ownSide = 2;
			}

			if (requiresVelocity || approaching) {
				if (approaching) {
					boxA[otherSide] += (other.velX >> 8);
					boxB[ownSide] += (this.velX >> 8);
				}

				if (GameUtil.rectsOverlap(boxA, boxB)) {
					retCode |= 8;
				}

				if (approaching) {
					boxA[otherSide] -= (other.velX >> 8);
					boxB[ownSide] -= (this.velX >> 8);
				}
			}
		}

		if ((compCode & 1) == 1) {
			boolean approaching = !(other.velY <= 0 && this.velY >= 0
					|| (this.posY >> 8) + (this.sprite.boxes[1] + this.sprite.boxes[3]) / 2
					< (other.posY >> 8) + other.sprite.boxes[3]);

			if (requiresVelocity || approaching) {
				if (approaching) {
					boxA[3] += (other.velY >> 8);
					boxB[1] += (this.velY >> 8);
				}

				if (GameUtil.rectsOverlap(boxA, boxB)) {
					retCode |= 1;
				}

				if (approaching) {
					boxA[3] -= (other.velY >> 8);
					boxB[1] -= (this.velY >> 8);
				}
			}
		}

		if ((compCode & 2) == 2) {
			boolean approaching = !(other.velY >= 0 && this.velY <= 0
					|| (this.posY >> 8) + (this.sprite.boxes[3] + this.sprite.boxes[1]) / 2
					> (other.posY >> 8) + other.sprite.boxes[1]);

			if (requiresVelocity || approaching) {
				if (approaching) {
					boxA[1] += (other.velY >> 8);
					boxB[3] += (this.velY >> 8);
				}

				if (GameUtil.rectsOverlap(boxA, boxB)) {
					retCode |= 2;
				}

				if (approaching) {
					boxA[1] -= (other.velY >> 8);
					boxB[3] -= (this.velY >> 8);
				}
			}
		}

		return retCode;
	}

	// 与所骑乘/接触的目标对齐，并设置接触方向标志
	public final void applyRide() {

		if (this.target != null) {
			Actor ride = this.target;
			boolean touched;
			if (ride == null) {
				touched = false;
			} else {
				// -1 marks no contact and 10 marks contact on that side.
				this.contactLeft = -1;
				this.contactRight = -1;
				this.contactTop = -1;
				this.contactBottom = -1;

				int dY = (this.posY - ride.posY) >> 8;

				System.arraycopy(ride.sprite.boxes, 0, boxA, 0, 4);
				short[] otherBounds = boxA;

				check: {
					if (this.velY > 0) {
						if ((this.rideMask & 0x2) != 0) {
							this.posY = ride.posY + (otherBounds[1] << 8);
							this.contactBottom = 10;
							this.moveDx = 0;
							this.velX = 0;
							this.moveDy = 0;
							this.velY = 0;
							this.accelY = 0;
							break check;
						}
					} else if (this.velY < 0) {
						if ((this.rideMask & 0x1) != 0) {
							this.posY = ride.posY + (otherBounds[3] << 8);
							this.velY = this.moveDy = -this.velY;
							this.contactTop = 10;
							break check;
						}
					} else {
						if (dY + this.sprite.boxes[3] == otherBounds[1]) {
							this.contactBottom = 10;
							break check;
						}
						if (dY + this.sprite.boxes[1] == otherBounds[3]) {
							this.contactTop = 10;
							break check;
						}
					}

					if ((this.rideMask & 0x4) != 0) {
						if (this.hasFlags(0x80000001)) {
							this.contactLeft = 10;
						} else {
							this.contactRight = 10;
						}
						if (this.contactLeft == 10) {
							this.posX = ride.posX
									+ (ride.sprite.boxes[2] - this.sprite.boxes[0] << 8);
							this.posX += 0x100;
						} else if (this.contactRight == 10) {
							this.posX = ride.posX
									+ (ride.sprite.boxes[0] - this.sprite.boxes[2] << 8);
							this.posX -= 0x100;
						}
					} else if ((this.rideMask & 0x8) != 0) {
						if (!this.hasFlags(0x80000001)) {
							this.contactLeft = 10;
						} else {
							this.contactRight = 10;
						}
						if (this.contactLeft == 10) {
							this.posX = ride.posX
									+ (ride.sprite.boxes[2] - this.sprite.boxes[0] << 8);
							this.posX += 0x100;
						} else if (this.contactRight == 10) {
							this.posX = ride.posX
									+ (ride.sprite.boxes[0] - this.sprite.boxes[2] << 8);
							this.posX -= 0x100;
						}
					}
				}
				touched = true;
			}

			if (touched) {
				if (this.contactTop == 10) {
					this.hitTop = true;
				}

				if (this.contactBottom == 10) {
					this.hitBottom = true;
				}

				if (this.contactLeft == 10 && this.facing() == -1
						|| this.contactRight == 10 && this.facing() == 1) {
					this.hitRide = true;
				}
			}
		}
	}

	/**
	 * Returns the live actor for a table row, spawning and resetting one with flag bits 0x8 and
	 * 0x4 when the row has no slot; null when spawning fails.
	 */
	public static Actor getOrSpawn(int roleId, boolean temp) {

		if (GameState.actorSlots[roleId] < 0) {
			// 如果角色不存在，创建一个新的
			Actor other = GameState.spawnActor(roleId, true);

			if (other == null)
				return null;

			other.addFlagBit(0x80000008);
			other.addFlagBit(0x80000004);
			other.reset();
		}
		return GameState.actors[GameState.actorSlots[roleId]];
	}

	/**
	 * Per-tick logic. Outside the listed scenes and with no pending events, an actor with
	 * spawnMode 0 or more that is not ready asks EventManager to start its event and returns false
	 * if it did. It then runs the timed slots, applies any pending hit and returns true unless
	 * flag 0x01000000 or 0x02000000 is set.
	 */
	public boolean think() {

		if (GameState.sceneId == 2) {
			return false;
		}

		if (GameState.sceneId != 16 && GameState.sceneId != 19 && GameState.sceneId != 15
				&& GameState.sceneId != 17 && GameState.sceneId != 18
				&& EventManager.pendingEvents == 0 && EventManager.pendingMoves == 0) {
			boolean started;
			if (this.spawnMode >= 0 && !this.ready && !EventManager.busy) {
				EventManager.trigger(this);
				this.stats[25] = -1;
				this.stats[26] = -1;
				started = this.ready;
			} else {
				started = false;
			}
			if (started) {
				return false;
			}
		}

		if (this.hasFlags(0x80000020)) {
			return false;
		}

		if (this.stats[0] <= 0) {
			this.stopAllActions();
		} else {
			// Ending a slot also stops the later slots from being processed this tick.
			for (byte a = 0; a < this.actionActive.length; a++) {
				if (this.actionActive[a]) {
					if (--this.actionTimers[a] <= 0) {
						if (a == 1) {
							// Slot 1 ends only once sprite flag 4 is set; on tile 8 it switches to
							// frame 8 instead.
							if (this.sprite.tileIndex == 8) {
								this.sprite.setFrame(8);
							} else if (this.sprite.hasFlag(4)) {
								this.endAction(a);
							}
						} else {
							this.endAction(a);
						}
					}

					if (!this.actionActive[a]) {
						break;
					}

					switch (a) {
					case 1:
						// 持续掉血，每60帧一次
						if (this.actionTimers[a] % 60 == 0) {
							this.takeDamage(-this.actionParams[a]);
						}
						break;
					default:
						break;
					}
				}
			}
		}

		if (this.sprite != null) {
			this.currentFrameTag = this.sprite.frameTag(this.sprite.tileIndex,
					this.sprite.frameIndex);
		}

		// Flag 0x00800000 marks a hit waiting from checkTrigger or hitPlayer; the damage stored by
		// computeDamage is applied here.
		if (this.hasFlags(0x40800000)) {

			this.clearFlags(0x40800000);
			this.endAction(0);
			if (this.tryAttack(this.hitStats[3])
					&& !this.hasFlags(0x41000000)) {
				if (this instanceof BossActor) {
					if (this.sprite.tileIndex == 1) {
						this.setAction(2);
					} else if (this.sprite.tileIndex != 2
							&& this.sprite.tileIndex != 20 && this.sprite.tileIndex != 18) {
						this.setAction(this.hitStats[0] == 2 ? 22 : this.hitStats[0]);
					}
				} else if (this instanceof Player2) {
					// In levels 12, 17, 19 and 23 a Player2 plays its hit reaction only when
					// randomRange(1, 10) returns 3 or less; otherwise flag 0x00100000 is cleared.
					if (GameState.currentLevel != 12 && GameState.currentLevel != 17
							&& GameState.currentLevel != 19 && GameState.currentLevel != 23
							|| GameUtil.randomRange(1, 10) <= 3) {
						this.setAction(this.hitStats[0]);
					} else {
						this.clearFlags(0x40100000);
					}
				} else {
					this.setAction(this.hitStats[0]);
				}
			}
		}
		if (!this.hasFlags(0x41000000) && !this.hasFlags(0x42000000)) {
			return true;
		}

		return false;

	}

	/**
	 * Applies this actor's attack to the player on the ready frame of an attack box that overlaps
	 * the player's body, then spawns the effect named by table column 15 at the player's centre.
	 */
	public final void hitPlayer() {

		this.getBox(2, boxA);
		if (boxA[0] != boxA[2] && boxA[1] != boxA[3]) {

			if (!this.isSpriteReady())
				return;

			if (this.hasLineOfSight(GameState.player)) {
				Actor other = GameState.player;

				this.syncSpriteFrame();

				other.addFlagBit(0x40800000);
				other.computeDamage(this);

				other.getBox(1, boxA);

				Actor projectile = null;
				if (this.getStat(16399) >= 0) {
					// (a + b) << 7 equals the midpoint shifted into fixed point: a box from 10 to
					// 30 gives 40 << 7, that is 20 << 8.
					projectile = spawnActor(other.getStat(16399),
							(boxA[0] + boxA[2]) << 7, (boxA[3] + boxA[1]) << 7, this.facing() == -1);
				}

				if (projectile != null) {
					projectile.duration = 100;
					projectile.setAction(GameUtil.randomRange(0, 3));
				}
			}
			return;
		}

	}

	public void render(Graphics g) {

		if (this.sprite == null) {
			return;
		}

		this.sprite.setPosition(this.posX >> 8, this.posY >> 8);
		this.sprite.paintScreenWithFrames(g, null);

		// Text is drawn in screen space, 48 pixels above the actor's origin.
		this.drawMessages(g, (this.posX >> 8) - Camera.scrollX,
				(this.posY >> 8) - Camera.scrollY - 48);
		this.drawAlert(g);

	}

	public static byte[][] persistentFields() {
		return new byte[][] { defaultFrameData, new byte[0] };
	}

	/**
	 * Kinds 0 and 1 are floating texts, and a text already queued is not added again; kind 2 goes
	 * to effects and kind 3 to auras; other kinds are dropped. A null text becomes the number.
	 */
	public final void addMessage(int value, String text, byte kind) {

		if (text == null) {
			text = String.valueOf(value);
		}

		if (kind == 0 || kind == 1) {

			if (this.messages.size() > 0) {
				for (int i = 0; i < this.messages.size(); i++) {
					String[] message = (String[]) this.messages.elementAt(i);
					if (message[0].equals(text)) {
						return;
					}
				}
			}

			this.messages.addElement(new String[] { text, String.valueOf(0),
					String.valueOf(kind) });
		} else {
			if (kind == 2) {
				this.effects.addElement(new String[] { text, String.valueOf(0),
						String.valueOf(kind) });
				return;
			}

			if (kind == 3) {
				this.auras.addElement(new String[] { text, String.valueOf(0),
						String.valueOf(kind) });
			}

		}

	}

	// 消息格式：{文本, 已显示帧数, 类型}
	public final void drawMessages(Graphics g, int startX, int startY) {
		for (int i = 0; i < this.messages.size(); i++) {
			String[] temp = (String[]) this.messages.elementAt(i);
			int level = this.messages.size() - i - 1;

			int ticks = Integer.parseInt(temp[1]);
			int style = Integer.parseInt(temp[2]);

			if (temp[0].startsWith("-")) {

				if (style == 0) {
					ComboEffect.show(0, -Integer.parseInt(temp[0]), startX,
							startY, 0, 0);

				} else {
					ComboEffect.show(0, -Integer.parseInt(temp[0]), startX,
							startY, 1, 0);
				}
				this.messages.removeElementAt(i);
				continue;
			}

			int x = startX, y = startY;
			// Texts ending in "药" or starting with "已完成" are drawn at screen position 120,160.
			if (temp[0].endsWith("药") || temp[0].startsWith("已完成")) {
				x = 120;
				y = 160;
			}

			ticks++;
			if (ticks > 0) {

				GameUtil.drawOutlinedString(g, temp[0], x, y
						- (ticks << 1 > 20 ? 20 : ticks << 1)
						- level * Font2.lineHeight, Graphics.BOTTOM | Graphics.HCENTER,
						0x00FF00, 0x0030FF);
			}
			this.messages.removeElementAt(i);
			if (ticks >= 20) {
				continue;
			}
			temp[1] = String.valueOf(ticks);
			temp[2] = String.valueOf(style);
			this.messages.insertElementAt(temp, i);
		}

		// Effects and auras are shown once at fixed positions near Player2's bar and then removed.
		for (int i = 0; i < this.effects.size(); i++) {
			String[] temp = (String[]) this.effects.elementAt(i);
			Integer.parseInt(temp[2]);
			int x = 240 - Player2.barWidth;
			int y = Player2.barHeight + 18;
			ComboEffect.show(0, Integer.parseInt(temp[0]), x,
					y, 2, 0);
			this.effects.removeElementAt(i);
		}

		for (int i = 0; i < this.auras.size(); i++) {
			String[] temp = (String[]) this.auras.elementAt(i);
			Integer.parseInt(temp[2]);
			int y = Player2.barHeight + 50 + 12;
			ComboEffect.show(0, Integer.parseInt(temp[0]),
					163, y, 3, 0);
			this.auras.removeElementAt(i);
		}
	}

	/**
	 * Keeps stats[2] within 0..stats[3] and stats[0] within 0..stats[1].
	 */
	public final void clampStats() {
		if (this.stats[2] < 0) {
			this.stats[2] = 0;
		} else if (this.stats[2] > this.stats[3]) {
			this.stats[2] = this.stats[3];
		}

		if (this.stats[0] < 0) {
			this.stats[0] = 0;
			return;
		}
		if (this.stats[0] > this.stats[1]) {
			this.stats[0] = this.stats[1];
		}
	}

	/**
	 * The alert sprite is created above the middle of the body, 20 pixels over its top, only when
	 * none exists; a new id while one is showing changes alertId but not the sprite.
	 */
	public final void setAlert(int id) {

		if (this.alertId != id) {
			this.alertId = id;

			if (this.alertId != -1) {
				short index = GameData.mapWidth;
				if (this.alertSprite == null) {
					int x = (this.posX >> 8)
							+ (this.sprite.boxes[0] + this.sprite.boxes[2]) / 2;
					int y = (this.posY >> 8) + this.sprite.boxes[1] - 20;

					this.alertSprite = new Sprite(GameData.itemList[index], x,
							y, this.alertId);

				}
			}
		}

	}

	/**
	 * The alert is removed once GameState.drawSpriteChecked returns true.
	 */
	public final void drawAlert(Graphics g) {
		if (this.alertSprite == null) {
			return;
		}

		if (GameState.drawSpriteChecked(g, this.alertSprite)) {
			this.alertSprite = null;
			this.alertId = -1;
		}
	}

	/**
	 * Counts down the remaining move distance by the speed on each axis; an axis with zero speed
	 * counts as done. When both reach zero the move ends and EventManager.pendingMoves drops by
	 * one; otherwise the camera follows and the actor moves with collision.
	 */
	public final void updateEventMove() {
		if (this.velX == 0) {
			this.moveLeftX = 0;
		} else {
			this.moveLeftX -= Math.abs(this.velX);
		}
		if (this.moveLeftX <= 0) {
			this.moveLeftX = 0;
		}

		if (this.velY == 0) {
			this.moveLeftY = 0;
		} else {
			this.moveLeftY -= Math.abs(this.velY);
		}
		if (this.moveLeftY <= 0) {
			this.moveLeftY = 0;
		}

		if (this.moveLeftX <= 0 && this.moveLeftY <= 0) {
			this.eventMoving = false;
			EventManager.pendingMoves--;
		}

		if (!this.eventMoving) {
			return;
		}

		if (Camera.target != null) {
			Camera.target.updateCamera();
		} else {
			GameState.player.updateCamera();
		}
		this.moveAndCollide();
	}

	/**
	 * Waits delayTicks, then applies pendingAction once, setting delayTicks to -1 to mark it used.
	 * Each time sprite flag 4 is seen a repeat is used and the flag is cleared to play again; at
	 * zero repeats pendingEvents drops by one and the actor switches to afterAction or restarts
	 * its current one.
	 */
	public final void updateEventAnimation() {
		if (!this.eventAnimating) {
			return;
		}

		if (this.delayTicks > 0) {
			this.delayTicks--;
			return;
		}
		if (this.pendingAction > 0 && this.delayTicks == 0) {
			this.delayTicks = -1;
			this.sprite.clearFlag(15);
			this.setAction(this.pendingAction);
		}
		this.tickAnimation();
		if (this.animRepeats > 0 && this.sprite.hasFlag(4)) {
			this.animRepeats--;
			if (this.animRepeats > 0) {
				this.sprite.clearFlag(4);
			}
		}

		if (this.animRepeats == 0) {
			this.eventAnimating = false;
			EventManager.pendingEvents--;
			if (this.hasAfterAction) {
				this.setAction(this.afterAction);
			} else {
				this.sprite.start(this.action, 1);
			}
		}
		if (Camera.target != null) {
			Camera.target.updateCamera();
			return;
		}
		GameState.player.updateCamera();
	}

	/**
	 * Type 0 and the suspended screen state advance 1 per tick; every other actor advances 3.
	 */
	public final int tickStep() {

		if (this.typeId == 0) {
			return 1;
		}
		if (ScreenEffects.suspended) {
			return 1;
		}
		return 3;
	}

	/**
	 * Creates a kind-less actor copying type and action from the live actor of roleId, placed at
	 * fixed-point x, y. Without a live template the new actor is destroyed and null returned.
	 */
	public static Actor spawnActor(int roleId, int x, int y, boolean facing) {
		GameState.setPendingSpawn(roleId);

		Actor actor = GameState.spawnActor(-1, true);
		if (actor == null)
			return null;

		if (GameState.actorSlots[roleId] != -1) {
			Actor ref = GameState.actors[GameState.actorSlots[roleId]];
			actor.posX = x;
			actor.posY = y;
			actor.typeId = ref.typeId;
			actor.action = ref.action;
			actor.spawnMode = -1;

			actor.imageIndex = (actor.typeId < 0) ? -1
					: GameData.entryIds[actor.typeId];

			actor.setFacing(facing ? -1 : 1);
			actor.reset();
			// Assigned after reset because reset puts tableRow back to -1.
			actor.tableRow = roleId;

			if (actor.action != -1) {
				actor.setAction(actor.action);
			}

			actor.addFlagBit(0x80000008);
			actor.addFlagBit(0x80000004);
			return actor;
		}

		actor.destroy(false);
		return null;
	}

	/**
	 * Applies value as damage unless the actor is paused or already at zero health, then sets flag
	 * 0x00100000; returns whether the hit was taken.
	 */
	public boolean tryAttack(int value) {

		if (this.pauseTimer > 0) {
			return false;
		}

		if (this != GameState.player && this.stats[0] <= 0) {
			return false;
		}

		if (this == GameState.player && GameState.player.stats[0] <= 0) {
			return false;
		}

		this.takeDamage(-value);

		this.addFlagBit(0x40100000);
		return true;
	}

	// amount 为负表示受伤，为正表示回血
	private boolean takeDamage(int amount) {
		if (amount < 0) {
			if (this.stats[0] <= 0 || this.pauseTimer > 0) {
				return false;

			}
			if (this.stats[5] >= 0) {
				amount = amount + this.stats[5];
				if (!this.equals(GameState.player)) {
					if (Player2.shownPending
							&& Inventory.equippedSlots[3].itemId == 0x10) {
						amount += ((amount * (Player2.comboHits / 10)) / 100);

					} else {
						amount += ((amount * (Player2.comboHits / 10)) / 100);
					}
				}
				if (Player2.shownPending
						&& Inventory.equippedSlots[3].itemId == 0x13) {
					amount += amount * Inventory.equippedSlots[3].stats[4] / 100;
				}
				if (amount >= 0) {
					amount = -(GameUtil.randomInt(15) + 1);
				}
			}
			if (this.critFlag) {
				this.addMessage(amount, null, (byte) 1);
			} else if (amount != 0) {
				this.addMessage(amount, null, (byte) 0);
			}

			this.critFlag = false;
			this.stats[0] = (short) (this.stats[0] + amount);

			if (this.stats[0] <= 0) {
				this.stopAllActions();
				this.addFlagBit(0x40100000);
			}
			this.clampHp();
			return true;
		}
		// A positive amount heals with a "生命+" text; zero changes nothing and still returns true.
		if (amount > 0) {
			this.addMessage(amount, "生命+" + amount, (byte) 1);
			this.stats[0] = (short) (this.stats[0] + amount);
			this.clampHp();
			return true;
		}
		return true;
	}

	private void clampHp() {
		if (this.stats[0] < 0) {
			this.stats[0] = 0;
			return;
		}
		if (this.stats[0] > this.stats[1]) {
			this.stats[0] = this.stats[1];
		}
	}

	/**
	 * Scales experience by bonusStats[11] percent (100 with a bonus of 20 gives 120) and credits
	 * it to GameState.player.
	 */
	public final void addExp(int amount) {
		if (this.stats[19] >= 99) {
			return;
		}
		amount = (amount * (Inventory.bonusStats[11] + 100)) / 100;
		GameState.player.stats[35] += amount;
	}

	public static boolean canLevelUp() {
		if (GameState.player.stats[19] >= 99) {
			return false;
		}

		if (GameState.player.stats[35] >= GameState.player.stats[11]
				&& GameState.player.stats[35] > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Adds the growth-curve difference between the current and target levels to stats 1, 3, 4 and
	 * 5, refills stats[0] and stats[2] to the new maxima, resets experience and takes the next
	 * threshold from the curve.
	 */
	public final void levelUp(int targetLevel) {
		short[] levels = this.curveStats(targetLevel);
		short[] newLevels = this.curveStats(this.stats[19]);
		this.stats[0] = this.stats[1] += (levels[0] - newLevels[0]);

		this.stats[2] = this.stats[3] += (levels[2] - newLevels[2]);

		this.stats[4] += (levels[4] - newLevels[4]);
		this.stats[5] += (levels[5] - newLevels[5]);

		this.stats[11] = levels[11];
		this.stats[35] = 0;
		this.stats[19] = (short) targetLevel;
		if (this == GameState.player) {
			if (this.stats[19] >= 99) {

				this.stats[19] = 99;
				this.addMessage(0, "已升至最高等级", (byte) 0);
			} else {

				this.addMessage(0, "升级", (byte) 0);
			}
		}
		new StringBuffer().append(this.stats[19]).append("")
				.toString();
		levelUpPending = true;
	}

	// 按成长曲线 a³·lv + b²·lv + c·lv + d（各项/100）计算属性
	private short[] curveStats(int targetLevel) {

		short[] levels = new short[12];

		if (--targetLevel < 0 || this.stats[37] < 0) {
			return levels;
		}
		for (int propertyId = 0; propertyId < levels.length; propertyId++) {
			short a = GameDataLoader.groupFrames[this.stats[37]][propertyId][0];
			short b = GameDataLoader.groupFrames[this.stats[37]][propertyId][1];
			short c = GameDataLoader.groupFrames[this.stats[37]][propertyId][2];
			short e = GameDataLoader.groupFrames[this.stats[37]][propertyId][3];
			int value = (a * a * a * targetLevel) / 100
					+ (b * b * targetLevel) / 100
					+ (c * targetLevel) / 100
					+ e / 100;

			// A value past the short range is reported and then truncated by the cast.
			if (value > 32767) {
				System.out.println("属性值大于short型范围，" + "roleId = "
						+ this.stats[37]
						+ " ," + "propertyId = " + propertyId
						+ " , " + "level = " + targetLevel);
			}

			levels[propertyId] = (short) value;
		}
		return levels;
	}

	/**
	 * The margins widen the camera view rectangle on each side.
	 */
	public final boolean isOffScreen(int left, int top) {
		int x = (this.posX >> 8);
		int y = (this.posY >> 8);
		if (x >= Camera.viewRect[0] - left
				&& x <= Camera.viewRect[2] + left
				&& y >= Camera.viewRect[1] - top
				&& y <= Camera.viewRect[3] + top) {
			return false;
		}
		return true;
	}

	/**
	 * Does nothing for an inactive slot. Ending slot 0 also clears flag 0x02000000, the push and
	 * move speeds and returns the actor to stage 0.
	 */
	private void endAction(int actionType) {
		if (!this.actionActive[actionType]) {
			return;
		}

		switch (actionType) {

		case 0: {
			this.clearFlags(0x42000000);
			this.pushSpeed = 0;
			this.moveSpeed = 0;
			this.setStage(0);
			break;
		}
		default:
			break;
		}

		this.actionActive[actionType] = false;
		this.actionTimers[actionType] = 0;
		this.actionParams[actionType] = 0;
	}

	private void stopAllActions() {
		for (int a = 0; a < this.actionActive.length; a++) {
			if (this.actionActive[a]) {
				this.endAction(a);
			}
		}
	}

	/**
	 * Damages every living, unpaused actor with tag bit 1 and flag bit 8 whose type group differs
	 * from group and whose body overlaps this body.
	 */
	public final void dealSplashDamage(int damage, short group) {
		this.getBox(1, boxA);

		if (boxA[0] != boxA[2] && boxA[1] != boxA[3]) {

			for (int slot = GameState.actorHead; slot != -1; slot = GameState.actorNext[slot]) {

				Actor actor = GameState.actors[slot];

				if ((GameData.entryLevels[actor.typeId] & 0x1) != 0
						&& actor.stats[0] > 0
						&& actor.pauseTimer <= 0
						&& actor.hasFlags(0x80000008)
						&& GameData.entryValues[actor.typeId] != group) {

					actor.getBox(1, boxB);

					if (GameUtil.rectsOverlap(boxA, boxB)) {
						actor.tryAttack(damage);
					}
				}
			}
			return;
		}
	}

	/**
	 * On a ready attack frame, marks untouched actors of type value 9 or 503 and spawns an effect
	 * on them, then hits every living, unpaused tagged actor in reach: adds to the combo count,
	 * queues the hit and spawns an effect at a spot that depends on the target.
	 */
	public final void checkTrigger() {
		this.getBox(2, boxA);

		if (boxA[0] != boxA[2] && boxA[1] != boxA[3]) {

			if (!this.isSpriteReady()) {
				return;
			}

			for (int slot = GameState.actorHead; slot != -1; slot = GameState.actorNext[slot]) {

				Actor actor = GameState.actors[slot];

				if ((GameData.entryValues[actor.typeId] == 9
						|| GameData.entryValues[actor.typeId] == 503)
						&& actor.action == 0 && this.hasLineOfSight(actor)) {

					actor.addFlagBit(0x40100000);

					// boxA can be overwritten here because hasLineOfSight refills it with this
					// actor's attack box on each call.
					actor.getBox(1, boxA);
					Actor triggered = null;
					if (this.getStat(16399) >= 0) {
						triggered = spawnActor(this.getStat(16399), (boxA[0] + boxA[2]) << 7,
								(boxA[3] + boxA[1]) << 7, false);
					}

					if (triggered != null) {
						triggered.duration = 100;
						triggered.resetAnimation(1, 8);
					}
				}

				if ((GameData.entryLevels[actor.typeId] & 0x1) != 0
						&& actor.stats[0] > 0
						&& actor.pauseTimer <= 0
						&& actor.hasFlags(0x80000008)
						&& this.hasLineOfSight(actor)) {

					if (Player2.shownPending && Inventory.equippedSlots[3].itemId == 0xf) {
						Player2.comboHits += Inventory.equippedSlots[3].stats[0];
					} else {
						Player2.comboHits++;
					}
					this.addFlagBit(0x40010000);
					this.syncSpriteFrame();

					actor.addFlagBit(0x40800000);
					actor.addFlagBit(0x40100000);

					boolean andCrit = actor.computeDamage(this);

					actor.getBox(1, boxA);
					Actor triggered = null;
					if (this.getStat(16399) >= 0) {
						if (andCrit) {
							// A critical hit places the effect at the screen centre (120,160 plus
							// scroll) with actions 4–5; type value 602 uses the body's left edge
							// 40 pixels above its bottom; others use the body centre with actions
							// 0–3.
							triggered = spawnActor(this.getStat(16399),
									(120 + Camera.scrollX) << 8, (160 + Camera.scrollY) << 8, false);
						} else if (GameData.entryValues[actor.typeId] == 602) {
							triggered = spawnActor(this.getStat(16399), boxA[0] << 8, (boxA[3] - 40) << 8, false);
						} else {
							triggered = spawnActor(this.getStat(16399), (boxA[0] + boxA[2]) << 7,
									(boxA[3] + boxA[1]) << 7, false);
						}
					}

					if (triggered != null) {
						triggered.duration = 100;
						if (!andCrit) {
							triggered.setAction(GameUtil.randomRange(0, 3));
						} else {
							triggered.setAction(GameUtil.randomRange(4, 5));
						}
					}
				}
			}
			return;
		}
	}

	/**
	 * Returns the closest listed actor of type -1 or tag bit 1 with flag bit 8, other than this
	 * one, that is nearer than 240 pixels; null if none. The offset and extent arguments are not
	 * read.
	 */
	final Actor findNearest(int centerOffset, int checkBottom, int checkTop,
			int checkBack, int extX, int extY) {

		Actor result = null;
		int minDistance = 240;
		for (int slot = GameState.actorHead; slot >= 0; slot = GameState.actorNext[slot]) {

			Actor actor = GameState.actors[slot];

			if ((actor.typeId >= -1 && actor.typeId < 0
					|| (1 & GameData.entryLevels[actor.typeId]) != 0)
					&& actor.slot != this.slot
					&& actor.hasFlags(0x80000008)) {

				int dx = actor.posX - this.posX;
				int dy = actor.posY - this.posY;
				int dist;

				if (dx > Integer.MIN_VALUE && dx < Integer.MAX_VALUE
						&& dy > Integer.MIN_VALUE && dy < Integer.MAX_VALUE
						&& (dist = GameUtil.distance(dx >> 8, dy >> 8)) < minDistance) {
					result = actor;
					minDistance = dist;
				}
			}
		}

		return result;
	}
}

/*
 * Drives the player character each frame. think() reads KeyInput, runs a state machine over stage
 * numbers, applies movement taken from the animation, runs collision, and render() and
 * drawLevelUp() draw the result. Stages are entered through setAction(int,int,boolean), which
 * picks each stage's first frame from the frames table and forces stage 11 in the menuScene and
 * battleScene levels. Many static fields (cooldowns, combo flags, jumpLock, targetSkill,
 * skillTrigger) carry state between frames and are shared with other classes. Equipment and stack
 * items live in two Hashtables keyed by strings, and handleTouch turns screen taps into key codes
 * sent to the game canvas.
 */
package unnamed;

import game.GameMIDlet;
import game.GameState;
import game.GameUtil;
import game.Gear;
import game.Inventory;
import game.MenuScreen;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * 主玩家角色类，继承 Actor 基类。
 * 管理玩家的属性、物品/装备背包、状态机、渲染及输入响应。
 */
public final class Player2 extends Actor implements LookupTables {
	/**
	 * Set in the constructor to the game canvas; handleTouch uses it only to forward key codes
	 * through keyPressed.
	 */
	private GameState keyHandler; // 接收模拟按键的对象
	public int coins; // 货币/金币

	/**
	 * Spawned in think() only while companionSpawned is set and this is still null, so once it is
	 * assigned no further companion is spawned.
	 */
	public static Actor companion = null; // 同伴实体
	public static boolean companionSpawned = false; // 是否启用同伴
	/**
	 * Level ids compared with GameState.currentLevel; in either level setAction forces stage 11
	 * and reset starts on action 11.
	 */
	public static int menuScene = 6;
	public static int battleScene = -2;
	/**
	 * Set when the attack key is triggered within comboLimit frames of the first combo segment,
	 * and consumed when that segment's animation ends.
	 */
	private static boolean skillChargeA = false; // 连击第一段已预输入
	private static boolean skillChargeB = false; // 连击第二段已预输入
	/**
	 * Frames since the current combo segment began, reset to 0 whenever a segment ends, so a press
	 * only counts inside the first comboLimit frames of a segment.
	 */
	private static int comboCount = 0; // 连击输入计数（帧）
	private static int comboLimit = 10; // 连击输入窗口（帧）
	public static int comboHits = 0; // 连击数
	public static int shownComboHits = 0; // 上一次显示的连击数
	public static int barWidth = 80;
	public static int barHeight = 60;
	public static int timer = 0;
	/**
	 * Each cast sets its slot to 400: slot 0 for key mask 256, slot 1 for mask 16, slot 2 for mask
	 * 512. A skill can be cast only when its slot is 0 or below.
	 */
	public static int[] skillCooldowns = new int[3]; // 技能冷却时间数组（3个技能）
	public static boolean autoUseItems = false; // 低于 1/5 时是否自动使用药品
	public static boolean shownPending = false;
	public static int spawnCount = 0;
	public static int levelCounter = 0;
	/**
	 * Set when a jump starts from a diagonal key. When the takeoff frame ends, think() plays the
	 * side-rise frame instead of the straight rise and clears this flag.
	 */
	private static boolean chargeReady = false; // 斜向起跳标志
	public static int holdFrames = 0; // 按住动作持续帧数
	public static boolean isHolding = false; // 是否正在按住（长按检测）
	public static int comboTimer = 0;
	public static int buffCharges, companionTimer; // 饰品效果剩余帧数（取消技能冷却 / 同伴攻击）
	/**
	 * Reset to -1 on every cast so the effect actor is spawned once. It then holds the finished
	 * tile index, which tells skillTrigger which follow-up frame to play.
	 */
	private static int targetSkill = -1; // 已生成技能特效的动作编号（-1 表示无）
	/**
	 * Read in stages 13 and 11 and cleared as soon as it has moved a skill on to its follow-up
	 * animation.
	 */
	public static boolean skillTrigger = false; // 技能特效触发标志

	/**
	 * Set by the one air jump allowed per takeoff and cleared by tryLand, so a second double jump
	 * needs a landing first.
	 */
	private static boolean jumpLock;
	/**
	 * Compared with posY in setAction's stage 10 case against a distance of 16*rangeFactor pixels
	 * in 8-bit fixed point.
	 */
	public int baseY;

	/**
	 * Multiplied by 16 and shifted left by 8 in setAction: 7*16 is 112 pixels, or 28672 position
	 * units.
	 */
	private static byte rangeFactor = 7;

	private static int[][] defaultWeights;

	/**
	 * Cleared at the start of every think() and set again only when stage 4's death action has
	 * finished playing.
	 */
	public static boolean deathAnimDone;

	private Sprite cachedSprite;

	//存放装备
	private Hashtable equipment = new Hashtable();

	//存放物品
	private Hashtable items = new Hashtable();
	/**
	 * Equipment keys come from this counter modulo 32767, so each added piece gets its own entry
	 * even when it matches one already held.
	 */
	private static int nextItemId; // 装备序号计数器
	/**
	 * Filled by initNewGame with two starting items; after copyFrom this array is shared with the
	 * source player.
	 */
	private Gear[] quickSlots = new Gear[2]; // 快捷栏（2个槽位）

	/**
	 * Snapshot of the sprite map taken in applyForm and passed to paintScreenWithFrames on every
	 * render.
	 */
	private short[] hitboxData; // 精灵绘制用数据
	/**
	 * Two-slot queue of afterimage sprites: reset creates both sprites and updateAfterimage
	 * rotates them.
	 */
	private static Sprite[] ghostSprites; // 残影精灵对象
	private Sprite ghostSprite; // 当前残影精灵
	public int afterimageTicks;

	
	/**
	 * 把装备属性加到角色属性上
	 */
	public final void applyEquipBonus() {
		// Entries 0 and 2 are not touched, because think() treats them as current values that are
		// refilled from entries 1 and 3.
		this.stats[1] += Inventory.bonusStats[1];
		this.stats[3] += Inventory.bonusStats[3];
		this.stats[4] += Inventory.bonusStats[4];
		this.stats[5] += Inventory.bonusStats[5];
		this.stats[6] += Inventory.bonusStats[6];
                // Caps stats[6] at 100 and lowers Inventory.bonusStats[6] by the excess, so
                // removeEquipBonus later subtracts exactly what was really added. With stats[6]=90
                // and a bonus of 20, the sum of 110 becomes 100 and the bonus becomes 10; removing
                // it gives 90 again.
                if(this.stats[6] >= 100) { Inventory.bonusStats[6] -= this.stats[6] - 100; this.stats[6] = 100; }
		this.stats[7] += Inventory.bonusStats[7];
		this.stats[8] += Inventory.bonusStats[8];
		// clampStats runs only after every bonus has been added.
		this.clampStats();
	}

	/**
	 * 撤回装备属性对角色属性的修改
	 */
	public final void removeEquipBonus() {
		// Must subtract the same Inventory.bonusStats values that applyEquipBonus added; if the
		// table changed in between, the stats end up off by the difference.
		this.stats[1] -= Inventory.bonusStats[1];
		this.stats[3] -= Inventory.bonusStats[3];
		this.stats[4] -= Inventory.bonusStats[4];
		this.stats[5] -= Inventory.bonusStats[5];
		this.stats[6] -= Inventory.bonusStats[6];
                // Only stats[6] is floored at 0 here; the other entries are left to clampStats.
                if(this.stats[6] <= 0) this.stats[6] = 0;
		this.stats[7] -= Inventory.bonusStats[7];
		this.stats[8] -= Inventory.bonusStats[8];
		this.clampStats();
	}

	
	/**
	 * 构造玩家角色，绑定按键处理对象
	 */
	public Player2() {
		this.keyHandler = GameMIDlet.gameCanvas;
	}

	/**
	 * 初始化玩家角色：设置标志、状态、创建残影精灵
	 */
	public final void reset() {
		super.reset();
		if (GameState.currentLevel != menuScene && GameState.currentLevel != battleScene) {
			// Outside the two special levels, the extra collisionMask bits are set before any
			// stage change; setStage later toggles only bit 0.
			this.collisionMask |= 16777217;
		}
		this.fallStep();
		if (GameState.currentLevel != menuScene && GameState.currentLevel != battleScene) {
			this.setAction(0, -1, true);
		} else {
			this.setAction(11, -1, true);
		}
		// Both afterimage slots start at the current pixel position with the current character
		// image, so updateAfterimage always has two sprites to rotate.
		ghostSprites[0] = new Sprite(GameData.itemList[this.imageIndex], this.posX >> 8, this.posY >> 8);
		ghostSprites[1] = new Sprite(GameData.itemList[this.imageIndex], this.posX >> 8, this.posY >> 8);
	
		// Dropping the shared sprite makes drawLevelUp build a fresh one the next time a level-up
		// is pending.
		Actor.sharedSprite = null;
		this.cachedSprite = null;
	}

	/**
	 * 重置玩家所有数据：装备、物品、属性、快捷栏等
	 */
	public final void initNewGame() {
            // The tables are cleared in place, so a Player2 that shares them through copyFrom also
            // sees them empty. The quick slot array, by contrast, is replaced with a new one.
            this.equipment.clear();
            this.items.clear();
            this.quickSlots = new Gear[2];
            this.coins = 0;
            autoUseItems = false;
		// Every stat is zeroed first; only the few non-zero defaults below are then set.
		for (int i = 0; i < this.stats.length; ++i) {
			this.stats[i] = 0;
		}
		this.stats[21] = -1;
		this.stats[22] = -1;
		this.stats[20] = -1;
		this.stats[24] = -1;
		this.stats[27] = -1;
		this.stats[31] = 1;
		this.stats[33] = 1;
		this.stats[34] = 0;
		// Clearing levelUpPending right after levelUp(1) keeps drawLevelUp from showing a banner
		// for the starting level.
		this.levelUp(1);
		Actor.levelUpPending = false;
		this.messages.removeAllElements();
		this.effects.removeAllElements();
		this.stats[37] = 0;
		this.imageIndex = 0;
		// The two starting quick-slot items are type 2 Gear with ids taken from the first row of
		// groupData, one of each.
		Gear slotItem = Gear.create(2, GameDataLoader.groupData[0][3], 1);
		this.quickSlots[0] = slotItem;
		slotItem = Gear.create(2, GameDataLoader.groupData[0][5], 1);
		this.quickSlots[1] = slotItem;
	}

	/**
	 * 根据职业ID设置玩家角色精灵
	 * @param role 职业ID（0~2）
	 * @param skipAnim 未使用
	 */
	public final void applyForm(int role, boolean skipAnim) {
		// A role outside 0 to 2 keeps the previous imageIndex, but the sprite is still rebuilt
		// from it.
		if (role == 0) {
			this.imageIndex = 0;
		} else if (role == 1) {
			this.imageIndex = 1;
		} else if (role == 2) {
			this.imageIndex = 2;
		}
		this.sprite = new Sprite(GameData.itemList[this.imageIndex], this.posX >> 8, this.posY >> 8);
		// The snapshot is taken right after the sprite is built; render passes it to every paint.
		this.hitboxData = this.sprite.map.snapshotState();
		this.setAction(0, -1, true);
	}

	
	/**
	 * 从另一个 Player2 实例复制装备、物品、快捷栏、属性和金币
	 */
	public final void copyFrom(Player2 other) {
		// These are reference assignments, so both players then share the same tables, quick-slot
		// array and stats array, and a change made through one shows in the other.
		this.equipment = other.equipment;
		this.items = other.items;
		this.quickSlots = other.quickSlots;
		this.stats = other.stats;
		this.coins = other.coins;
		StringBuffer levelText = new StringBuffer();
		levelText.append(this.stats[19]).append("").toString();

	}

	/**
	 * 设置玩家状态并更新碰撞标志
	 */
	public final boolean setStage(int state) {
		// Bit 0 of collisionMask stays set only in stages 0, 1 and 2 while nothing is being
		// ridden; stage 6, or a non-null target, clears it. cameraFlags is set to 1548 on every
		// stage change.
		super.setStage(state);
		if ((state != 1 && state != 0 && state != 2) || this.target != null) {
			this.collisionMask &= -2;
		} else {
			this.collisionMask |= 1;
		}

		this.cameraFlags = 1536 | 8 | 4;
		return true;
	}

	/**
	 * 设置玩家状态（菜单/战斗场景中固定为 11），可选同时设置对应动作
	 * action = 状态索引
	 * subAction = 子动作索引（未使用）
	 * applyFrame = 是否立即切换动作
	 */
	public final boolean setAction(int action, int subAction, boolean applyFrame) {
		 // Forces stage 11 in the menu and battle levels whatever the caller asked, so every
		 // return to idle there lands in stage 11.
		 if (GameState.currentLevel == menuScene || GameState.currentLevel == battleScene) {
			action = 11;
		}
		this.setStage(action);
		// Clearing moved makes a new jump start in its takeoff phase; stage 6 applies air control
		// only after moved is set again.
		this.moved = false;
		// With applyFrame false only the stage changes, and the caller picks the frame itself, as
		// the air jumps in stage 6 do. Stages without a case here also keep their current action.
		if (applyFrame) {
			switch (action) {
                            case 0:
				this.setAction(frames[0][0]);
                            break;
			case 2:
                            this.setAction(frames[2][0]);
                        break;
			case 5:
				this.setAction(frames[5][0]);
				break;
			case 6:
				this.setAction(frames[6][0]);
				break;
			case 9:
				// Stage 9 starts on its entry frame; think() moves on to that row's idle frame
				// when the entry frame finishes.
				this.setAction(frames[9][2]);
				break;
                               
                        case 10:
                            if(posY - baseY > 16*rangeFactor << 8) {              
                                this.setAction(frames[10][0]);  
                            }else{            
                                this.setAction(frames[10][0]);
                            }
				break;  
                        case 11:
                            // Stage 11 starts directly on action 33, the rest tile in think()'s
                            // stage 11 handling, so the intro tile 32 is skipped.
                            this.setAction(33);
                        break;
                        case 12:
                            this.setAction(frames[12][0]);
                        break;
                        case 13:
                            this.setAction(frames[13][0]);
                        break;
                        case 14:
                            this.setAction(frames[14][0]);
                        break;
			}
		}
		return true;
	}

	
	/**
	 * 根据角色朝向返回水平按键掩码
	 */
	private int keyMaskFor(boolean flip) {
		// XOR with the facing flag: tryWalk passes true and tryTurn passes false, so for any one
		// facing they get the opposite masks 8 and 4.
		if (flip ^ this.hasFlags(-2147483647)) {
			return 8;
		}
		return 4;
	}

	/**
	 * 根据角色朝向返回斜向按键掩码
	 */
	private int keyMaskAlt(boolean flip) {
		// Same rule as keyMaskFor, applied to the 64/32 pair; tryJump treats the mask returned for
		// true as the side the player faces.
		if (flip != this.hasFlags(-2147483647)) {
			return 64;
		}
		return 32;
	}

	
	/**
	 * 受击处理：父类处理成功后设置 pauseTimer 为 12
	 */
	public final boolean tryAttack(int value) {
		// pauseTimer is set only when the base class accepts the hit; a refused hit leaves it
		// unchanged.
		if (!super.tryAttack(value)) {
			return false;
		}
		this.pauseTimer = 12;
		return true;
	}

	/**
	 * Maps a frame tag from the animation data to a screen effect. Tags 9 and 12 to 14 toggle
	 * state, so applying the same tag twice undoes it, and tags without a case do nothing.
	 */
	private static void applyFrameEffect(int i) {
		switch (i) {
                    case 8:
                        ScreenEffects.startShake(1, 100);
			break;
		case 9:
			ScreenEffects.setSuspended(!ScreenEffects.suspended);
			break;
		case 12:
			ScreenEffects.flashBlackWhite = !ScreenEffects.flashBlackWhite;
			break;
		case 13:
			ScreenEffects.flashBlackRed = !ScreenEffects.flashBlackRed;
			break;
		case 14:
			ScreenEffects.flashWhiteRed = !ScreenEffects.flashWhiteRed;
			break;
		case 15:
			ScreenEffects.clearFlash();
                        break;
		}
	}

	
	/**
	 * 检测前方方向键，转入状态 2
	 */
	private boolean tryWalk() {
		// A held key and a fresh trigger both count, so a tap works as well as a hold.
		if (!KeyInput.isPressed(this.keyMaskFor(true)) && !KeyInput.isTriggered(this.keyMaskFor(true))) {
			return false;
		}
		this.setAction(2, -1, true);
		return true;
	}

	/**
	 * 检测后方方向键，调用 flipHorizontal()
	 */
	private boolean tryTurn() {
		if (!KeyInput.isPressed(this.keyMaskFor(false)) && !KeyInput.isTriggered(this.keyMaskFor(false))) {
			return false;
		}
		// Turning only flips the sprite; the stage does not change, so idle stays idle.
		this.flipHorizontal();
		return true;
	}

	/**
	 * 检测上方向键及斜向键，转入状态 6
	 */
	private boolean tryJump() {
		// 上方向键
		if (KeyInput.isTriggered(1) || KeyInput.isPressed(1)) {
			this.setAction(6, -1, true);
			return true;
		}
		// 朝向一侧的斜向键
		if (KeyInput.isTriggered(this.keyMaskAlt(true)) || KeyInput.isPressed(this.keyMaskAlt(true))) {
			this.setAction(6, -1, true);
			// chargeReady makes the takeoff end on the side-rise frame.
			chargeReady = true;
			return true;
		}
		if (KeyInput.isTriggered(this.keyMaskAlt(false)) || KeyInput.isPressed(this.keyMaskAlt(false))) {
			// Flipping before setAction makes the jump head toward the diagonal key that was
			// pressed.
			this.flipHorizontal();
			chargeReady = true;
			this.setAction(6, -1, true);
			return true;
		}
		return false;
	}

	/**
	 * 未着地时转入下落；站在图块 17 上按下方向键时穿过平台下落
	 */
	private boolean tryFall() {
		// 未着地
		if (!this.hitBottom) {
			// Walking off an edge skips takeoff: moved is set and the fall frame plays directly,
			// so stage 6 starts in its airborne branch.
			this.moved = true;
			this.setStage(6);
			this.setAction(frames[6][2]);
			return true;
		}
		// 脚下图块为 17 且按下方向键
		int tileX = (this.posX >> 8) / 16;
		// Samples the tile one pixel below the feet, in 16-pixel tiles: posX 20480 is pixel 80,
		// which is tile column 5.
		int tileY = ((this.posY >> 8) + 1) / 16;
		if (Screen.map.getTile(tileX, tileY) == 17 && KeyInput.isTriggered(2)) {
			this.grounded = false;
			// Moves down 4096 units (16 pixels, one tile), so the next collision pass starts below
			// the platform tile.
			this.posY += 4096;
			this.moved = true;
			this.setStage(6);
			this.setAction(frames[6][2]);
			return true;
		}
		return false;
	}

	/**
	 * 处理技能输入：检测技能键1/2/3，扣除勇气值，触发技能动作
	 */
	private boolean trySkill() {
		// 技能1 (256)
		if (KeyInput.isPressed(256) || KeyInput.isTriggered(256)) {
			// Masks are tested in the order 256, 16, 512 and the first active one decides the
			// outcome; mask 16 counts only while held, not on a bare trigger. Cooldown is checked
			// before the cost, so a skill that is not ready reports its cooldown even when courage
			// is also short.
			if (skillCooldowns[0] <= 0) {
				// The cost is 25 of stats[2]; when there is not enough, nothing changes except the
				// message.
				if (this.stats[2] < 25) {
					this.addMessage(0, "勇气值不足", (byte) 0);
					return false;
				}
                                setStage(13);
				this.stats[2] -= 25;
				this.resetAnimation(23, 8);
				skillCooldowns[0] = 400;
				// Resetting targetSkill lets stage 13 spawn this cast's effect actor exactly once.
				targetSkill = -1;
				// Every successful cast also sets the static BossActor.paused flag.
				BossActor.paused = true;
				return true;
			}
			this.addMessage(0, "技能未冷却", (byte) 0);
			return false;
		}
		// 技能2 (16)
		if (KeyInput.isPressed(16)) {
			if (skillCooldowns[1] <= 0) {
				if (this.stats[2] < 25) {
					this.addMessage(0, "勇气值不足", (byte) 0);
					return false;
				}
				this.stats[2] -= 25;
				skillCooldowns[1] = 400;
                                setStage(13);
				this.resetAnimation(19, 8);
				targetSkill = -1;
				BossActor.paused = true;
				return true;
			}
			this.addMessage(0, "技能未冷却", (byte) 0);
			return false;
		}
		// 技能3 (512)
		if (KeyInput.isPressed(512) || KeyInput.isTriggered(512)) {
			if (skillCooldowns[2] <= 0) {
				if (this.stats[2] < 25) {
					this.addMessage(0, "勇气值不足", (byte) 0);
					return false;
				}
				this.stats[2] -= 25;
				skillCooldowns[2] = 400;
                                setStage(13);
				this.resetAnimation(21, 8);
				targetSkill = -1;
				BossActor.paused = true;
				return true;
			}
			this.addMessage(0, "技能未冷却", (byte) 0);
			return false;
		}
		// Reached only when no skill key is active; it drops the hold counter that stage 13 uses
		// for its long press.
		isHolding = false;
		holdFrames = 0;
		return false;
	}

	/**
	 * 检测 16384 键转入状态 3
	 */
	private boolean tryMelee() {
		// Only a fresh trigger starts a melee, so holding the key does not repeat attacks; action
		// 16 is the first combo segment that stage 3 chains from.
		if (KeyInput.isTriggered(16384)) {
			this.setStage(3);
			this.setAction(16);
			return true;
		}
		return false;
	}

	/**
	 * 判断 stats[37] 是否为 0、1 或 2
	 */
	private boolean canAct() {
		// Air jumps are allowed only while stats[37] is 0, 1 or 2; any other value, including a
		// negative one, blocks them.
		return this.stats[37] == 0 || this.stats[37] == 1 || this.stats[37] == 2;
	}

	/**
	 * 着地时结束跳跃：下落速度大于 11776 转入状态 10，否则待机
	 */
	private boolean tryLand() {
		if (!this.hitBottom) {
			return false;
		}
		//跳跃完成，回地面状态
		jumpLock = false;
		this.moved = false;
		// velY above 11776 (46 pixels per frame in fixed point) at touchdown plays the
		// heavy-landing stage 10; slower landings return to idle.
		if (this.velY > 11776) {
			this.setAction(10, -1, true);
		} else {
			this.setAction(0, -1, true);
		}
		return true;
	}

	/**
	 * 遍历场景中带 32 标志的角色并处理碰撞
	 */
	public final void onUpdate() {
		int index;
		// Walks the actor list from actorHead through actorNext until -1, handling only actors
		// tagged 32.
		for (index = GameState.actorHead; index != -1; index = GameState.actorNext[index]) {
			Actor other;
			if ((other = GameState.actors[index]).hasTag(32)) {
				// moveSpeed is added to velX only for the contact test and subtracted right after,
				// so velX is unchanged when the loop ends.
				if (this.moveSpeed != 0) {
					this.velX += this.moveSpeed;
				}
				// The player skips itself; a true result means the other actor is the current
				// target, and applyRide runs for it.
				if (other != this && this.onContact(other)) {
					this.applyRide();
				}
				if (this.moveSpeed != 0) {
					this.velX -= this.moveSpeed;
				}
			}
		}

	}

	/**
	 * 碰撞响应：按物体类型检测接触并记录接触对象
	 */
	public final boolean onContact(Actor other) {
            // Dispatches on the entry value of the other actor's type; values without a case go
            // straight to the final check.
            switch (GameData.entryValues[other.typeId]) {
            case 107:
            case 602:
            case 400:
                // While already riding this actor, the player detaches as soon as the two type-1
                // boxes stop overlapping. If they still overlap, the method falls through and
                // returns true.
                if (this.target == other && this.target != null) {
                    this.target.getBox(1, Actor.boxA);
                    this.getBox(1, Actor.boxB);
                    if (this.target == other && !GameUtil.rectsOverlap(Actor.boxA, Actor.boxB)) {
                        this.rideMask = 0;
                        this.target = null;
                        return false;
                    }
                } else {
                    // A new contact is accepted when computeMoveFlags with mask 15 reports bit 4
                    // or bit 8; the flags are kept in rideMask.
                    int contact = this.computeMoveFlags(other, 15);
                    if ((contact & 12) != 0) {
                        this.rideMask = contact;
                        this.target = other;
                        return true;
                    }
                }
                break;

            case 213:
            case 214:
                if (this.target == other && this.target != null) {
                    this.target.getBox(1, Actor.boxA);
                    this.getBox(1, Actor.boxB);
                    if (this.target == other && !GameUtil.rectsOverlap(Actor.boxA, Actor.boxB)) {
                        this.rideMask = 0;
                        this.target = null;
                        return false;
                    }
                } else {
                    // This group tests with mask 2 and accepts only on bit 2.
                    int contact = this.computeMoveFlags(other, 2);
                    if ((contact & 2) != 0) {
                        this.rideMask = contact;
                        this.target = other;
                        return true;
                    }
                }
                break;
            }
                    // Returns whether other is now the ridden target; this covers a target that
                    // still overlaps as well as types with no case.
                    return this.target == other;
	}

	// ======================== 主循环 ========================
	/**
	 * 每帧更新：升级、同伴生成、自动用药、按当前状态处理输入与动作
	 */
	public final boolean think() {
            
                // Cleared on every frame; stage 4 sets it again only after the death animation has
                // finished.
                deathAnimDone = false;
		Screen.drawingEnabled = true;
		// All stage logic runs only when the base class think returns true. The AnimationInfo
		// check at the end runs either way.
		if (super.think()) {
		// Hitting a wall in any stage except 4 switches to stage 4 with action 26.
		if (this.hitWall && this.stage != 4) {
			this.setAction(4, -1, true);
			this.setAction(26);
		}
		// ---- 升级 ----
		if (Actor.canLevelUp()) {
			// A level-up refills stats[0] and stats[2] from stats[1] and stats[3]; the auto-use
			// checks treat these pairs as current and maximum values.
			this.levelUp(this.stats[19] + 1);
			this.stats[35] = 0;
			this.stats[0] = this.stats[1];
			this.stats[2] = this.stats[3];
		}
		// Reacts once to flag group 1074790400 and then clears it. Zero stats[0] means stage 4;
		// stages 6 and 9 keep their stage and only change frame; otherwise the player goes to
		// stage 5, or to stage 11 in the special levels.
		if (this.hasFlags(1074790400)) {
			if (this.stats[0] <= 0) {
				this.setStage(4);
				this.setAction(frames[4][0]);
			} else if (this.stage == 6) {
				this.setAction(frames[6][9]);
			} else if (this.stage == 9) {
				this.setAction(frames[9][4]);
			} else if (GameState.currentLevel != menuScene && GameState.currentLevel != battleScene) {
				this.setStage(5);
				// Action 1 is chosen with a 10 in 100 chance, and always in levels 12, 17, 19 and
				// 23. When action tile 1 ends, stage 5 sends the player on to stage 17.
				if (GameUtil.randomRange(1, 100) <= 10) {
					this.setAction(1);
				} else {
					this.setAction(0);
				}
				if (GameState.currentLevel == 12 || GameState.currentLevel == 17 || GameState.currentLevel == 19 || GameState.currentLevel == 23) {
					this.setAction(1);
				}
			} else {
				this.setStage(11);
				this.setAction(32);
			}
			this.clearFlags(1074790400);
		}
		// ---- 同伴系统 ----
		if (companionSpawned && companion == null) {
			companion = Actor.getOrSpawn(GameState.player.getStat(16403), true);
			// The companion appears behind the player: facing() times 3840 is 15 pixels back, and
			// subtracting 12288 places it 48 pixels above.
			int spawnX = GameState.player.posX - GameState.player.facing() * 3840;
			companion = Actor.spawnActor(GameState.player.getStat(16403), spawnX, GameState.player.posY - 12288, false);
			companion.setAction(0);
		}
		// ---- 按动画帧数据执行声音操作 ----
		if (this.isSpriteReady()) {
			// Reads the tag of the current tile and frame on every ready frame; applyFrameEffect
			// ignores tags that have no case.
			int frameSound = this.sprite.frameTag(this.sprite.tileIndex, this.sprite.frameIndex);
			applyFrameEffect(frameSound);
		}
		// 自动使用
		if (autoUseItems) {
			// 血量小于1/5时自动使用
			if (this.stats[0] < this.stats[1] / 5) {
				for (int i = 0; i < Inventory.stackItems.size(); i++) {
					Gear potion;
					// Uses the first stack entry whose itemId is between 0 and 3, then breaks, so
					// at most one health item is used per frame.
					if ((potion = (Gear) Inventory.stackItems.elementAt(i)).itemId >= 0 && potion.itemId <= 3) {
						Inventory.useItem(i);
						StringBuffer message;
						(message = new StringBuffer()).append("使用了").append(potion.describe(0));
						this.addMessage(0, message.toString(), (byte) 0);
						break;
					}
				}
			}
			// 勇气值小于1/5时自动使用
			if (this.stats[2] < this.stats[3] / 5) {
				for (int i = 0; i < Inventory.stackItems.size(); ++i) {
					Gear potion;
					// The courage check likewise uses only the first entry with itemId between 3
					// and 6.
					if ((potion = (Gear) Inventory.stackItems.elementAt(i)).itemId >= 3 && potion.itemId <= 6) {
						Inventory.useItem(i);
						StringBuffer message;
						(message = new StringBuffer()).append("使用了").append(potion.describe(0));
						this.addMessage(0, message.toString(), (byte) 0);
						break;
					}
				}
			}
		}
		
		// ---- 按键使用药水 ----
		if (KeyInput.isTriggered(2048)) {
			if (this.stats[2] >= this.stats[3]) {
				this.addMessage(0, "勇气值已满", (byte) 0);
			} else {
				for (int i = 0; i < Inventory.stackItems.size(); ++i) {
					Gear potion;
					if ((potion = (Gear) Inventory.stackItems.elementAt(i)).itemId >= 3 && potion.itemId <= 6) {
						Inventory.useItem(i);
						StringBuffer message;
						(message = new StringBuffer()).append("使用了").append(potion.describe(0));
						this.addMessage(0, message.toString(), (byte) 0);
						break;
					}
				}
			}
		}
		// Key 1024 does the same for health, comparing stats[0] with stats[1].
		if (KeyInput.isTriggered(1024)) {
			if (this.stats[0] >= this.stats[1]) {
				this.addMessage(0, "血量已满", (byte) 0);
			} else {
				for (int i = 0; i < Inventory.stackItems.size(); ++i) {
					Gear potion;
					if ((potion = (Gear) Inventory.stackItems.elementAt(i)).itemId >= 0 && potion.itemId <= 3) {
						Inventory.useItem(i);
						StringBuffer message;
						(message = new StringBuffer()).append("使用了").append(potion.describe(0));
						this.addMessage(0, message.toString(), (byte) 0);
						break;
					}
				}
			}
		}

		// A type 2 message carrying the count is added only when comboHits has changed since the
		// last one shown.
		if (comboHits != shownComboHits) {
			shownComboHits = comboHits;
			this.addMessage(comboHits, null, (byte) 2);
		}

		// ---- 按当前状态分发输入处理 ----
		switch (this.stage) {
                // Idle checks run in the order fall, skill, melee, turn; jump and walk are tested
                // only on the plain idle frame, and only when no turn happened this frame.
                case 0: {
			int idleFrame = frames[0][0];
			if (!this.tryFall() && !this.trySkill() && !this.tryMelee() && this.action == idleFrame && !this.tryTurn()) {
				this.tryJump();
				this.tryWalk();
			}
 		break;
		}
		case 2: {
                                        // idleTicks counts frames spent walking. If the forward
                                        // key is released after more than 8 frames the stop frame
                                        // plays; otherwise the player returns to idle at once, so
                                        // releasing on frame 5 goes straight back to stage 0.
                                        ++this.idleTicks;
					int startFrame = frames[2][0];
					int stopFrame = frames[2][1];
					if (!this.tryFall() && !this.trySkill() && !this.tryMelee()) {
						if (this.action == startFrame) {
							if (!KeyInput.isPressed(this.keyMaskFor(true))) {
								if (this.idleTicks > 8) {
									this.idleTicks = 0;
									this.setAction(stopFrame);
									break;
								}
								this.setAction(0, -1, true);
								break;
							}
							this.tryJump();
							break;
						}
						// On the stop frame, a back key turns the player and restarts the walk
						// frame; otherwise the stop frame plays to its end and returns to idle.
						if (this.action == stopFrame) {
							if (!this.tryTurn()) {
								if (this.sprite.hasAnimFlag(4)) {
									this.setAction(0, -1, true);
								}
								break;
							}
							this.setAction(startFrame);
						}
					}
                                        break;
		}
		case 3:
				// In the melee stage, jump, walk and skill keys work like tryJump, tryWalk and
				// trySkill, but most of them respond only once the current segment's animation has
				// ended (anim flag 4).
				if (!this.tryFall()) {
					// 与 tryJump、tryWalk、trySkill 类似，但多数按键需当前动画播完才响应
					boolean jumped;
					if (!KeyInput.isTriggered(1) && !KeyInput.isPressed(1) || !this.sprite.hasAnimFlag(4)) {
						// A fresh trigger of the facing-side diagonal jumps even mid-swing;
						// holding that key waits for the segment to end.
						if (!KeyInput.isTriggered(this.keyMaskAlt(true)) && (!KeyInput.isPressed(this.keyMaskAlt(true)) || !this.sprite.hasAnimFlag(4))) {
							if (!KeyInput.isTriggered(this.keyMaskAlt(false)) && !KeyInput.isPressed(this.keyMaskAlt(false)) || !this.sprite.hasAnimFlag(4)) {
								jumped = false;
							} else {
								this.flipHorizontal();
								chargeReady = true;
								this.setAction(6, -1, true);
								jumped = true;
							}
						} else {
							this.setAction(6, -1, true);
							chargeReady = true;
							jumped = true;
						}
					} else {
						this.setAction(6, -1, true);
						jumped = true;
					}
					if (!jumped) {
						boolean moved;
						if (!KeyInput.isPressed(this.keyMaskFor(true)) && !KeyInput.isTriggered(this.keyMaskFor(true)) || !this.sprite.hasAnimFlag(4)) {
							moved = false;
						} else {
							this.setAction(2, -1, true);
							moved = true;
						}
						if (!moved) {
							boolean casted;
							if (!KeyInput.isPressed(256) && !KeyInput.isTriggered(256) || !this.sprite.hasAnimFlag(4)) {
								if (KeyInput.isPressed(16) && this.sprite.hasAnimFlag(4)) {
									if (skillCooldowns[1] > 0) {
										this.addMessage(0, "技能未冷却", (byte) 0);
										casted = false;
									} else if (this.stats[2] >= 25) {
										this.stats[2] -= 25;
										skillCooldowns[1] = 400;
										this.setStage(13);
										this.resetAnimation(19, 8);
										targetSkill = -1;
										BossActor.paused = true;
										casted = true;
									} else {
										this.addMessage(0, "勇气值不足", (byte) 0);
										casted = false;
									}
								} else if (!KeyInput.isPressed(512) && !KeyInput.isTriggered(512) || !this.sprite.hasAnimFlag(4)) {
									isHolding = false;
									holdFrames = 0;
									casted = false;
								} else if (skillCooldowns[2] > 0) {
									this.addMessage(0, "技能未冷却", (byte) 0);
									casted = false;
								} else if (this.stats[2] >= 25) {
									this.stats[2] -= 25;
									skillCooldowns[2] = 400;
									this.setStage(13);
									this.resetAnimation(21, 8);
									targetSkill = -1;
									BossActor.paused = true;
									casted = true;
								} else {
									this.addMessage(0, "勇气值不足", (byte) 0);
									casted = false;
								}
							} else if (skillCooldowns[0] > 0) {
								this.addMessage(0, "技能未冷却", (byte) 0);
								casted = false;
							} else if (this.stats[2] >= 25) {
								this.setStage(13);
								this.stats[2] -= 25;
								this.resetAnimation(23, 8);
								skillCooldowns[0] = 400;
								targetSkill = -1;
								BossActor.paused = true;
								casted = true;
							} else {
								this.addMessage(0, "勇气值不足", (byte) 0);
								casted = false;
							}
							// With no jump, walk or cast this frame, the combo chain runs: tile 16
							// to 17 to 18, and 18 back to 16 while key 128 is held.
							if (!casted) {
                                // 连击计数
                                ++comboCount;
                                // A trigger counts only within comboLimit frames of the segment's
                                // start. Pressed on the 4th frame of tile 16, comboCount is 4,
                                // which is at most 10, so the chain continues; pressed on the 12th
                                // frame it is ignored.
                                if (KeyInput.isTriggered(16384) && comboCount <= comboLimit && this.sprite.tileIndex == 16) {
                                        skillChargeA = true;
                                }
                                if (KeyInput.isTriggered(16384) && comboCount <= comboLimit && this.sprite.tileIndex == 17) {
                                        skillChargeB = true;
                                }
                                // Every branch needs the animation-end flag, so a queued press
                                // waits for its segment to finish. An ending segment with no
                                // queued press returns to idle and clears flag group 1073807360.
                                if ((this.sprite.hasAnimFlag(4) && this.sprite.tileIndex == 16 && skillChargeA)) {
                                        comboCount = 0;
                                        skillChargeA = false;
                                        this.sprite.setFrame(17);
                                } else if ((this.sprite.hasAnimFlag(4) && this.sprite.tileIndex == 17 && skillChargeB)) {
                                        comboCount = 0;
                                        skillChargeB = false;
                                        this.sprite.setFrame(18);
                                } else if ((this.sprite.hasAnimFlag(4) && this.sprite.tileIndex == 18 && KeyInput.isPressed(128))) {
                                        comboCount = 0;
                                        this.sprite.setFrame(16);
                                } else if (this.sprite.hasAnimFlag(4)) {
                                        comboCount = 0;
                                        this.setAction(0, -1, true);
                                        this.clearFlags(1073807360);
                                }
                                this.checkTrigger();
							}
						}
					}
				}
                        break;
		case 4:
                                // Only the death action finishing sets the flag; other frames of
                                // stage 4 do nothing here.
                                if ((this.action == frames[4][0]) && this.sprite.hasAnimFlag(4)) {
                                        deathAnimDone = true;
                                }
                                break;
                        case 5:
					// Stage 5 clears any screen flash on every frame it runs.
					applyFrameEffect(15);
					if (this.sprite.hasAnimFlag(4)) {
						// When action tile 1 ends, the player moves to stage 17, whose handler
						// returns to idle once its own animation ends; any other tile returns to
						// idle directly.
						if (this.sprite.tileIndex == 1) {
							this.setStage(17);
							this.setAction(29);
                                                        break;
						}
						this.setAction(0, -1, true);
					}
                   break;
		case 6: {
					// Frame ids come from row 6 of frames: 0 takeoff, 1 rise, 2 fall, 3 side rise,
					// 4 side fall, 5 side double jump, 6 double jump, 9 landing.
					int takeoffFrame = frames[6][0];
					int riseFrame = frames[6][1];
					int fallFrame = frames[6][2];
					int sideRiseFrame = frames[6][3];
					int doubleJumpFrame = frames[6][6];
					int sideFallFrame = frames[6][4];
					int sideDoubleJumpFrame = frames[6][5];
					int landFrame = frames[6][9];
					boolean finished;
					// moved is false during takeoff; air control, rolls and double jumps apply
					// only after it has been set.
					if (this.moved) {
						if (this.tryLand()) {
							finished = true;
						} else {
							boolean rolled;
							// A trigger of 16384 in the air starts roll action 25 unless a roll is
							// already playing; the roll replaces the rest of this frame's air
							// control.
							if (this.action != 25 && KeyInput.isTriggered(16384)) {
								this.clearFlags(1077936128);
								this.setAction(25);
								rolled = true;
							} else {
								rolled = false;
							}
							if (!rolled) {
								// 空中二段跳（每次起跳仅一次）
								if (KeyInput.isTriggered(1) && this.canAct() && !jumpLock) {
									jumpLock = true;
									this.setAction(6, -1, false);
									this.setAction(frames[6][6]);
								} else if (!jumpLock && this.moved) {
									if (KeyInput.isTriggered(this.keyMaskAlt(true)) && this.canAct()) {
										jumpLock = true;
										this.setAction(6, -1, false);
										this.setAction(frames[6][5]);
									} else if (KeyInput.isTriggered(this.keyMaskAlt(false)) && this.canAct()) {
										jumpLock = true;
										this.setAction(6, -1, false);
										this.setAction(frames[6][5]);
										this.flipHorizontal();
									}
								}
								// A back key turns the player in the air unless the current action
								// is frames[3][3].
								int turnLockFrame = frames[3][3];
								if (KeyInput.isTriggered(this.keyMaskFor(false)) && this.action != turnLockFrame) {
									this.flipHorizontal();
								}
								if (KeyInput.isTriggered(this.keyMaskFor(true)) || KeyInput.isPressed(this.keyMaskFor(true))) {
									// Holding forward sets velX to facing() times 2048, which is 8
									// pixels per frame.
									this.velX = this.facing() << 11;
								}
								if (this.velY > 0) {
									// While falling, accelY grows by 256 per frame until it
									// reaches 768: starting from 0 it goes 256, 512, 768 and then
									// stays there.
									this.accelY = this.accelY == 768 ? 768 : this.accelY + 256;
								}
								// Jump height varies: while rising during the first
								// 4*framesPerStep ticks of idleTicks, holding up subtracts 256
								// more from velY, and releasing adds half of accelY, so a short
								// tap gives a lower jump.
								if (this.velY <= 0 && this.idleTicks < 4 * Timing.framesPerStep()) {
									if (this.action == frames[6][1]) {
										if (KeyInput.isPressed(1)) {
											this.velY -= 256;
										} else {
											this.velY += this.accelY >> 1;
										}
									} else if (this.action == frames[6][3]) {
										if (!KeyInput.isPressed(this.keyMaskAlt(true)) && (!KeyInput.isPressed(this.keyMaskFor(true)) || !KeyInput.isPressed(1))) {
											this.velY += this.accelY >> 1;
										} else {
											this.velY -= 256;
										}
									}
								}
							}
							// Hitting a ceiling while rising stops the upward speed at once.
							if (this.velY <= 0 && this.hitTop) {
								this.velY = 0;
							}
							finished = false;
						}
					} else {
						finished = false;
					}
					if (!finished) {
						// When takeoff ends, the side-rise frame plays if a diagonal start set
						// chargeReady; otherwise the straight rise plays.
						if (this.action == takeoffFrame && this.sprite.hasAnimFlag(4)) {
							if (chargeReady) {
								chargeReady = false;
								this.setAction(frames[6][3]);
								break;
							}
							this.setAction(riseFrame);
							break;
						}
						if (this.action == riseFrame) {
							if (this.action != frames[6][0]) {
								this.moved = true;
							}
							// The apex is reached when velY becomes 0 or more: flag group
							// 1077936128 is cleared and the fall frame starts.
							if (this.velY >= 0) {
								this.clearFlags(1077936128);
								this.setAction(fallFrame);
							}
							break;
						}
						if (this.action != sideRiseFrame && this.action != doubleJumpFrame && this.action != sideDoubleJumpFrame) {
							// The roll freezes velocity and acceleration for its whole length,
							// then the fall resumes from a standstill.
							if (this.action == 25) {
								this.velY = 0;
								this.accelY = 0;
								this.velX = 0;
								this.accelX = 0;
								this.checkTrigger();
								if (this.sprite.hasAnimFlag(4)) {
									this.clearFlags(1077936128);
									this.setAction(fallFrame);
									this.syncSprite();
								}
								break;
							}
							// On the landing frame, movement also runs here, and tryLand decides
							// the next stage once the ground is hit.
							if (this.action == landFrame) {
								this.moveAndCollide();
								if (this.sprite.hasAnimFlag(4)) {
									this.tryFall();
								}
								this.tryLand();
							}
							break;
						}
						if (this.action != frames[6][0]) {
							this.moved = true;
						}
						// Side, double and side double jumps all use one fall frame, entered at
						// the apex with sprite flag 8 cleared.
						if (this.velY >= 0) {
							this.clearFlags(1077936128);
							this.sprite.clearFlag(8);
							this.setAction(sideFallFrame);
						}
					}
                                        break;
		}
		case 9: {
				int idleFrame = frames[9][0];
				int exitFrame = frames[9][1];
				int enterFrame = frames[9][2];
				int hitFrame = frames[9][4];
				int attackFrame = frames[9][5];
				if (!this.tryFall()) {
                                // Entry and exit frames only wait for their animation to end, then
                                // go to this stage's idle frame or back to stage 0.
                                if (this.action == enterFrame) {
                                    if (this.sprite.hasAnimFlag(4)) {
                                        this.setAction(idleFrame);
                                    }
                                    break;
                                }
                                if (this.action == exitFrame) {
                                    if (this.sprite.hasAnimFlag(4)) {
                                       this.setAction(0, -1, true);
                                    }
                                    break;
                                }
				if (this.action == idleFrame) {
                                    // On the idle frame, up leaves through the exit frame and the
                                    // attack key starts action 16. KeyInput.reset() drops the
                                    // press so it is not handled again.
                                    if (KeyInput.isTriggered(1)) {
                                        this.setAction(frames[9][1]);
                                        KeyInput.reset();
                                        break;
                                    }
                                    if (!KeyInput.isTriggered(16384) && !KeyInput.isPressed(16384)) {
                                        break;
                                    }
                                    this.setStage(9);
                                    this.setAction(16);
                                    KeyInput.reset();
                                    break;
				}
                                if (this.action == hitFrame) {
                                    if (this.sprite.hasAnimFlag(4)) {
                                        this.setAction(idleFrame);
                                    }
                                    break;
                                }
                                // When attackFrame is ready, damage objects are spawned from the
                                // type-2 box with power stats[4] plus rectTable[0][0], but only
                                // when stats[37] is 0; frames that are not ready run checkTrigger
                                // instead.
                                if (this.action == attackFrame) {
                                    if (this.sprite.hasAnimFlag(4)) {
                                        this.setAction(idleFrame);
                                    }
                                    if (this.isSpriteReady()) {
                                        this.getBox(2, Actor.boxA);
                                        if (this.stats[37] == 0) {
                                                ObjectSpawner.spawnObjects(Actor.boxA[0] << 8, Actor.boxA[1] << 8, this.getFrameIndex(), this.facing(), this.stats[4] + MenuScreen.rectTable[0][0]);
                                        }
                                        break;
                                    }
                                    this.checkTrigger();
                                }
				}
                        break;
		}
		case 10:
					// Heavy landing waits for its animation to end, then allows a turn, then a
					// walk, and otherwise returns to idle.
					if (this.sprite.hasAnimFlag(4)) {
						this.tryTurn();
						if (!this.tryWalk()) {
							this.setAction(0, -1, true);
						}
					}
                                        break;
		case 11: {
                                // Stage 11 reads the raw direction masks 4, 8, 1 and 2,
                                // independent of facing.
                                boolean leftKey = KeyInput.isPressed(4);
                                boolean rightKey = KeyInput.isPressed(8);
                                boolean upKey = KeyInput.isPressed(1);
                                boolean downKey = KeyInput.isPressed(2);

                                // Stage 11 is driven by the sprite's tile index rather than by
                                // stage changes: 32 intro, 33 rest, 34 moving, 35 to 37 combo, 38
                                // to 46 skills.
                                switch(this.sprite.tileIndex) {
                                case 32:
                                        if(this.sprite.hasAnimFlag(4)) {
                                                this.setAction(33);
                                        }
                                        break;
                                case 33:
                                        // Back keys flip the player before any other check, so the
                                        // movement that follows heads the same way as the key.
                                        if(KeyInput.isTriggered(this.keyMaskFor(false)) || KeyInput.isPressed(this.keyMaskFor(false)) || KeyInput.isTriggered(this.keyMaskAlt(false)) || KeyInput.isPressed(this.keyMaskAlt(false))) {
                                                this.flipHorizontal();
                                        }
                                        // With no direction held, attack starts combo tile 35, and
                                        // skill masks 256, 16 and 512 start tiles 38, 45 and 40,
                                        // using the same cooldown and cost rules as trySkill.
                                        // Holding a direction starts moving instead.
                                        if(!leftKey && !rightKey && !upKey && !downKey) {
                                                if(!KeyInput.isTriggered(16384) && !KeyInput.isPressed(16384)) {
                                                        if(!KeyInput.isTriggered(256) && !KeyInput.isPressed(256)) {
                                                                if(!KeyInput.isTriggered(16) && !KeyInput.isPressed(16)) {
                                                                        if(!KeyInput.isTriggered(512) && !KeyInput.isPressed(512)) {
                                                                                break;
                                                                        }
                                                                        if(skillCooldowns[2] > 0) {
                                                                                this.addMessage(0, "技能未冷却", (byte)0);
                                                                                break;
                                                                        }
                                                                        if(this.stats[2] < 25) {
                                                                                this.addMessage(0, "勇气值不足", (byte)0);
                                                                                break;
                                                                        }
                                                                        this.stats[2] -= 25;
                                                                        // Casting here changes only the animation; the stage
                                                                        // stays 11 and no setStage(13) call is made.
                                                                        this.resetAnimation(40, 8);
                                                                        BossActor.paused = true;
                                                                        targetSkill = -1;
                                                                        skillCooldowns[2] = 400;
                                                                        break;
                                                                }

                                                                if(skillCooldowns[1] > 0) {
                                                                        this.addMessage(0, "技能未冷却", (byte)0);
                                                                        break;
                                                                }
                                                                if(this.stats[2] < 25) {
                                                                        this.addMessage(0, "勇气值不足", (byte)0);
                                                                        break;
                                                                }
                                                                this.stats[2] -= 25;
                                                                this.resetAnimation(45, 8);
                                                                BossActor.paused = true;
                                                                targetSkill = -1;
                                                                skillCooldowns[1] = 400;
                                                                break;
                                                        }

                                                        if(skillCooldowns[0] > 0) {
                                                                this.addMessage(0, "技能未冷却", (byte)0);
                                                                break;
                                                        }
                                                        if(this.stats[2] < 25) {
                                                                this.addMessage(0, "勇气值不足", (byte)0);
                                                                break;
                                                        }
                                                        this.stats[2] -= 25;
                                                        this.resetAnimation(38, 8);
                                                        BossActor.paused = true;
                                                        targetSkill = -1;
                                                        skillCooldowns[0] = 400;
                                                        break;
                                                }

                                                this.setAction(35);
                                                break;
                                        }

                                        this.setAction(34);
                                        break;
                                case 34: {
                                                // Speed is 1536 on each axis, 6 pixels per frame;
                                                // right overrides left and down overrides up when
                                                // both are held.
                                                int velX = 0;
                                                int velY = 0;
                                                if(leftKey) {
                                                        velX = -1536;
                                                }
                                                if(rightKey) {
                                                        velX = 1536;
                                                }
                                                if(upKey) {
                                                        velY = -1536;
                                                }
                                                if(downKey) {
                                                        velY = 1536;
                                                }

                                                this.velX = velX;
                                                this.velY = velY;
                                                // Horizontal speed is kept only if the forward mask
                                                // from keyMaskFor(true) is held.
                                                if(!KeyInput.isPressed(this.keyMaskFor(true)) && !KeyInput.isTriggered(this.keyMaskFor(true))) {
                                                        this.velX = 0;
                                                }

                                                if(!KeyInput.isPressed(1) && !KeyInput.isTriggered(1) && !KeyInput.isPressed(2) && !KeyInput.isTriggered(2)) {
                                                        this.velY = 0;
                                                }

                                                // Horizontal bounds are soft: beyond 240 or under 25
                                                // pixels, the position is pushed 6 pixels back on
                                                // each frame.
                                                if(this.posX >> 8 > 240) {
                                                        this.posX -= 1536;
                                                }
                                                else if(this.posX >> 8 < 25) {
                                                        this.posX += 1536;
                                                }

                                                // Vertical bounds are hard: past 280 pixels posY
                                                // becomes 71680 (280<<8), and under 40 pixels it
                                                // becomes 10240 (40<<8).
                                                if(this.posY >> 8 > 280) {
                                                        this.posY = 71680;
                                                }
                                                else if(this.posY >> 8 < 40) {
                                                        this.posY = 10240;
                                                }

                                                // The player returns to the rest tile as soon as
                                                // neither axis is moving.
                                                if(this.velX == 0 && this.velY == 0) {
                                                        this.setAction(33);
                                                }

                                                break;
                                }
                                case 35:
                                case 36:
                                case 37:
                                        // Holding a direction when a combo segment ends cancels
                                        // the combo into movement.
                                        if(this.sprite.hasAnimFlag(4) && (leftKey || rightKey || upKey || downKey)) {
                                                this.setAction(34);
                                                break;
                                        }

                                // 连击计数
                                        ++comboCount;
                                        // Same chaining as stage 3, using tiles 35, 36 and 37; an
                                        // unchained ending returns to rest tile 33 instead of
                                        // idle.
                                        if(KeyInput.isTriggered(16384) && comboCount <= comboLimit && this.sprite.tileIndex == 35) {
                                                skillChargeA = true;
                                        }

                                        if(KeyInput.isTriggered(16384) && comboCount <= comboLimit && this.sprite.tileIndex == 36) { 
                                                skillChargeB = true;
                                        }

                                        if(this.sprite.hasAnimFlag(4) && this.sprite.tileIndex == 35 && skillChargeA) {
                                                comboCount = 0;
                                                skillChargeA = false;
                                                this.sprite.setFrame(36);
                                        }
                                        else if(this.sprite.hasAnimFlag(4) && this.sprite.tileIndex == 36 && skillChargeB) {
                                                comboCount = 0;
                                                skillChargeB = false;
                                                this.sprite.setFrame(37);
                                        }
                                        else if(this.sprite.hasAnimFlag(4) && this.sprite.tileIndex == 37 && KeyInput.isPressed(128)) {
                                                comboCount = 0;
                                                this.sprite.setFrame(35);
                                        }
                                        else if(this.sprite.hasAnimFlag(4)) {
                                                comboCount = 0;
                                                this.sprite.setFrame(33);
                                        }

                                        this.checkTrigger();
                                        break;
                                case 38:
                                case 39:
                                case 40:
                                case 41:
                                case 45:
                                case 46:
                                        // When a skill's first tile ends, one effect actor is
                                        // spawned at screen point 120,160 from the scroll origin
                                        // and set to action 9; targetSkill records the tile so no
                                        // second actor is spawned.
                                        if(this.sprite.hasAnimFlag(4) && (this.sprite.tileIndex == 38 || this.sprite.tileIndex == 40 || this.sprite.tileIndex == 45) && targetSkill == -1) {
                                                Actor.spawnActor(GameState.player.getStat(16399), Camera.scrollX + 120 << 8, Camera.scrollY + 160 << 8, false).setAction(9);
                                                targetSkill = this.sprite.tileIndex;
                                        }

                                        // skillTrigger moves 38, 40 and 45 on to follow-up tiles
                                        // 39, 41 and 46; the end of a follow-up returns to rest
                                        // tile 33.
                                        if(skillTrigger && targetSkill == 38) {
                                                this.sprite.setFrame(39);
                                                skillTrigger = false;
                                        }
                                        else if(skillTrigger && targetSkill == 40) {
                                                this.sprite.setFrame(41);
                                                skillTrigger = false;
                                        }
                                        else if(skillTrigger && targetSkill == 45) {
                                                this.sprite.setFrame(46);
                                                skillTrigger = false;
                                        }

                                        if(this.sprite.hasAnimFlag(4) && (this.sprite.tileIndex == 39 || this.sprite.tileIndex == 41 || this.sprite.tileIndex == 46)) {
                                                this.sprite.clearFlag(8);
                                                this.sprite.setFrame(33);
                                        }

                                        this.checkTrigger();
                                        break;
                                default:
                                        break;
                        }
                        break;
		}
		case 12:
					// pauseTimer is set back to 2 on every frame of this stage until it ends.
					this.pauseTimer = 2;
					if (this.sprite.hasAnimFlag(4)) {
						this.setAction(0, -1, true);
					}
					break;
		case 13:
					this.pauseTimer = 2;
					if (!this.tryFall()) {
					// Tile 27 is a hold: releasing 16384 returns to idle, and holding for more
					// than 20 frames switches to action 28, which happens on the 21st held frame.
					if (this.sprite.tileIndex == 27) {
						if (!KeyInput.isPressed(16384)) {
							holdFrames = 0;
							isHolding = false;
							this.setAction(0, -1, true);
                                                        break;
						}
						++holdFrames;
						isHolding = true;
						if (holdFrames > 20) {
							this.setAction(28);
							holdFrames = 0;
							isHolding = false;
						}
					}
					// Same once-only effect spawn as in stage 11, for tiles 19, 21 and 23, with
					// follow-ups 20, 22 and 24.
					if (this.sprite.hasAnimFlag(4) && (this.sprite.tileIndex == 19 || this.sprite.tileIndex == 21 || this.sprite.tileIndex == 23) && targetSkill == -1) {
						Actor.spawnActor(GameState.player.getStat(16399), Camera.scrollX + 120 << 8, Camera.scrollY + 160 << 8, false).setAction(9);
						targetSkill = this.sprite.tileIndex;
					}
					if (skillTrigger && targetSkill == 19) {
						this.setAction(20);
						skillTrigger = false;
					} else if (skillTrigger && targetSkill == 21) {
						this.setAction(22);
						skillTrigger = false;
					} else if (skillTrigger && targetSkill == 23) {
						this.setAction(24);
						skillTrigger = false;
					}
					// Ending 20, 22, 24 or 28 returns to idle and clears pauseTimer at once.
					if (this.sprite.hasAnimFlag(4) && (this.sprite.tileIndex == 20 || this.sprite.tileIndex == 22 || this.sprite.tileIndex == 24 || this.sprite.tileIndex == 28)) {
						this.setAction(0, -1, true);
						this.pauseTimer = 0;
					}
					if (this.isSpriteReady()) {
						this.getBox(2, Actor.boxA);
						if (this.stats[37] == 2) {
							// Damage is GameState.player's stats[4] times 3/2 in integer math,
							// plus rectTable[3][0]: stats[4]=41 gives 61 plus the table value.
							int damage = GameState.player.stats[4] * 3 / 2 + MenuScreen.rectTable[3][0];
							ObjectSpawner.spawnObjects(Actor.boxA[0] << 8, Actor.boxA[1] << 8, this.getFrameIndex(), this.facing(), damage);
							break;
						}
						this.checkTrigger();
					}
					}
                                        break;
		case 14: {
					boolean animDone = this.sprite.hasAnimFlag(4);
					if (this.action == frames[14][0] && animDone) {
						this.setAction(0, -1, true);
					}
                                        break;
		}
		case 16:
					if (this.sprite.hasAnimFlag(4)) {
						this.setAction(0, -1, true);
					}
					if (!this.isSpriteReady()) {
                                                break;
					}
					this.getBox(2, Actor.boxA);
					this.checkTrigger();
                                        break;
                       case 17:
                                if (this.sprite.hasAnimFlag(4)) {
                                    this.setAction(0, -1, true);
                                }
                break;
                default:
                    break;
        }
        // ---- 特定游戏状态下直接返回 ----
        if (GameState.sceneId == 2 || GameState.sceneId == 23) {
            return false;
        }
        // ---- 根据动画帧数据水平位移 ----
        if (this.isSpriteReady()) {
            // Root motion: the frame's step times facing() becomes hitStats[2], and tag 7 reverses
            // it. A step of 3 while facing -1 gives -3, moving posX by -768, three pixels left.
            this.currentFrameTag = this.sprite.frameTag(this.sprite.tileIndex, this.sprite.frameIndex);
            this.hitStats[2] = this.sprite.getAnimStep(this.sprite.tileIndex, this.sprite.frameIndex) * this.facing();
            int direction = this.currentFrameTag == 7 ? -1 : 1;
            this.posX += (this.hitStats[2] << 8) * direction;
        }

        // Collision runs after root motion, so the animated step is part of this frame's collision
        // pass; clampToRange keeps the player inside the camera view while Camera.clamped is set.
        this.moveAndCollide();
        if (Camera.clamped) {
            this.clampToRange(Camera.viewRect);
        }

        }
        // For codes 1 to 99 in AnimationInfo.all[15], holding at least 10 of stack item 1 sets the
        // code to 99, and dropping below 10 from 99 sets it to 98; other codes are left unchanged.
        if(AnimationInfo.all[15].code > 0 && AnimationInfo.all[15].code < 100) {
            short stackCount = 0;
            Gear stack;
            if((stack = Inventory.stackOf(1)) != null) {
                stackCount = (short) stack.quantity;
            }

            if(stackCount >= 10 && AnimationInfo.all[15].code < 99) {
                AnimationInfo.all[15].code = 99;
            }
            else if(stackCount < 10 && AnimationInfo.all[15].code == 99) {
                AnimationInfo.all[15].code = 98;
            }
        }

        return true;
    }

	/**
	 * Draws messages and effects at the sprite's bottom in screen coordinates, then the alert,
	 * then the sprite at its pixel position using the snapshot from applyForm; nothing is drawn
	 * until a sprite exists.
	 */
	public final void render(Graphics g) {
		if (this.sprite == null) {
			return;
		}
		if (this.messages.size() > 0 || this.effects.size() > 0) {
			this.drawMessages(g, (this.posX >> 8) - Camera.scrollX, this.getBottom() - Camera.scrollY);
		}
		this.drawAlert(g);
		this.sprite.setPosition(this.posX >> 8, this.posY >> 8);
		this.sprite.paintScreenWithFrames(g, this.hitboxData);
	}

    /**
     * Static overlay drawn while levelUpPending is set. It builds the shared sprite lazily, paints
     * it at screen point 120,160 from the scroll origin, advances it one step per call, and when
     * the animation ends drops the sprite and clears the flag.
     */
    public static void drawLevelUp(Graphics g) {
		if (Actor.levelUpPending) {
			if (Actor.sharedSprite == null || Actor.sharedSprite.map == null) {
				Actor.sharedSprite = new Sprite(GameData.itemList[
                                        GameData.tileCount]
                                                , 0, 0, 6);
			}
                        Actor.sharedSprite.setPosition(Camera.scrollX + 120, Camera.scrollY + 160);
			Actor.sharedSprite.setDirection(1);
			Actor.sharedSprite.paintScreenWithFrames(g, null);
			Actor.sharedSprite.advance();
			if (Actor.sharedSprite.hasAnimFlag(4)) {
				Actor.sharedSprite.reset();
				Actor.sharedSprite = null;
				Actor.levelUpPending = false;
			}
		}
	}

	/**
	 * Adds to GameState.player rather than to any given instance and always returns true; a
	 * negative num lowers coins.
	 */
	public static boolean addChips(int num) {
		GameState.player.coins += num;
		return true;
	}

	/**
	 * Each call stores the gear under a new key made from nextItemId modulo 32767, so identical
	 * pieces get separate entries. The quantity is incremented on the stored object, and the
	 * message only goes to the console.
	 */
	public final boolean addEquipment(Gear gear) {
		gear.quantity++;
		this.equipment.put(String.valueOf(nextItemId++ % 32767), gear);
		StringBuffer message;
		(message = new StringBuffer()).append("增加装备： ").append(gear.describe(0));
		System.out.println(message.toString());
		return true;
	}

	public final int countOwned(int index) {
		int count = 0;
		int kind = 0;
		if (index >= GameDataLoader.bankNames.length) {
			kind = 1;
			index -= GameDataLoader.bankNames.length;
		}
		// Stack keys are kind shifted left 12 bits OR index, matching addStackItem. With 20 bank
		// names, index 23 becomes kind 1, index 3, key "4099".
		short code = (short) (kind << 12 | index);
		if (kind == 0) {
			Gear template;
			if ((template = Gear.create(0, index, 1)) == null) {
				count = 0;
			} else {
				// Equipment is counted by display name, because its keys are serial numbers; a
				// template that cannot be created counts as 0.
				String name = template.describe(0);
				Enumeration keys = this.equipment.keys();

				while (keys.hasMoreElements()) {
					Gear owned;
					if ((owned = (Gear) this.equipment.get(keys.nextElement())).describe(0).equals(name)) {
						++count;
					}
				}
			}

			return count;
		}
		Gear stack;
		if ((stack = (Gear) this.items.get((new StringBuffer()).append(code).append("").toString())) == null) {
			return 0;
		}
		return stack.quantity;
	}

    
	/**
	 * Merges by itemId into the first matching entry, adding one and capping at 999. A new item is
	 * stored under 4096 plus its itemId after its own quantity is incremented. Returns true in
	 * every case.
	 */
	public final boolean addStackItem(Gear item) {
		String key;
		Gear existing;
		for (Enumeration ks = items.keys(); ks.hasMoreElements();) {
			key = (String) ks.nextElement();
			existing = (Gear) items.get(key);
			if (existing.itemId == item.itemId) {
				existing.quantity += 1;
				if (existing.quantity > 999) {
					existing.quantity = 999;
				}
				return true;
			}
		}
		item.quantity++;
		items.put(String.valueOf(1 << 12 | item.itemId), item);
		System.out.println("增加物品： " + item.describe(0));

		return true;
	}

    
	/**
	 * Looks the key up as given, so callers pass the 4096-based code. Returns false only when the
	 * item is absent, and removes the entry once the count reaches 0 or less; 3 minus 5, for
	 * example, removes it.
	 */
	public final boolean removeItems(int itemCode, int amount) {
		Gear item;
		if ((item = (Gear) this.items.get(String.valueOf(itemCode))) == null) {
			return false;
		} else {
			int newCount;
			if ((newCount = item.quantity - amount) > 0) {
				item.quantity = newCount;
			} else {
				item.quantity = newCount;
				this.items.remove(String.valueOf(itemCode));
			}
			return true;
		}
	}

	/**
	 * In scene 4, rectangles along the bottom strip map to key codes, and the first three return
	 * at once. After the other four, the tap is still tested against the player. Other scenes,
	 * except 18, send key 5.
	 */
	public final void handleTouch(int x, int y) {
		int centerX = 0;
		int centerY = 0;

		if (GameState.sceneId == 4) {
			if (GameUtil.pointInRect(x, y, new short[] { 0, 300, 25, 320 })) {
				this.keyHandler.keyPressed(6);
				return;
			}

			if (GameUtil.pointInRect(x, y, new short[] { 210, 300, 240, 320 })) {
				this.keyHandler.keyPressed(7);
				return;
			}

			if (GameUtil.pointInRect(x, y, new short[] { 160, 298, 185, 320 })) {
				this.keyHandler.keyPressed(48);
				return;
			}

			if (GameUtil.pointInRect(x, y, new short[] { 111, 298, 133, 320 })) {
				this.keyHandler.keyPressed(55);
			} else if (GameUtil.pointInRect(x, y, new short[] { 134, 298, 159, 320 })) {
				this.keyHandler.keyPressed(57);
			} else if (GameUtil.pointInRect(x, y, new short[] { 80, 298, 110, 320 })) {
				this.keyHandler.keyPressed(35);
			} else if (GameUtil.pointInRect(x, y, new short[] { 53, 298, 79, 320 })) {
				this.keyHandler.keyPressed(42);
			}

			// Converts the tap to world pixels so it can be compared with the player's type-1 box.
			x += Camera.scrollX;
			y += Camera.scrollY;
			this.getBox(1, Actor.boxA);
			centerX = (Actor.boxA[0] + Actor.boxA[2]) / 2;
			centerY = (Actor.boxA[1] + Actor.boxA[3]) / 2;
			// Inside the box sends 5, and level with the box sends 4 or 3 depending on the side of
			// the centre. Above or below, within 10 pixels sideways, sends 50 or 56; the upper
			// diagonals send 51 or 49. Taps at x of 20 or less enter the else-if but match none of
			// its tests.
			if (GameUtil.rectContains(Actor.boxA, x, y)) {
				this.keyHandler.keyPressed(5);
			} else if (y <= Actor.boxA[1] || y >= Actor.boxA[3] || x <= 20) {
				if (x > Actor.boxA[0] - 10 && x < Actor.boxA[2] + 10 && x > 20) {
					this.keyHandler.keyPressed(y < centerY ? 50 : 56);
					return;
				}

				if (x > centerX && x > 20 && y < centerY) {
					this.keyHandler.keyPressed(51);
					return;
				}

				if (x < centerX && x > 20 && y < centerY) {
					this.keyHandler.keyPressed(49);
				}
			} else {
				this.keyHandler.keyPressed(x > centerX ? 4 : 3);
			}
		} else if (GameState.sceneId != 18) {
			this.keyHandler.keyPressed(5);
		}
	}

	/**
	 * Takes the older slot, sets it to the current action, frame, pixel position and direction,
	 * and stores it as the newer slot. The previous newer sprite becomes the older one, so the two
	 * lag one and two calls behind.
	 */
	public final void updateAfterimage() {
		this.ghostSprite = ghostSprites[0];
		ghostSprites[0] = ghostSprites[1];
		this.ghostSprite.setFrame(this.action);
		this.ghostSprite.frameIndex = this.sprite.frameIndex;
		this.ghostSprite.setPosition(this.posX >> 8, this.posY >> 8);
		this.ghostSprite.setDirection(this.sprite.getDirection());
		ghostSprites[1] = this.ghostSprite;
	}

	static {
		// Every weight starts at 16384; ghostSprites gets its two empty slots here, and reset
		// fills them before updateAfterimage can use them.
		defaultWeights = new int[][] { { 16384, 16384, 16384 }, { 16384, 16384, 16384 }, { 16384, 16384, 16384 } };
		ghostSprites = new Sprite[2];
	}
}

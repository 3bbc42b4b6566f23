package unnamed;

import game.GameMIDlet;
import game.GameState;
import game.GameUtil;
import game.Gear;
import game.Inventory;
import game.Item;
import game.MenuScreen;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * 主玩家角色类，继承 Actor 基类。
 * 管理玩家的属性、物品/装备背包、状态机、渲染及输入响应。
 */
public final class Player2 extends Actor implements ActionTable {
	private GameState keyHandler; // 接收模拟按键的对象
	public int coins; // 货币/金币

	public static Actor companion = null; // 同伴实体
	public static boolean companionSpawned = false; // 是否启用同伴
	public static int menuScene = 6;
	public static int battleScene = -2;
	private static boolean skillChargeA = false; // 连击第一段已预输入
	private static boolean skillChargeB = false; // 连击第二段已预输入
	private static int comboCount = 0; // 连击输入计数（帧）
	private static int comboLimit = 10; // 连击输入窗口（帧）
	public static int pendingAction2 = 0; // 待显示的提示编号
	public static int lastAction = 0; // 上一次显示的提示编号
	public static int barWidth = 80;
	public static int barHeight = 60;
	public static int timer = 0;
	public static int[] skillCooldowns = new int[3]; // 技能冷却时间数组（3个技能）
	public static boolean autoUseItems = false; // 低于 1/5 时是否自动使用药品
	public static boolean shownPending = false;
	public static int spawnCount = 0;
	public static int levelCounter = 0;
	private static boolean chargeReady = false; // 斜向起跳标志
	public static int holdFrames = 0; // 按住动作持续帧数
	public static boolean isHolding = false; // 是否正在按住（长按检测）
	public static int comboTimer = 0;
	private static int targetSkill = -1; // 已生成技能特效的动作编号（-1 表示无）
	public static boolean skillTrigger = false; // 技能特效触发标志

	private static boolean jumpLock;
	public int baseY;

	private static byte rangeFactor = (byte) 7;

	private static int[][] defaultWeights;

	public static boolean hitThisFrame;

	private Sprite cachedSprite;

	//存放装备
	private Hashtable equipment = new Hashtable();

	//存放物品
	private Hashtable items = new Hashtable();
	private static int nextItemId; // 装备序号计数器
	private Item[] quickSlots = new Item[2]; // 快捷栏（2个槽位）

	private short[] hitboxData; // 精灵绘制用数据
	private static Sprite[] ghostSprites; // 残影精灵对象
	private Sprite ghostSprite; // 当前残影精灵
	public int lastState;

	
	/**
	 * 把装备属性加到角色属性上
	 */
	public final void a() {
		this.stats[1] += Inventory.bonusStats[1];
		this.stats[3] += Inventory.bonusStats[3];
		this.stats[4] += Inventory.bonusStats[4];
		this.stats[5] += Inventory.bonusStats[5];
		this.stats[6] += Inventory.bonusStats[6];
                if(this.stats[6] >= 100) this.stats[6] = 100;
		this.stats[7] += Inventory.bonusStats[7];
		this.stats[8] += Inventory.bonusStats[8];
		this.D();
	}

	/**
	 * 撤回装备属性对角色属性的修改
	 */
	public final void b() {
		this.stats[1] -= Inventory.bonusStats[1];
		this.stats[3] -= Inventory.bonusStats[3];
		this.stats[4] -= Inventory.bonusStats[4];
		this.stats[5] -= Inventory.bonusStats[5];
		this.stats[6] -= Inventory.bonusStats[6];
                if(this.stats[6] <= 0) this.stats[6] = 0;
		this.stats[7] -= Inventory.bonusStats[7];
		this.stats[8] -= Inventory.bonusStats[8];
		this.D();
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
	public final void c() {
		super.c();
		if (GameState.G != menuScene && GameState.G != battleScene) {
			this.au |= 16777217;
		}
		this.v();
		if (GameState.G != menuScene && GameState.G != battleScene) {
			this.a(0, -1, true);
		} else {
			this.a(11, -1, true);
		}
		ghostSprites[0] = new Sprite(GameTables.itemList[this.L], this.B >> 8, this.C >> 8);
		ghostSprites[1] = new Sprite(GameTables.itemList[this.L], this.B >> 8, this.C >> 8);
	
		Actor.aF = null;
		this.cachedSprite = null;
	}

	/**
	 * 重置玩家所有数据：装备、物品、属性、快捷栏等
	 */
	public final void d() {
            this.equipment.clear();
            this.items.clear();
            this.quickSlots = new Item[2];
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
		this.o(1);
		Actor.aG = false;
		this.aH.removeAllElements();
		this.aI.removeAllElements();
		this.stats[37] = 0;
		this.L = 0;
		Item slotItem = Item.create((short) 2, RoleTable.i[0][3]);
		this.quickSlots[0] = slotItem;
		slotItem = Item.create((short) 2, RoleTable.i[0][5]);
		this.quickSlots[1] = slotItem;
	}

	/**
	 * 根据职业ID设置玩家角色精灵
	 * @param role 职业ID（0~2）
	 * @param skipAnim 未使用
	 */
	public final void a(int role, boolean skipAnim) {
		if (role == 0) {
			this.L = 0;
		} else if (role == 1) {
			this.L = 1;
		} else if (role == 2) {
			this.L = 2;
		}
		this.a_ = new Sprite(GameTables.itemList[this.L], this.B >> 8, this.C >> 8);
		this.hitboxData = this.a_.a.b();
		this.a(0, -1, true);
	}

	
	/**
	 * 从另一个 Player2 实例复制装备、物品、快捷栏、属性和金币
	 */
	public final void a(Player2 other) {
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
	public final boolean a(int state) {
		super.a(state);
		if ((state != 1 && state != 0 && state != 2) || this.aE != null) {
			this.au &= -2;
		} else {
			this.au |= 1;
		}

		this.at = 1536 | 8 | 4;
		return true;
	}

	/**
	 * 设置玩家状态（菜单/战斗场景中固定为 11），可选同时设置对应动作
	 * action = 状态索引
	 * subAction = 子动作索引（未使用）
	 * applyFrame = 是否立即切换动作
	 */
	public final boolean a(int action, int subAction, boolean applyFrame) {
		 if (GameState.G == menuScene || GameState.G == battleScene) {
			action = 11;
		}
		this.a(action);
		this.O = false;
		if (applyFrame) {
			switch (action) {
                            case 0:
				this.l(frames[0][0]);
                            break;
			case 2:
                            this.l(frames[2][0]);
                        break;
			case 5:
				this.l(frames[5][0]);
				break;
			case 6:
				this.l(frames[6][0]);
				break;
			case 9:
				this.l(frames[9][2]);
				break;
                               
                        case 10:
                            if(C - baseY > 16*rangeFactor << 8) {              
                                this.l(frames[10][0]);  
                            }else{            
                                this.l(frames[10][0]);
                            }
				break;  
                        case 11:
                            this.l(33);
                        break;
                        case 12:
                            this.l(frames[12][0]);
                        break;
                        case 13:
                            this.l(frames[13][0]);
                        break;
                        case 14:
                            this.l(frames[14][0]);
                        break;
			}
		}
		return true;
	}

	
	/**
	 * 根据角色朝向返回水平按键掩码
	 */
	private int keyMaskFor(boolean flip) {
		if (flip ^ this.e(-2147483647)) {
			return 8;
		}
		return 4;
	}

	/**
	 * 根据角色朝向返回斜向按键掩码
	 */
	private int keyMaskAlt(boolean flip) {
		if (flip != this.e(-2147483647)) {
			return 64;
		}
		return 32;
	}

	
	/**
	 * 受击处理：父类处理成功后设置 N 为 12
	 */
	public final boolean b(int value) {
		if (!super.b(value)) {
			return false;
		}
		this.N = 12;
		return true;
	}

	private static void endAction(int i) {
		switch (i) {
                    case 8:
                        Sound.a(1, 100);
			break;
		case 9:
			Sound.a(!Sound.h);
			break;
		case 12:
			Sound.e = !Sound.e;
			break;
		case 13:
			Sound.g = !Sound.g;
			break;
		case 14:
			Sound.f = !Sound.f;
			break;
		case 15:
			Sound.c();
                        break;
		}
	}

	
	/**
	 * 检测前方方向键，转入状态 2
	 */
	private boolean tryAttack() {
		if (!KeyInput.b(this.keyMaskFor(true)) && !KeyInput.c(this.keyMaskFor(true))) {
			return false;
		}
		this.a(2, -1, true);
		return true;
	}

	/**
	 * 检测后方方向键，调用 w()
	 */
	private boolean tryDodge() {
		if (!KeyInput.b(this.keyMaskFor(false)) && !KeyInput.c(this.keyMaskFor(false))) {
			return false;
		}
		this.w();
		return true;
	}

	/**
	 * 检测上方向键及斜向键，转入状态 6
	 */
	private boolean tryDefend() {
		// 上方向键
		if (KeyInput.c(1) || KeyInput.b(1)) {
			this.a(6, -1, true);
			return true;
		}
		// 朝向一侧的斜向键
		if (KeyInput.c(this.keyMaskAlt(true)) || KeyInput.b(this.keyMaskAlt(true))) {
			this.a(6, -1, true);
			chargeReady = true;
			return true;
		}
		if (KeyInput.c(this.keyMaskAlt(false)) || KeyInput.b(this.keyMaskAlt(false))) {
			this.w();
			chargeReady = true;
			this.a(6, -1, true);
			return true;
		}
		return false;
	}

	/**
	 * 未着地时转入下落；站在图块 17 上按下方向键时穿过平台下落
	 */
	private boolean tryInteract() {
		// 未着地
		if (!this.az) {
			this.O = true;
			this.a(6);
			this.l(frames[6][2]);
			return true;
		}
		// 脚下图块为 17 且按下方向键
		int tileX = (this.B >> 8) / 16;
		int tileY = ((this.C >> 8) + 1) / 16;
		if (MapData.a.a(tileX, tileY) == 17 && KeyInput.c(2)) {
			this.ac = false;
			this.C += 4096;
			this.O = true;
			this.a(6);
			this.l(frames[6][2]);
			return true;
		}
		return false;
	}

	/**
	 * 处理技能输入：检测技能键1/2/3，扣除勇气值，触发技能动作
	 */
	private boolean trySkill() {
		// 技能1 (256)
		if (KeyInput.b(256) || KeyInput.c(256)) {
			if (skillCooldowns[0] <= 0) {
				if (this.stats[2] < 25) {
					this.a(0, "勇气值不足", (byte) 0);
					return false;
				}
                                a(13);
				this.stats[2] -= 25;
				this.d(23, 8);
				skillCooldowns[0] = 400;
				targetSkill = -1;
				Enemy.a = true;
				return true;
			}
			this.a(0, "技能未冷却", (byte) 0);
			return false;
		}
		// 技能2 (16)
		if (KeyInput.b(16)) {
			if (skillCooldowns[1] <= 0) {
				if (this.stats[2] < 25) {
					this.a(0, "勇气值不足", (byte) 0);
					return false;
				}
				this.stats[2] -= 25;
				skillCooldowns[1] = 400;
                                a(13);
				this.d(19, 8);
				targetSkill = -1;
				Enemy.a = true;
				return true;
			}
			this.a(0, "技能未冷却", (byte) 0);
			return false;
		}
		// 技能3 (512)
		if (KeyInput.b(512) || KeyInput.c(512)) {
			if (skillCooldowns[2] <= 0) {
				if (this.stats[2] < 25) {
					this.a(0, "勇气值不足", (byte) 0);
					return false;
				}
				this.stats[2] -= 25;
				skillCooldowns[2] = 400;
                                a(13);
				this.d(21, 8);
				targetSkill = -1;
				Enemy.a = true;
				return true;
			}
			this.a(0, "技能未冷却", (byte) 0);
			return false;
		}
		isHolding = false;
		holdFrames = 0;
		return false;
	}

	/**
	 * 检测 16384 键转入状态 3
	 */
	private boolean tryRoll() {
		if (KeyInput.c(16384)) {
			this.a(3);
			this.l(16);
			return true;
		}
		return false;
	}

	/**
	 * 判断 stats[37] 是否为 0、1 或 2
	 */
	private boolean canAct() {
		return this.stats[37] == 0 || this.stats[37] == 1 || this.stats[37] == 2;
	}

	/**
	 * 着地时结束跳跃：下落速度大于 11776 转入状态 10，否则待机
	 */
	private boolean tryFinish() {
		if (!this.az) {
			return false;
		}
		//跳跃完成，回地面状态
		jumpLock = false;
		this.O = false;
		if (this.G > 11776) {
			this.a(10, -1, true);
		} else {
			this.a(0, -1, true);
		}
		return true;
	}

	/**
	 * 遍历场景中带 32 标志的角色并处理碰撞
	 */
	public final void e() {
		int index;
		for (index = GameState.I; index != -1; index = GameState.H[index]) {
			Actor other;
			if ((other = GameState.M[index]).j(32)) {
				if (this.av != 0) {
					this.F += this.av;
				}
				if (other != this && this.a(other)) {
					this.A();
					if (this.av != 0) {
						this.F -= this.av;
					}
				}
			}
		}

	}

	/**
	 * 碰撞响应：按物体类型检测接触并记录接触对象
	 */
	public final boolean a(Actor other) {
            switch (GameTables.entryValues[other.z]) {
            case 107:
            case 602:
            case 400:
                if (this.aE == other && this.aE != null) {
                    this.aE.b(1, Actor.P);
                    this.b(1, Actor.Q);
                    if (this.aE == other && !GameUtil.a(Actor.P, Actor.Q)) {
                        this.aD = 0;
                        this.aE = null;
                        return false;
                    }
                } else {
                    int contact = this.a(other, 15);
                    if ((contact & 12) != 0) {
                        this.aD = contact;
                        this.aE = other;
                        return true;
                    }
                }
                break;

            case 213:
            case 214:
                if (this.aE == other && this.aE != null) {
                    this.aE.b(1, Actor.P);
                    this.b(1, Actor.Q);
                    if (this.aE == other && !GameUtil.a(Actor.P, Actor.Q)) {
                        this.aD = 0;
                        this.aE = null;
                        return false;
                    }
                } else {
                    int contact = this.a(other, 2);
                    if ((contact & 2) != 0) {
                        this.aD = contact;
                        this.aE = other;
                        return true;
                    }
                }
                break;
            }
                    return true;
	}

	// ======================== 主循环 ========================
	/**
	 * 每帧更新：升级、同伴生成、自动用药、按当前状态处理输入与动作
	 */
	public final boolean f() {
            
                hitThisFrame = false;
		MapData.d_2 = true;
		if (super.f()) {
		if (this.aw && this.K != 4) {
			this.a(4, -1, true);
			this.l(26);
		}
		// ---- 升级 ----
		if (Actor.H()) {
			this.o(this.stats[19] + 1);
			this.stats[35] = 0;
			this.stats[0] = this.stats[1];
			this.stats[2] = this.stats[3];
		}
		if (this.e(1074790400)) {
			if (this.stats[0] <= 0) {
				this.a(4);
				this.l(ActionTable.frames[4][0]);
			} else if (this.K == 6) {
				this.l(ActionTable.frames[6][9]);
			} else if (this.K == 9) {
				this.l(ActionTable.frames[9][4]);
			} else if (GameState.G != menuScene && GameState.G != battleScene) {
				this.a(5);
				if (GameUtil.randomRange(1, 100) <= 10) {
					this.l(1);
				} else {
					this.l(0);
				}
				if (GameState.G == 12 || GameState.G == 17 || GameState.G == 19 || GameState.G == 23) {
					this.l(1);
				}
			} else {
				this.a(11);
				this.l(32);
			}
			this.i(1074790400);
		}
		// ---- 同伴系统 ----
		if (companionSpawned && companion == null) {
			companion = Actor.c(GameState.a_2.k(16403), true);
			int spawnX = GameState.a_2.B - GameState.a_2.j() * 3840;
			companion = Actor.a(GameState.a_2.k(16403), spawnX, GameState.a_2.C - 12288, false);
			companion.l(0);
		}
		// ---- 按动画帧数据执行声音操作 ----
		if (this.z()) {
			int frameSound = this.a_.h(this.a_.b, this.a_.d);
			endAction(frameSound);
		}
		// 自动使用
		if (autoUseItems) {
			// 血量小于1/5时自动使用
			if (this.stats[0] < this.stats[1] / 5) {
				for (int i = 0; i < Inventory.stackItems.size(); i++) {
					Gear potion;
					if ((potion = (Gear) Inventory.stackItems.elementAt(i)).b >= 0 && potion.b <= 3) {
						Inventory.useItem(i);
						StringBuffer message;
						(message = new StringBuffer()).append("使用了").append(potion.a(0));
						this.a(0, message.toString(), (byte) 0);
						break;
					}
				}
			}
			// 勇气值小于1/5时自动使用
			if (this.stats[2] < this.stats[3] / 5) {
				for (int i = 0; i < Inventory.stackItems.size(); ++i) {
					Gear potion;
					if ((potion = (Gear) Inventory.stackItems.elementAt(i)).b >= 3 && potion.b <= 6) {
						Inventory.useItem(i);
						StringBuffer message;
						(message = new StringBuffer()).append("使用了").append(potion.a(0));
						this.a(0, message.toString(), (byte) 0);
						break;
					}
				}
			}
		}
		
		// ---- 按键使用药水 ----
		if (KeyInput.c(2048)) {
			if (this.stats[2] >= this.stats[3]) {
				this.a(0, "勇气值已满", (byte) 0);
			} else {
				for (int i = 0; i < Inventory.stackItems.size(); ++i) {
					Gear potion;
					if ((potion = (Gear) Inventory.stackItems.elementAt(i)).b >= 3 && potion.b <= 6) {
						Inventory.useItem(i);
						StringBuffer message;
						(message = new StringBuffer()).append("使用了").append(potion.a(0));
						this.a(0, message.toString(), (byte) 0);
						break;
					}
				}
			}
		}
		if (KeyInput.c(1024)) {
			if (this.stats[0] >= this.stats[1]) {
				this.a(0, "血量已满", (byte) 0);
			} else {
				for (int i = 0; i < Inventory.stackItems.size(); ++i) {
					Gear potion;
					if ((potion = (Gear) Inventory.stackItems.elementAt(i)).b >= 0 && potion.b <= 3) {
						Inventory.useItem(i);
						StringBuffer message;
						(message = new StringBuffer()).append("使用了").append(potion.a(0));
						this.a(0, message.toString(), (byte) 0);
						break;
					}
				}
			}
		}

		if (pendingAction2 != lastAction) {
			lastAction = pendingAction2;
			this.a(pendingAction2, null, (byte) 2);
		}

		// ---- 按当前状态分发输入处理 ----
		switch (this.K) {
                case 0: {
			int idleFrame = ActionTable.frames[0][0];
			if (!this.tryInteract() && !this.trySkill() && !this.tryRoll() && this.M == idleFrame && !this.tryDodge()) {
				this.tryDefend();
				this.tryAttack();
			}
 		break;
		}
		case 2: {
                                        ++this.S;
					int startFrame = ActionTable.frames[2][0];
					int stopFrame = ActionTable.frames[2][1];
					if (!this.tryInteract() && !this.trySkill() && !this.tryRoll()) {
						if (this.M == startFrame) {
							if (!KeyInput.b(this.keyMaskFor(true))) {
								if (this.S > 8) {
									this.S = 0;
									this.l(stopFrame);
									break;
								}
								this.a(0, -1, true);
								break;
							}
							this.tryDefend();
							break;
						}
						if (this.M == stopFrame) {
							if (!this.tryDodge()) {
								if (this.a_.d(4)) {
									this.a(0, -1, true);
								}
								break;
							}
							this.l(startFrame);
						}
					}
                                        break;
		}
		case 3:
				if (!this.tryInteract()) {
					// 与 tryDefend、tryAttack、trySkill 类似，但多数按键需当前动画播完才响应
					boolean jumped;
					if (!KeyInput.c(1) && !KeyInput.b(1) || !this.a_.d(4)) {
						if (!KeyInput.c(this.keyMaskAlt(true)) && (!KeyInput.b(this.keyMaskAlt(true)) || !this.a_.d(4))) {
							if (!KeyInput.c(this.keyMaskAlt(false)) && !KeyInput.b(this.keyMaskAlt(false)) || !this.a_.d(4)) {
								jumped = false;
							} else {
								this.w();
								chargeReady = true;
								this.a(6, -1, true);
								jumped = true;
							}
						} else {
							this.a(6, -1, true);
							chargeReady = true;
							jumped = true;
						}
					} else {
						this.a(6, -1, true);
						jumped = true;
					}
					if (!jumped) {
						boolean moved;
						if (!KeyInput.b(this.keyMaskFor(true)) && !KeyInput.c(this.keyMaskFor(true)) || !this.a_.d(4)) {
							moved = false;
						} else {
							this.a(2, -1, true);
							moved = true;
						}
						if (!moved) {
							boolean casted;
							if (!KeyInput.b(256) && !KeyInput.c(256) || !this.a_.d(4)) {
								if (KeyInput.b(16) && this.a_.d(4)) {
									if (skillCooldowns[1] > 0) {
										this.a(0, "技能未冷却", (byte) 0);
										casted = false;
									} else if (this.stats[2] >= 25) {
										this.stats[2] -= 25;
										skillCooldowns[1] = 400;
										this.a(13);
										this.d(19, 8);
										targetSkill = -1;
										Enemy.a = true;
										casted = true;
									} else {
										this.a(0, "勇气值不足", (byte) 0);
										casted = false;
									}
								} else if (!KeyInput.b(512) && !KeyInput.c(512) || !this.a_.d(4)) {
									isHolding = false;
									holdFrames = 0;
									casted = false;
								} else if (skillCooldowns[2] > 0) {
									this.a(0, "技能未冷却", (byte) 0);
									casted = false;
								} else if (this.stats[2] >= 25) {
									this.stats[2] -= 25;
									skillCooldowns[2] = 400;
									this.a(13);
									this.d(21, 8);
									targetSkill = -1;
									Enemy.a = true;
									casted = true;
								} else {
									this.a(0, "勇气值不足", (byte) 0);
									casted = false;
								}
							} else if (skillCooldowns[0] > 0) {
								this.a(0, "技能未冷却", (byte) 0);
								casted = false;
							} else if (this.stats[2] >= 25) {
								this.a(13);
								this.stats[2] -= 25;
								this.d(23, 8);
								skillCooldowns[0] = 400;
								targetSkill = -1;
								Enemy.a = true;
								casted = true;
							} else {
								this.a(0, "勇气值不足", (byte) 0);
								casted = false;
							}
							if (!casted) {
                                // 连击计数
                                ++comboCount;
                                if (KeyInput.c(16384) && comboCount <= comboLimit && this.a_.b == 16) {
                                        skillChargeA = true;
                                }
                                if (KeyInput.c(16384) && comboCount <= comboLimit && this.a_.b == 17) {
                                        skillChargeB = true;
                                }
                                if ((this.a_.d(4) && this.a_.b == 16 && skillChargeA)) {
                                        comboCount = 0;
                                        skillChargeA = false;
                                        this.a_.f(17);
                                } else if ((this.a_.d(4) && this.a_.b == 17 && skillChargeB)) {
                                        comboCount = 0;
                                        skillChargeB = false;
                                        this.a_.f(18);
                                } else if ((this.a_.d(4) && this.a_.b == 18 && KeyInput.b(128))) {
                                        comboCount = 0;
                                        this.a_.f(16);
                                } else if (this.a_.d(4)) {
                                        comboCount = 0;
                                        this.a(0, -1, true);
                                        this.i(1073807360);
                                }
                                this.I();
							}
						}
					}
				}
                        break;
		case 4:
                                if ((this.M == ActionTable.frames[4][0]) && this.a_.d(4)) {
                                        hitThisFrame = true;
                                }
                                break;
                        case 5:
					endAction(15);
					if (this.a_.d(4)) {
						if (this.a_.b == 1) {
							this.a(17);
							this.l(29);
                                                        break;
						}
						this.a(0, -1, true);
					}
                   break;
		case 6: {
					int takeoffFrame = ActionTable.frames[6][0];
					int riseFrame = ActionTable.frames[6][1];
					int fallFrame = ActionTable.frames[6][2];
					int sideRiseFrame = ActionTable.frames[6][3];
					int doubleJumpFrame = ActionTable.frames[6][6];
					int sideFallFrame = ActionTable.frames[6][4];
					int sideDoubleJumpFrame = ActionTable.frames[6][5];
					int landFrame = ActionTable.frames[6][9];
					boolean finished;
					if (this.O) {
						if (this.tryFinish()) {
							finished = true;
						} else {
							boolean rolled;
							if (this.M != 25 && KeyInput.c(16384)) {
								this.i(1077936128);
								this.l(25);
								rolled = true;
							} else {
								rolled = false;
							}
							if (!rolled) {
								// 空中二段跳（每次起跳仅一次）
								if (KeyInput.c(1) && this.canAct() && !jumpLock) {
									jumpLock = true;
									this.a(6, -1, false);
									this.l(ActionTable.frames[6][6]);
								} else if (!jumpLock && this.O) {
									if (KeyInput.c(this.keyMaskAlt(true)) && this.canAct()) {
										jumpLock = true;
										this.a(6, -1, false);
										this.l(ActionTable.frames[6][5]);
									} else if (KeyInput.c(this.keyMaskAlt(false)) && this.canAct()) {
										jumpLock = true;
										this.a(6, -1, false);
										this.l(ActionTable.frames[6][5]);
										this.w();
									}
								}
								int turnLockFrame = ActionTable.frames[3][3];
								if (KeyInput.c(this.keyMaskFor(false)) && this.M != turnLockFrame) {
									this.w();
								}
								if (KeyInput.c(this.keyMaskFor(true)) || KeyInput.b(this.keyMaskFor(true))) {
									this.F = this.j() << 11;
								}
								if (this.G > 0) {
									this.I = this.I == 768 ? 768 : this.I + 256;
								}
								if (this.G <= 0 && this.S < 4 * Timing.d()) {
									if (this.M == ActionTable.frames[6][1]) {
										if (KeyInput.b(1)) {
											this.G -= 256;
										} else {
											this.G += this.I >> 1;
										}
									} else if (this.M == ActionTable.frames[6][3]) {
										if (!KeyInput.b(this.keyMaskAlt(true)) && (!KeyInput.b(this.keyMaskFor(true)) || !KeyInput.b(1))) {
											this.G += this.I >> 1;
										} else {
											this.G -= 256;
										}
									}
								}
							}
							if (this.G <= 0 && this.ay) {
								this.G = 0;
							}
							finished = false;
						}
					} else {
						finished = false;
					}
					if (!finished) {
						if (this.M == takeoffFrame && this.a_.d(4)) {
							if (chargeReady) {
								chargeReady = false;
								this.l(ActionTable.frames[6][3]);
								break;
							}
							this.l(riseFrame);
							break;
						}
						if (this.M == riseFrame) {
							if (this.M != ActionTable.frames[6][0]) {
								this.O = true;
							}
							if (this.G >= 0) {
								this.i(1077936128);
								this.l(fallFrame);
							}
							break;
						}
						if (this.M != sideRiseFrame && this.M != doubleJumpFrame && this.M != sideDoubleJumpFrame) {
							if (this.M == 25) {
								this.G = 0;
								this.I = 0;
								this.F = 0;
								this.H = 0;
								this.I();
								if (this.a_.d(4)) {
									this.i(1077936128);
									this.l(fallFrame);
									this.l();
								}
								break;
							}
							if (this.M == landFrame) {
								this.t();
								if (this.a_.d(4)) {
									this.tryInteract();
								}
								this.tryFinish();
							}
							break;
						}
						if (this.M != ActionTable.frames[6][0]) {
							this.O = true;
						}
						if (this.G >= 0) {
							this.i(1077936128);
							this.a_.e(8);
							this.l(sideFallFrame);
						}
					}
                                        break;
		}
		case 9: {
				int idleFrame = ActionTable.frames[9][0];
				int exitFrame = ActionTable.frames[9][1];
				int enterFrame = ActionTable.frames[9][2];
				int hitFrame = ActionTable.frames[9][4];
				int attackFrame = ActionTable.frames[9][5];
				if (!this.tryInteract()) {
                                if (this.M == enterFrame) {
                                    if (this.a_.d(4)) {
                                        this.l(idleFrame);
                                    }
                                    break;
                                }
                                if (this.M == exitFrame) {
                                    if (this.a_.d(4)) {
                                       this.a(0, -1, true);
                                    }
                                    break;
                                }
				if (this.M == idleFrame) {
                                    if (KeyInput.c(1)) {
                                        this.l(ActionTable.frames[9][1]);
                                        KeyInput.a();
                                        break;
                                    }
                                    if (!KeyInput.c(16384) && !KeyInput.b(16384)) {
                                        break;
                                    }
                                    this.a(9);
                                    this.l(16);
                                    KeyInput.a();
                                    break;
				}
                                if (this.M == hitFrame) {
                                    if (this.a_.d(4)) {
                                        this.l(idleFrame);
                                    }
                                    break;
                                }
                                if (this.M == attackFrame) {
                                    if (this.a_.d(4)) {
                                        this.l(idleFrame);
                                    }
                                    if (this.z()) {
                                        this.b(2, Actor.P);
                                        if (this.stats[37] == 0) {
                                                ObjectSpawner.spawnObjects(Actor.P[0] << 8, Actor.P[1] << 8, this.y(), this.j(), this.stats[4] + MenuScreen.rectTable[0][0]);
                                        }
                                        break;
                                    }
                                    this.I();
                                }
				}
                        break;
		}
		case 10:
					if (this.a_.d(4)) {
						this.tryDodge();
						if (!this.tryAttack()) {
							this.a(0, -1, true);
						}
					}
                                        break;
		case 11: {
                                boolean leftKey = KeyInput.b(4);
                                boolean rightKey = KeyInput.b(8);
                                boolean upKey = KeyInput.b(1);
                                boolean downKey = KeyInput.b(2);

                                switch(this.a_.b) {
                                case 32:
                                        if(this.a_.d(4)) {
                                                this.l(33);
                                        }
                                        break;
                                case 33:
                                        if(KeyInput.c(this.keyMaskFor(false)) || KeyInput.b(this.keyMaskFor(false)) || KeyInput.c(this.keyMaskAlt(false)) || KeyInput.b(this.keyMaskAlt(false))) {
                                                this.w();
                                        }
                                        if(!leftKey && !rightKey && !upKey && !downKey) {
                                                if(!KeyInput.c(16384) && !KeyInput.b(16384)) {
                                                        if(!KeyInput.c(256) && !KeyInput.b(256)) {
                                                                if(!KeyInput.c(16) && !KeyInput.b(16)) {
                                                                        if(!KeyInput.c(512) && !KeyInput.b(512)) {
                                                                                break;
                                                                        }
                                                                        if(skillCooldowns[2] > 0) {
                                                                                this.a(0, "技能未冷却", (byte)0);
                                                                                break;
                                                                        }
                                                                        if(this.stats[2] < 25) {
                                                                                this.a(0, "勇气值不足", (byte)0);
                                                                                break;
                                                                        }
                                                                        this.stats[2] -= 25;
                                                                        this.d(40, 8);
                                                                        Enemy.a = true;
                                                                        targetSkill = -1;
                                                                        skillCooldowns[2] = 400;
                                                                        break;
                                                                }

                                                                if(skillCooldowns[1] > 0) {
                                                                        this.a(0, "技能未冷却", (byte)0);
                                                                        break;
                                                                }
                                                                if(this.stats[2] < 25) {
                                                                        this.a(0, "勇气值不足", (byte)0);
                                                                        break;
                                                                }
                                                                this.stats[2] -= 25;
                                                                this.d(45, 8);
                                                                Enemy.a = true;
                                                                targetSkill = -1;
                                                                skillCooldowns[1] = 400;
                                                                break;
                                                        }

                                                        if(skillCooldowns[0] > 0) {
                                                                this.a(0, "技能未冷却", (byte)0);
                                                                break;
                                                        }
                                                        if(this.stats[2] < 25) {
                                                                this.a(0, "勇气值不足", (byte)0);
                                                                break;
                                                        }
                                                        this.stats[2] -= 25;
                                                        this.d(38, 8);
                                                        Enemy.a = true;
                                                        targetSkill = -1;
                                                        skillCooldowns[0] = 400;
                                                        break;
                                                }

                                                this.l(35);
                                                break;
                                        }

                                        this.l(34);
                                        break;
                                case 34: {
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

                                                this.F = velX;
                                                this.G = velY;
                                                if(!KeyInput.b(this.keyMaskFor(true)) && !KeyInput.c(this.keyMaskFor(true))) {
                                                        this.F = 0;
                                                }

                                                if(!KeyInput.b(1) && !KeyInput.c(1) && !KeyInput.b(2) && !KeyInput.c(2)) {
                                                        this.G = 0;
                                                }

                                                if(this.B >> 8 > 240) {
                                                        this.B -= 1536;
                                                }
                                                else if(this.B >> 8 < 25) {
                                                        this.B += 1536;
                                                }

                                                if(this.C >> 8 > 280) {
                                                        this.C = 71680;
                                                }
                                                else if(this.C >> 8 < 40) {
                                                        this.C = 10240;
                                                }

                                                if(this.F == 0 && this.G == 0) {
                                                        this.l(33);
                                                }

                                                break;
                                }
                                case 35:
                                case 36:
                                case 37:
                                        if(this.a_.d(4) && (leftKey || rightKey || upKey || downKey)) {
                                                this.l(34);
                                                break;
                                        }

                                // 连击计数
                                        ++comboCount;
                                        if(KeyInput.c(16384) && comboCount <= comboLimit && this.a_.b == 35) {
                                                skillChargeA = true;
                                        }

                                        if(KeyInput.c(16384) && comboCount <= comboLimit && this.a_.b == 36) { 
                                                skillChargeB = true;
                                        }

                                        if(this.a_.d(4) && this.a_.b == 35 && skillChargeA) {
                                                comboCount = 0;
                                                skillChargeA = false;
                                                this.a_.f(36);
                                        }
                                        else if(this.a_.d(4) && this.a_.b == 36 && skillChargeB) {
                                                comboCount = 0;
                                                skillChargeB = false;
                                                this.a_.f(37);
                                        }
                                        else if(this.a_.d(4) && this.a_.b == 37 && KeyInput.b(128)) {
                                                comboCount = 0;
                                                this.a_.f(35);
                                        }
                                        else if(this.a_.d(4)) {
                                                comboCount = 0;
                                                this.a_.f(33);
                                        }

                                        this.I();
                                        break;
                                case 38:
                                case 39:
                                case 40:
                                case 41:
                                case 45:
                                case 46:
                                        if(this.a_.d(4) && (this.a_.b == 38 || this.a_.b == 40 || this.a_.b == 45) && targetSkill == -1) {
                                                Actor.a(GameState.a_2.k(16399), Camera.c + 120 << 8, Camera.d + 160 << 8, false).l(9);
                                                targetSkill = this.a_.b;
                                        }

                                        if(skillTrigger && targetSkill == 38) {
                                                this.a_.f(39);
                                                skillTrigger = false;
                                        }
                                        else if(skillTrigger && targetSkill == 40) {
                                                this.a_.f(41);
                                                skillTrigger = false;
                                        }
                                        else if(skillTrigger && targetSkill == 45) {
                                                this.a_.f(46);
                                                skillTrigger = false;
                                        }

                                        if(this.a_.d(4) && (this.a_.b == 39 || this.a_.b == 41 || this.a_.b == 46)) {
                                                this.a_.e(8);
                                                this.a_.f(33);
                                        }

                                        this.I();
                                        break;
                                default:
                                        break;
                        }
                        break;
		}
		case 12:
					this.N = 2;
					if (this.a_.d(4)) {
						this.a(0, -1, true);
					}
					break;
		case 13:
					this.N = 2;
					if (!this.tryInteract()) {
					if (this.a_.b == 27) {
						if (!KeyInput.b(16384)) {
							holdFrames = 0;
							isHolding = false;
							this.a(0, -1, true);
                                                        break;
						}
						++holdFrames;
						isHolding = true;
						if (holdFrames > 20) {
							this.l(28);
							holdFrames = 0;
							isHolding = false;
						}
					}
					if (this.a_.d(4) && (this.a_.b == 19 || this.a_.b == 21 || this.a_.b == 23) && targetSkill == -1) {
						Actor.a(GameState.a_2.k(16399), Camera.c + 120 << 8, Camera.d + 160 << 8, false).l(9);
						targetSkill = this.a_.b;
					}
					if (skillTrigger && targetSkill == 19) {
						this.l(20);
						skillTrigger = false;
					} else if (skillTrigger && targetSkill == 21) {
						this.l(22);
						skillTrigger = false;
					} else if (skillTrigger && targetSkill == 23) {
						this.l(24);
						skillTrigger = false;
					}
					if (this.a_.d(4) && (this.a_.b == 20 || this.a_.b == 22 || this.a_.b == 24 || this.a_.b == 28)) {
						this.a(0, -1, true);
						this.N = 0;
					}
					if (this.z()) {
						this.b(2, Actor.P);
						if (this.stats[37] == 2) {
							int damage = GameState.a_2.stats[4] * 3 / 2 + MenuScreen.rectTable[3][0];
							ObjectSpawner.spawnObjects(Actor.P[0] << 8, Actor.P[1] << 8, this.y(), this.j(), damage);
							break;
						}
						this.I();
					}
					}
                                        break;
		case 14: {
					boolean animDone = this.a_.d(4);
					if (this.M == frames[14][0] && animDone) {
						this.a(0, -1, true);
					}
                                        break;
		}
		case 16:
					if (this.a_.d(4)) {
						this.a(0, -1, true);
					}
					if (!this.z()) {
                                                break;
					}
					this.b(2, Actor.P);
					this.I();
                                        break;
                       case 17:
                                if (this.a_.d(4)) {
                                    this.a(0, -1, true);
                                }
                break;
                default:
                    break;
        }
        // ---- 特定游戏状态下直接返回 ----
        if (GameState.b_2 == 2 || GameState.b_2 == 23) {
            return false;
        }
        // ---- 根据动画帧数据水平位移 ----
        if (this.z()) {
            this.aC = this.a_.h(this.a_.b, this.a_.d);
            this.aB[2] = this.a_.g(this.a_.b, this.a_.d) * this.j();
            int direction = this.aC == 7 ? -1 : 1;
            this.B += (this.aB[2] << 8) * direction;
        }

        this.t();
        if (Camera.g) {
            this.a(Camera.e);
        }

        }
        if(Battle.k_2[15] > 0 && Battle.k_2[15] < 100) {
            short stackCount = 0;
            Item stack;
            if((stack = (Item)this.items.get("4097")) != null) {
                stackCount = stack.a();
            }

            if(stackCount >= 10 && Battle.k_2[15] < 99) {
                Battle.k_2[15] = 99;
            }
            else if(stackCount < 10 && Battle.k_2[15] == 99) {
                Battle.k_2[15] = 98;
            }
        }

        return true;
    }

	public final void a(Graphics g) {
		if (this.a_ == null) {
			return;
		}
		if (this.aH.size() > 0 || this.aI.size() > 0) {
			this.a(g, (this.B >> 8) - Camera.c, this.k() - Camera.d);
		}
		c(g);
		this.a_.a(this.B >> 8, this.C >> 8);
		this.a_.a(g, this.hitboxData);
	}

    public static void b(Graphics g) {
		if (Actor.aG) {
			if (Actor.aF == null || Actor.aF.a == null) {
				Actor.aF = new Sprite(GameTables.itemList[
                                        GameTables.j]
                                                , 0, 0, 6);
			}
                        Actor.aF.a(Camera.c + 120, Camera.d + 160);
			Actor.aF.g(1);
			Actor.aF.a(g, null);
			Actor.aF.e();
			if (Actor.aF.d(4)) {
				Actor.aF.a();
				Actor.aF = null;
				Actor.aG = false;
			}
		}
	}

	public static boolean c(int num) {
		GameState.a_2.coins += num;
		return true;
	}

	public final boolean a(Item gear) {
		gear.a[2]++;
		gear.a(nextItemId++ % 32767);
		this.equipment.put(String.valueOf(gear.c()), gear);
		StringBuffer message;
		(message = new StringBuffer()).append("增加装备： ").append(gear.b());
		System.out.println(message.toString());
		return true;
	}

	public final int d(int index) {
		int count = 0;
		int kind = 0;
		if (index >= RoleTable.c.length) {
			kind = 1;
			index -= RoleTable.c.length;
		}
		short code = (short) (kind << 12 | index);
		if (kind == 0) {
			Item template;
			if ((template = Item.create((short) 0, (short) index)) == null) {
				count = 0;
			} else {
				String name = template.b();
				Enumeration keys = this.equipment.keys();

				while (keys.hasMoreElements()) {
					Item owned;
					if ((owned = (Item) this.equipment.get(keys.nextElement())).b().equals(name)) {
						++count;
					}
				}
			}

			return count;
		}
		Item stack;
		if ((stack = (Item) this.items.get((new StringBuffer()).append(code).append("").toString())) == null) {
			return 0;
		}
		return stack.a[2];
	}

    
	public final boolean b(Item item) {
		String key;
		Item existing;
		for (Enumeration ks = items.keys(); ks.hasMoreElements();) {
			key = (String) ks.nextElement();
			existing = (Item) items.get(key);
			if (Item.isSame(existing, item)) {
				existing.a[2] += 1;
				if (existing.a[2] > 999) {
					existing.a[2] = 999;
				}
				return true;
			}
		}
		item.a[2]++;
		items.put(String.valueOf(item.c()), item);
		System.out.println("增加物品： " + item.b());

		return true;
	}

    
	public final boolean a(int itemCode, int amount) {
		Item item;
		if ((item = (Item) this.items.get(String.valueOf(itemCode))) == null) {
			return false;
		} else {
			int newCount;
			if ((newCount = item.a[2] - amount) > 0) {
				item.a[2] = (short) newCount;
			} else {
				item.a[2] = (short) newCount;
				this.items.remove(String.valueOf(itemCode));
			}
			return true;
		}
	}

	public final void b(int x, int y) {
		int centerX = 0;
		int centerY = 0;

		if (GameState.b_2 == 4) {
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

			x += Camera.c;
			y += Camera.d;
			this.b(1, Actor.P);
			centerX = (Actor.P[0] + Actor.P[2]) / 2;
			centerY = (Actor.P[1] + Actor.P[3]) / 2;
			if (GameUtil.rectContains(Actor.P, x, y)) {
				this.keyHandler.keyPressed(5);
			} else if (y <= Actor.P[1] || y >= Actor.P[3] || x <= 20) {
				if (x > Actor.P[0] - 10 && x < Actor.P[2] + 10 && x > 20) {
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
		} else if (GameState.b_2 != 18) {
			this.keyHandler.keyPressed(5);
		}
	}

	public final void g() {
		this.ghostSprite = ghostSprites[0];
		ghostSprites[0] = ghostSprites[1];
		this.ghostSprite.f(this.M);
		this.ghostSprite.d = this.a_.d;
		this.ghostSprite.a(this.B >> 8, this.C >> 8);
		this.ghostSprite.g(this.a_.b());
		ghostSprites[1] = this.ghostSprite;
	}

	static {
		int[][] zeroWeights = new int[][] { { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 } };
		defaultWeights = new int[][] { { 16384, 16384, 16384 }, { 16384, 16384, 16384 }, { 16384, 16384, 16384 } };
		ghostSprites = new Sprite[2];
	}
}

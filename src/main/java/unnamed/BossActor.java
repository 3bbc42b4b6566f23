/*
 * Runs the per-tick behaviour and drawing for a family of special actors: hazards that burst into
 * spawned objects, a bobbing patroller that respawns, walking and flying enemies, a timed target,
 * and boss-style fighters. think() reads a type code from GameData.entryValues[typeId] and runs
 * that type's state machine. Most branches follow the same order: a one-time setup while flag set
 * 1074266112 is raised, then handling of flag set 1074790400 when a hit has landed, then a switch
 * on stage that usually waits for sprite animation flag 4 before moving on. Actors of different
 * types share state through the static fields here, the Actor.boxA/boxB scratch boxes and
 * GameState.player. render() draws a countdown bar for type 604 and a top-screen HP bar for types
 * 601, 603 and 606.
 */
package unnamed;

import game.GameState;
import game.GameUtil;
import game.Gear;
import javax.microedition.lcdui.Graphics;

/**
 * Every type branch reads its tuning values from getStat() keys starting at 16399, and uses
 * stats[0] as current HP and stats[1] as maximum HP. It treats counters[] as per-type scratch
 * slots for damage values, spawn ids and patrol ranges.
 */
public final class BossActor extends Actor {
    // Static state
    public static boolean paused;
    /**
     * Ticks left for the type-604 timer, counted down once per think(). It is static, so a second
     * 604 actor's setup overwrites the value used by the first, and render() of any 604 actor
     * reads this one value.
     */
    private static int countdown = 0;
    /**
     * Remaining live actors per spawn group, kept in column 0. A type-600 actor decrements its
     * group's count when it dies. At zero the actors of row group + 1 are brought in, so a group
     * id must stay at 8 or below.
     */
    public static int[][] spawnCounts = new int[10][1];
    /**
     * Actor ids per spawn group, up to ten per row. Type 600 reads the first spawnCounts[group +
     * 1][0] entries of row group + 1 and passes them to GameState.getActor().
     */
    public static int[][] spawnIds = new int[10][10];
    /**
     * Number of screen-edge wraps made in a type-601 dash. It is reset during that type's setup
     * and after five wraps. Because it is static, two 601 actors dashing at once would add to the
     * same count.
     */
    private static int hitStreak = 0;

    // Instance fields
    private int anchorX = 0;
    /**
     * Home position, kept with anchorX above and in the same shifted units as posX/posY. Patrol
     * ranges are measured from it, and types 999 and 600 return to it.
     */
    private int anchorY = 0;
    /**
     * Set when stat 16406 equals 1. Types 606 and 100 then start in stage 9 with action 24 instead
     * of stage 0 with action 4.
     */
    private boolean reversed;
    /**
     * Experience paid to the player on death. Types 600, 606 and 100 compute it from the level
     * polynomial, while type 101 copies counters[6].
     */
    private int expReward = 0;
    /**
     * Type 999 uses this as a sine angle while patrolling, kept in 0..255. It is reused as a tick
     * counter while hidden, and updateWalker stage 495 also counts with it.
     */
    private int phase = 0;
    /**
     * Vertical bob amplitude passed to GameUtil.sinScaled. It equals 20 << 8, so the swing stays
     * within about 20 pixels of anchorY.
     */
    private int bobAmplitude = 5120;
    /**
     * Records that type 999 reached stage 2 by losing its HP rather than by leaving its patrol
     * range. Only a kill produces the drops in stage 2.
     */
    private boolean killed = false;

    /**
     * Actors tagged 8 also drop their collision and hit flags and gain the 16777217 bits in
     * collisionMask. Every stats slot is then zeroed before the base reset runs, so no HP or
     * damage value survives into the actor's next use.
     */
    public final void reset() {
        if (hasTag(8)) {
            clearCollision();
            clearHitFlags();
            collisionMask |= 16777217;
        }
        for (int i = 0; i < stats.length; i++) {
            stats[i] = 0;
        }
        super.reset();
    }

    /**
     * Forwards to the base stage change but always reports false, whatever the base call returned.
     */
    public final boolean setStage(int newStage) {
        super.setStage(newStage);
        return false;
    }

    /**
     * Does nothing and returns false when the base think() fails or the static paused switch is
     * on. Otherwise it runs one type branch, clears initialized and returns true, including for
     * type codes no case matches.
     */
    public final boolean think() {
        if (!super.think()) {
            return false;
        }
        if (BossActor.paused) {
            return false;
        }
        // The lookup value is narrowed to short before the switch. A code outside that range would
        // wrap and could match a different case.
        short type = (short) GameData.entryValues[typeId];
        BossActor self2;
        short role;
        int lvl;
        switch (type) {
            case 504:
                self2 = this;
                // Setup runs only while this flag set is raised and ends by clearing it, so it
                // happens once per activation. counters[0] becomes the damage for the player and
                // splash, counters[1] the object id spawned at the end, and HP starts at its
                // maximum because stats[1] copies stats[0].
                if (self2.hasFlags(1074266112)) {
                    self2.counters[0] = self2.getStat(16399);
                    self2.counters[1] = self2.getStat(16400);
                    self2.stats[0] = self2.getStat(16401);
                    self2.stats[1] = self2.stats[0];
                    self2.stats[5] = self2.getStat(16402);
                    self2.setStage(0);
                    self2.setAction(0);
                    self2.clearFlags(1074266112);
                }
                // The lethal-hit path switches to stage 4, hurts the player only if their type-1
                // boxes overlap, and applies splash damage under id 504. The hit flag set is
                // cleared only inside this block, so a hit that leaves HP above zero keeps the
                // flags raised for the following ticks.
                if (self2.hasFlags(1074790400) && self2.stats[0] <= 0) {
                    self2.setStage(4);
                    self2.setAction(1);
                    self2.getBox(1, Actor.boxA);
                    GameState.player.getBox(1, Actor.boxB);
                    if (GameUtil.rectsOverlap(Actor.boxA, Actor.boxB)) {
                        GameState.player.tryAttack(self2.counters[0]);
                    }
                    self2.dealSplashDamage(self2.counters[0], (short) 504);
                    // A shake is started only when none is running, so repeated bursts do not
                    // restart or lengthen one already under way.
                    if (ScreenEffects.shakeFrames <= 0) {
                        ScreenEffects.startShake(3, 500);
                    }
                    self2.clearFlags(1074790400);
                }
                // Stage 0 replays action 0 each time the animation flag appears while HP is
                // positive. Stage 4 waits for the flag, then spawns counters[1] objects at its own
                // position and removes itself.
                switch (self2.stage) {
                    case 0:
                        if (self2.sprite.hasAnimFlag(4) && self2.stats[0] > 0) {
                            self2.setAction(0);
                        }
                        break;
                    case 4:
                        if (self2.sprite.hasAnimFlag(4)) {
                            ObjectSpawner.spawnObjects(self2.posX, self2.posY, self2.counters[1], self2.facing(), self2.counters[0]);
                            self2.destroy(false);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 505:
                self2 = this;
                // Same setup as type 504. This type has no hit check, so it ends only through the
                // spawn frame below.
                if (self2.hasFlags(1074266112)) {
                    self2.counters[0] = self2.getStat(16399);
                    self2.counters[1] = self2.getStat(16400);
                    self2.stats[0] = self2.getStat(16401);
                    self2.stats[1] = self2.stats[0];
                    self2.stats[5] = self2.getStat(16402);
                    self2.setStage(0);
                    self2.setAction(0);
                    self2.clearFlags(1074266112);
                }
                // A nonzero frame index serves as the id of the object to spawn, while frame index
                // 0 means nothing to spawn. The first such frame also moves the actor into stage
                // 3, so it fires once and then finishes.
                if (self2.isSpriteReady() && self2.getFrameIndex() != 0) {
                    self2.getBox(2, Actor.boxA);
                    // Box coordinates are in pixels and are shifted left by 8 into position units.
                    // For example, boxA[0] = 100 becomes 25600.
                    ObjectSpawner.spawnObjects(Actor.boxA[0] << 8, Actor.boxA[1] << 8, self2.getFrameIndex(), self2.facing(), self2.counters[0]);
                    self2.setStage(3);
                    self2.setAction(1);
                }
                switch (self2.stage) {
                    case 0:
                        if (self2.sprite.hasAnimFlag(4) && self2.stats[0] > 0) {
                            self2.setAction(0);
                        }
                        break;
                    case 3:
                        // The final stage spawns counters[1] objects, shakes the screen if no
                        // shake is running, and removes the actor in the same tick.
                        if (self2.sprite.hasAnimFlag(4)) {
                            ObjectSpawner.spawnObjects(self2.posX, self2.posY, self2.counters[1], self2.facing(), self2.counters[0]);
                            if (ScreenEffects.shakeFrames <= 0) {
                                ScreenEffects.startShake(3, 500);
                            }
                            self2.destroy(false);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 506:
                self2 = this;
                // Same setup as type 504. Type 506 differs because it keeps looping and firing
                // until killed.
                if (self2.hasFlags(1074266112)) {
                    self2.counters[0] = self2.getStat(16399);
                    self2.counters[1] = self2.getStat(16400);
                    self2.stats[0] = self2.getStat(16401);
                    self2.stats[1] = self2.stats[0];
                    self2.stats[5] = self2.getStat(16402);
                    self2.setStage(0);
                    self2.setAction(0);
                    self2.clearFlags(1074266112);
                }
                // On a kill, it spawns the burst, shakes and destroys at once. The break then
                // leaves the outer switch, so neither the frame spawn nor the stage switch runs on
                // a destroyed actor.
                if (self2.hasFlags(1074790400) && self2.stats[0] <= 0) {
                    self2.clearFlags(1074790400);
                    ObjectSpawner.spawnObjects(self2.posX, self2.posY, self2.counters[1], self2.facing(), self2.counters[0]);
                    if (ScreenEffects.shakeFrames <= 0) {
                        ScreenEffects.startShake(3, 500);
                    }
                    self2.destroy(false);
                    break;
                }
                // Unlike type 505, a nonzero frame does not change stage. A spawn happens on every
                // tick that the frame index stays nonzero.
                if (self2.isSpriteReady() && self2.getFrameIndex() != 0) {
                    self2.getBox(2, Actor.boxA);
                    ObjectSpawner.spawnObjects(Actor.boxA[0] << 8, Actor.boxA[1] << 8, self2.getFrameIndex(), self2.facing(), self2.counters[0]);
                }
                // Stages 0 and 3 alternate, each handing over to the other when the animation flag
                // appears, so the actor cycles between its two actions indefinitely.
                switch (self2.stage) {
                    case 0:
                        if (self2.sprite.hasAnimFlag(4)) {
                            self2.setStage(3);
                            self2.setAction(1);
                        }
                        break;
                    case 3:
                        if (self2.sprite.hasAnimFlag(4)) {
                            self2.setStage(0);
                            self2.setAction(0);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 507:
                self2 = this;
                // Besides the type-504 values, it reads counters[2] as a patrol half-width in
                // pixels and records the current position as the anchor for that patrol.
                if (self2.hasFlags(1074266112)) {
                    self2.counters[0] = self2.getStat(16399);
                    self2.counters[1] = self2.getStat(16400);
                    self2.stats[0] = self2.getStat(16401);
                    self2.stats[1] = self2.stats[0];
                    self2.stats[5] = self2.getStat(16402);
                    self2.counters[2] = self2.getStat(16403);
                    self2.anchorX = self2.posX;
                    self2.anchorY = self2.posY;
                    self2.setStage(0);
                    self2.setAction(0);
                    self2.clearFlags(1074266112);
                }
                self2.getBox(1, Actor.boxA);
                GameState.player.getBox(1, Actor.boxB);
                // It explodes on a kill, or on touching the player while still in stage 0. The
                // stage test keeps contact during the stage-4 explosion from triggering it a
                // second time.
                if ((self2.hasFlags(1074790400) && self2.stats[0] <= 0) || (GameUtil.rectsOverlap(Actor.boxA, Actor.boxB) && self2.stage == 0)) {
                    self2.setStage(4);
                    self2.setAction(1);
                    // The overlap is tested again so that on the kill path the player is hurt only
                    // when actually touching.
                    if (GameUtil.rectsOverlap(Actor.boxA, Actor.boxB)) {
                        GameState.player.tryAttack(self2.counters[0]);
                    }
                    self2.dealSplashDamage(self2.counters[0], (short) 507);
                    if (ScreenEffects.shakeFrames <= 0) {
                        ScreenEffects.startShake(3, 500);
                    }
                    self2.clearFlags(1074790400);
                }
                self2.moveAndCollide();
                self2.computeCollisions(Actor.boxA, self2.facing());
                // When collision sets hitLeft, the actor turns around and restarts stage 0 with
                // action 0.
                if (self2.hitLeft) {
                    self2.flipHorizontal();
                    self2.setStage(0);
                    self2.setAction(0);
                }
                // Turning happens only when the actor is past the bound and still heading outward,
                // so it does not flip again while walking back. With counters[2] = 30, the bound
                // is 7680: at posX - anchorX = 7700 while facing 1 it flips.
                if ((self2.posX - self2.anchorX >= (self2.counters[2] << 8) && self2.facing() == 1)
                        || (self2.posX - self2.anchorX <= -(self2.counters[2] << 8) && self2.facing() == -1)) {
                    self2.flipHorizontal();
                }
                switch (self2.stage) {
                    case 0:
                        if (self2.sprite.hasAnimFlag(4) && self2.stats[0] > 0) {
                            self2.setAction(0);
                        }
                        break;
                    case 4:
                        if (self2.sprite.hasAnimFlag(4)) {
                            ObjectSpawner.spawnObjects(self2.posX, self2.posY, self2.counters[1], self2.facing(), self2.counters[0]);
                            self2.destroy(false);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 999:
                self2 = this;
                // Setup uses fixed values instead of stats: 5 HP, maximum 5, stats[5] = 20.
                // counters[0] is the patrol distance in pixels, and phase restarts at 0 so the bob
                // begins from the same point.
                if (self2.hasFlags(1074266112)) {
                    self2.anchorX = self2.posX;
                    self2.anchorY = self2.posY;
                    self2.counters[0] = self2.getStat(16399);
                    self2.stats[0] = 5;
                    self2.stats[1] = 5;
                    self2.stats[5] = 20;
                    self2.setStage(0);
                    self2.setAction(24);
                    self2.phase = 0;
                    self2.clearFlags(1074266112);
                }

                // The hit flags are cleared on every hit, but only a lethal one switches to stage
                // 2 with action 21 and sets killed. A non-lethal hit leaves the patrol running.
                if (self2.hasFlags(1074790400)) {
                    if (self2.stats[0] <= 0) {
                        self2.setStage(2);
                        self2.setAction(21);
                        self2.killed = true;
                    }
                    self2.clearFlags(1074790400);
                }

                switch (self2.stage) {
                    case 0:
                        // setAction(6), velX=1280
                        if (self2.sprite.hasAnimFlag(4)) {
                            self2.setStage(1);
                            self2.setAction(6);
                            self2.velX = 1280;
                        }
                        break;
                    case 1:
                        // Patrol horizontally, bob vertically
                        self2.getBox(1, Actor.boxA);
                        GameState.player.getBox(1, Actor.boxB);
                        // Contact deals 3 damage to the player on every tick the type-1 boxes
                        // overlap during the patrol.
                        if (GameUtil.rectsOverlap(Actor.boxA, Actor.boxB)) {
                            if (GameState.currentLevel == 1) {
                                GameState.player.tryAttack(3);
                            } else {
                                GameState.player.tryAttack(3);
                            }
                        }
                        // Horizontal motion is velocity times facing. The height is recomputed
                        // from anchorY each tick rather than added to, so the bob cannot drift.
                        // Phase steps by 10 modulo 256, so 250 goes to 4, and one full bob takes
                        // about 25.6 ticks.
                        self2.posX += self2.velX * self2.facing();
                        self2.posY = self2.anchorY + GameUtil.sinScaled(self2.bobAmplitude, self2.phase);
                        self2.phase = (self2.phase + 10) % 256;
                        // Reaching counters[0] pixels from the anchor in either direction ends the
                        // patrol. For example, counters[0] = 60 gives a limit of 15360. The actor
                        // then enters stage 2 without killed set, so it hides and later respawns
                        // without dropping anything.
                        if (Math.abs(self2.posX - self2.anchorX) >= (self2.counters[0] << 8)) {
                            self2.setStage(2);
                            self2.sprite.setFlag(2);
                            self2.sprite.setFlag(8);
                            self2.setAction(24);
                        }
                        break;
                    case 2:
                        // Death animation finished
                        if (self2.sprite.hasAnimFlag(4)) {
                            if (self2.killed) {
                                short specialMoneyId;
                                if (GameState.currentLevel != 12 && GameState.currentLevel != 1) {
                                    specialMoneyId = GameState.player.getStat(16401);
                                    Actor specialMoney = (MonsterUnit) Actor.spawnActor(specialMoneyId, self2.posX, self2.posY - 0x1e00, self2.facing() == -1);
                                    specialMoney.velX = 0x300;
                                    specialMoney.velY = -0xa00;
                                    specialMoney.accelY = 0x200;
                                }
                            }
                            if (self2.killed) {
                                // A kill also spawns objects from stat 16412, with facing 1 and
                                // value 0.
                                ObjectSpawner.spawnObjects(self2.posX, self2.posY, self2.getStat(16412), 1, 0);
                            }
                            // killed is cleared here, so a later exit caused by leaving the range
                            // does not repeat the drops.
                            self2.killed = false;
                            // setAction(24)
                            self2.setAction(24);
                            // clear flags 2 (bit 0x2) and 8 (bit 0x8) on sprite
                            self2.sprite.clearFlag(2);
                            self2.sprite.clearFlag(8);
                            // The actor is parked at pixel (-50, -50) while it waits in stage 3.
                            self2.posX = -50 << 8;
                            self2.posY = -50 << 8;
                            self2.setStage(3);
                        }
                        break;
                    case 3:
                        // phase is not reset before this wait, so the delay is 200 minus the phase
                        // left from patrolling. A phase of 120 waits 80 ticks, and a phase of 230
                        // resets on the first tick. Raising the setup flag again makes the next
                        // think() rerun setup and restore 5 HP.
                        self2.phase++;
                        if (self2.phase >= 200) {
                            self2.phase = 0;
                            self2.posX = self2.anchorX;
                            self2.posY = self2.anchorY;
                            self2.addFlagBit(1074266112);
                            self2.setStage(0);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                // Type 4 has no state of its own and is destroyed once isOffScreen(10, 20) reports
                // true.
                if (this.isOffScreen(10, 20)) {
                    this.destroy(false);
                }
                break;
            case 600:
                self2 = this;
                // counters[0..5] come from stats 16399-16404. In the loop, + binds tighter than |,
                // so each key is (i + 23) | 16384. Since i + 23 is below 16384 this equals 16407 +
                // i, giving counters[6..11] from stats 16407-16412.
                if (self2.hasFlags(1074266112)) {
                    self2.counters[0] = self2.getStat(16399);
                    self2.counters[1] = self2.getStat(16400);
                    self2.counters[2] = self2.getStat(16401);
                    self2.counters[3] = self2.getStat(16402);
                    self2.counters[4] = self2.getStat(16403);
                    self2.counters[5] = self2.getStat(16404);
                    self2.reversed = self2.getStat(16406) == 1;
                    for (int i = 0; i < 6; i++) {
                        self2.counters[i + 6] = self2.getStat(i + 8 + 15 | 16384);
                    }
                    // role picks a coefficient table and lvl is counters[6]. Each value below is
                    // a/100*lvl³ + b/100*lvl² + c/100*lvl + d/100 with integer division per term,
                    // narrowed to short. With coefficients 10, 0, 100, 500 and lvl 3, that is
                    // 270/100 + 0 + 300/100 + 500/100 = 2 + 0 + 3 + 5 = 10.
                    role = self2.getStat(16413);
                    lvl = self2.counters[6];
                    self2.expReward = (short) (GameDataLoader.groupFrames[role][11][0] * lvl * lvl * lvl / 100 + GameDataLoader.groupFrames[role][11][1] * lvl * lvl / 100 + GameDataLoader.groupFrames[role][11][2] * lvl / 100 + GameDataLoader.groupFrames[role][11][3] / 100);
                    self2.stats[0] = self2.stats[1] = (short) (GameDataLoader.groupFrames[role][0][0] * lvl * lvl * lvl / 100 + GameDataLoader.groupFrames[role][0][1] * lvl * lvl / 100 + GameDataLoader.groupFrames[role][0][2] * lvl / 100 + GameDataLoader.groupFrames[role][0][3] / 100);
                    self2.stats[4] = (short) (GameDataLoader.groupFrames[role][4][0] * lvl * lvl * lvl / 100 + GameDataLoader.groupFrames[role][4][1] * lvl * lvl / 100 + GameDataLoader.groupFrames[role][4][2] * lvl / 100 + GameDataLoader.groupFrames[role][4][3] / 100);
                    self2.stats[5] = (short) (GameDataLoader.groupFrames[role][5][0] * lvl * lvl * lvl / 100 + GameDataLoader.groupFrames[role][5][1] * lvl * lvl / 100 + GameDataLoader.groupFrames[role][5][2] * lvl / 100 + GameDataLoader.groupFrames[role][5][3] / 100);
                    self2.clearFlags(1074266112);
                    // fallStep() runs before the anchor is recorded, so the anchor is the position
                    // after that step. The actor starts in stage 9 with animation 24 reset.
                    self2.fallStep();
                    self2.setStage(9);
                    self2.resetAnimation(24, 8);
                    self2.anchorX = self2.posX;
                    self2.anchorY = self2.posY;
                } else {
                    // After setup, hits are resolved before movement. This type then uses its own
                    // stage switch instead of updateWalker.
                    self2.handleHit();
                    self2.moveAndCollide();
                    switch (self2.stage) {
                        case 0:
                            if (self2.sprite.hasAnimFlag(4)) {
                                self2.setStage(10);
                                self2.setAction(6);
                            }
                            break;
                        case 3:
                            self2.attackOrTurn();
                            break;
                        case 4:
                            // In the death stage, tiles 0 to 2 are switched to action 21.
                            if (self2.sprite.tileIndex <= 2) {
                                self2.setAction(21);
                            }
                            // Teardown takes two ticks: the tick that sees the animation flag does
                            // the group bookkeeping and raises 1075838976, and the next tick
                            // destroys the actor. This keeps the group count from being
                            // decremented twice.
                            if (self2.hasFlags(1075838976)) {
                                self2.destroy(false);
                            } else {
                                if (self2.sprite.hasAnimFlag(4)) {
                                    short group = self2.getStat(16409);
                                    // The group id comes from stat 16409. When the count reaches
                                    // zero, each actor listed for group + 1 is moved to a random
                                    // pixel position between x 10..230 and y 30..275, turned
                                    // toward the player, and given flag bits -2147483640.
                                    BossActor.spawnCounts[group][0]--;
                                    // Once this group is cleared, bring in the next group at random positions
                                    if (BossActor.spawnCounts[group][0] <= 0) {
                                        for (int i = 0; i < BossActor.spawnCounts[group + 1][0]; i++) {
                                            int x = GameUtil.randomRange(10, 230);
                                            int y = GameUtil.randomRange(30, 275);
                                            Actor spawned = (BossActor) GameState.getActor(BossActor.spawnIds[group + 1][i]);
                                            spawned.posX = x << 8;
                                            spawned.posY = y << 8;
                                            spawned.faceToward(GameState.player);
                                            spawned.addFlagBit(-2147483640);
                                        }
                                    }
                                    if (!self2.hasFlags(1075838976)) {
                                        self2.addFlagBit(1075838976);
                                    }
                                    // A value of -1 in counters[11] (stat 16412) means no death
                                    // drop. Any other value is spawned with the player's facing.
                                    if (self2.counters[11] != -1) {
                                        ObjectSpawner.spawnObjects(self2.posX, self2.posY, self2.counters[11], GameState.player.facing(), 0);
                                    }
                                }
                            }
                            break;
                        case 5:
                            // Stage 5 returns to stage 10 with action 6 once its animation flag
                            // appears.
                            if (self2.sprite.hasAnimFlag(4)) {
                                self2.setStage(10);
                                self2.setAction(6);
                            }
                            break;
                        case 9:
                            // Stage 9 hands over to stage 0 with action 4 once its animation flag
                            // appears.
                            if (self2.sprite.hasAnimFlag(4)) {
                                self2.setStage(0);
                                self2.setAction(4);
                            }
                            break;
                        case 10:
                            // It attacks only when facing the player, within counters[1] pixels
                            // horizontally and within 40 pixels vertically (10240 = 40 << 8).
                            // Otherwise it turns only when its pixel x drops below 10 or rises
                            // above 240.
                            if (!self2.isFacing(GameState.player) || Math.abs(self2.posX - GameState.player.posX) > (self2.counters[1] << 8) || Math.abs(self2.posY - GameState.player.posY) > 10240) {
                                if (self2.posX >> 8 < 10 || self2.posX >> 8 > 240) {
                                    self2.flipHorizontal();
                                }
                            } else {
                                self2.setStage(3);
                                self2.setAction(8);
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 606:
                self2 = this;
                // Setup matches type 600, except the start stage depends on reversed, and the
                // anchor is recorded after fallStep().
                if (self2.hasFlags(1074266112)) {
                    self2.counters[0] = self2.getStat(16399);
                    self2.counters[1] = self2.getStat(16400);
                    self2.counters[2] = self2.getStat(16401);
                    self2.counters[3] = self2.getStat(16402);
                    self2.counters[4] = self2.getStat(16403);
                    self2.counters[5] = self2.getStat(16404);
                    self2.reversed = self2.getStat(16406) == 1;
                    for (int i = 0; i < 6; i++) {
                        self2.counters[i + 6] = self2.getStat(i + 8 + 15 | 16384);
                    }
                    role = self2.getStat(16413);
                    lvl = self2.counters[6];
                    self2.expReward = (short) (GameDataLoader.groupFrames[role][11][0] * lvl * lvl * lvl / 100 + GameDataLoader.groupFrames[role][11][1] * lvl * lvl / 100 + GameDataLoader.groupFrames[role][11][2] * lvl / 100 + GameDataLoader.groupFrames[role][11][3] / 100);
                    self2.stats[0] = self2.stats[1] = (short) (GameDataLoader.groupFrames[role][0][0] * lvl * lvl * lvl / 100 + GameDataLoader.groupFrames[role][0][1] * lvl * lvl / 100 + GameDataLoader.groupFrames[role][0][2] * lvl / 100 + GameDataLoader.groupFrames[role][0][3] / 100);
                    self2.stats[4] = (short) (GameDataLoader.groupFrames[role][4][0] * lvl * lvl * lvl / 100 + GameDataLoader.groupFrames[role][4][1] * lvl * lvl / 100 + GameDataLoader.groupFrames[role][4][2] * lvl / 100 + GameDataLoader.groupFrames[role][4][3] / 100);
                    self2.stats[5] = (short) (GameDataLoader.groupFrames[role][5][0] * lvl * lvl * lvl / 100 + GameDataLoader.groupFrames[role][5][1] * lvl * lvl / 100 + GameDataLoader.groupFrames[role][5][2] * lvl / 100 + GameDataLoader.groupFrames[role][5][3] / 100);
                    self2.clearFlags(1074266112);
                    self2.fallStep();
                    if (self2.reversed) {
                        self2.setStage(9);
                        self2.setAction(24);
                    } else {
                        self2.setStage(0);
                        self2.setAction(4);
                    }
                    self2.anchorX = self2.posX;
                    self2.anchorY = self2.posY;
                } else {
                    // Each tick runs in this order: ride checks against type-602 actors, contact
                    // damage of stats[4], hit resolution, animation-driven movement, then
                    // moveAndCollide and updateWalker.
                    self2.onUpdate();
                    self2.getBox(1, Actor.boxA);
                    GameState.player.getBox(1, Actor.boxB);
                    if (GameUtil.rectsOverlap(Actor.boxA, Actor.boxB)) {
                        GameState.player.tryAttack(self2.stats[4]);
                    }
                    self2.handleHit();
                    if (self2.sprite != null && self2.isSpriteReady()) {
                        // The animation supplies a per-frame step in pixels, signed by facing and
                        // kept in hitStats[2]. A step of 3 while facing -1 moves posX by -768.
                        self2.hitStats[2] = self2.sprite.getAnimStep(self2.sprite.tileIndex, self2.sprite.frameIndex) * self2.facing();
                        if (self2.hitStats[2] != 0) {
                            self2.posX += self2.hitStats[2] << 8;
                        }
                    } else {
                        self2.hitStats[2] = 0;
                    }
                    self2.moveAndCollide();
                    self2.updateWalker();
                }
                break;
            case 603:
                this.updateBoss();
                break;
            case 604:
                this.updateCountdown();
                break;
            case 602:
                self2 = this;
                // This setup ends with a break, so the actor neither reacts nor touches the player
                // on its first tick.
                if (self2.hasFlags(1074266112)) {
                    self2.stats[0] = self2.stats[1] = self2.getStat(16399);
                    self2.stats[5] = self2.getStat(16400);
                    self2.setStage(0);
                    self2.setAction(0);
                    self2.clearFlags(1074266112);
                    break;
                }
                // A lethal hit plays action 2 in stage 4 before removal. A survivable hit plays
                // action 1 in stage 5, then returns to stage 0.
                if (self2.hasFlags(1074790400)) {
                    if (self2.stats[0] <= 0) {
                        self2.setStage(4);
                        self2.setAction(2);
                    } else {
                        self2.setStage(5);
                        self2.setAction(1);
                    }
                    self2.clearFlags(1074790400);
                }
                // Each tick the actor passes itself to the player's onContact, whether or not any
                // hit occurred.
                GameState.player.onContact(self2);
                switch (self2.stage) {
                    case 4:
                        if (self2.sprite.hasAnimFlag(4)) {
                            self2.destroy(false);
                        }
                        break;
                    case 5:
                        if (self2.sprite.hasAnimFlag(4)) {
                            self2.setStage(0);
                            self2.setAction(0);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 601:
                self2 = this;
                // Setup faces the player, clears the shared wrap count and scales stats from stat
                // 16400 (role) and stat 16401 (level) with the same polynomial as type 600. It
                // then places the actor at pixel x 220 on the player's row.
                if (self2.hasFlags(1074266112)) {
                    self2.faceToward(GameState.player);
                    hitStreak = 0;
                    role = self2.getStat(16400);
                    lvl = self2.getStat(16401);
                    self2.stats[0] = self2.stats[1] = (short) (GameDataLoader.groupFrames[role][0][0] * lvl * lvl * lvl / 100 + GameDataLoader.groupFrames[role][0][1] * lvl * lvl / 100 + GameDataLoader.groupFrames[role][0][2] * lvl / 100 + GameDataLoader.groupFrames[role][0][3] / 100);
                    self2.stats[4] = (short) (GameDataLoader.groupFrames[role][4][0] * lvl * lvl * lvl / 100 + GameDataLoader.groupFrames[role][4][1] * lvl * lvl / 100 + GameDataLoader.groupFrames[role][4][2] * lvl / 100 + GameDataLoader.groupFrames[role][4][3] / 100);
                    self2.stats[5] = (short) (GameDataLoader.groupFrames[role][5][0] * lvl * lvl * lvl / 100 + GameDataLoader.groupFrames[role][5][1] * lvl * lvl / 100 + GameDataLoader.groupFrames[role][5][2] * lvl / 100 + GameDataLoader.groupFrames[role][5][3] / 100);
                    self2.setStage(0);
                    self2.setAction(0);
                    self2.setPosition(220, GameState.player.posY >> 8);
                    self2.clearFlags(1074266112);
                } else {
                    // On a kill, triggerEvent() here moves the actor to stage 4 whatever its
                    // arguments, and animation 4 is restarted for the death.
                    if (self2.hasFlags(1074790400)) {
                        if (self2.stats[0] <= 0) {
                            self2.triggerEvent(4, true);
                            self2.resetAnimation(4, 8);
                        }
                        self2.clearFlags(1074790400);
                    }

                    self2.getBox(1, Actor.boxA);
                    GameState.player.getBox(1, Actor.boxB);
                    // Contact hurts the player only while the player is in stage 11 and its tile
                    // index is outside 38..41 and not 45 or 46.
                    if (GameUtil.rectsOverlap(Actor.boxA, Actor.boxB) && GameState.player.stage == 11
                            && (GameState.player.sprite.tileIndex < 38 || GameState.player.sprite.tileIndex > 41)
                            && GameState.player.stage == 11 && GameState.player.sprite.tileIndex != 45
                            && GameState.player.sprite.tileIndex != 46) {
                        GameState.player.tryAttack(self2.stats[4]);
                    }

                    switch (self2.stage) {
                        case 0:
                            // While idle, it snaps each tick to x 220 if it is right of pixel 120,
                            // otherwise to x 50 facing the player, and in both cases follows the
                            // player's row. When the animation flag appears it attacks with action
                            // 2 or 3.
                            if (self2.posX >> 8 > 120) {
                                self2.setPosition(220, GameState.player.posY >> 8);
                            } else {
                                self2.setPosition(50, GameState.player.posY >> 8);
                                self2.faceToward(GameState.player);
                            }

                            if (self2.sprite.hasAnimFlag(4)) {
                                self2.setStage(3);
                                self2.setAction(GameUtil.randomRange(2, 3));
                            }
                            break;
                        case 1:
                            // Dash across the screen, wrapping back at the player's height
                            if (self2.velX == 0) {
                                self2.setAction(1);
                            }
                            // Passing pixel -120 or 360 counts as one wrap: the actor aligns to
                            // the player's row, reverses and adds to hitStreak.
                            if (self2.posX >> 8 < -120) {
                                if (self2.posY != GameState.player.posY) {
                                    self2.posY = GameState.player.posY;
                                }
                                self2.flipHorizontal();
                                hitStreak++;
                            } else if (self2.posX >> 8 > 360) {
                                if (self2.posY != GameState.player.posY) {
                                    self2.posY = GameState.player.posY;
                                }
                                self2.flipHorizontal();
                                hitStreak++;
                            }
                            self2.posX += self2.velX;
                            // After five wraps the dash ends in stage 0.
                            if (hitStreak == 5) {
                                hitStreak = 0;
                                self2.setStage(0);
                                self2.setAction(0);
                            }
                            break;
                        case 2: {
                            // It closes the vertical gap by 3 pixels per tick (768) and snaps onto
                            // the player's row once within 2 pixels. From 10 pixels away it goes
                            // 7, then 4, then 1, snapping on the third tick.
                            int step = 0;
                            if (self2.posY > GameState.player.posY) {
                                step = -768;
                            } else if (self2.posY < GameState.player.posY) {
                                step = 768;
                            }
                            self2.posY += step;
                            if (Math.abs((self2.posY >> 8) - (GameState.player.posY >> 8)) <= 2) {
                                self2.posY = GameState.player.posY;
                                self2.setStage(3);
                                self2.setAction(GameUtil.randomRange(2, 3));
                            }
                            break;
                        }
                        case 3:
                            // Attacking: spawn projectile on specific frame
                            if (self2.sprite.tileIndex == 3 && self2.isSpriteReady() && self2.getFrameIndex() != 0) {
                                self2.getBox(2, Actor.boxA);
                                ObjectSpawner.spawnObjects(Actor.boxA[0] << 8, Actor.boxA[1] << 8, self2.getFrameIndex(), self2.facing(), self2.stats[4]);
                            } else if (self2.sprite.tileIndex == 2) {
                                self2.hitPlayer();
                            }
                            if (self2.sprite.hasAnimFlag(4)) {
                                // When the attack ends, a roll of 1..100 at or below 40 starts a
                                // dash. Any higher roll switches to aligning with the player's
                                // row.
                                if (GameUtil.randomRange(1, 100) <= 40) {
                                    self2.setStage(1);
                                    self2.setAction(1);
                                } else {
                                    self2.setStage(2);
                                    self2.setAction(0);
                                }
                            }
                            break;
                        case 4:
                            // Same two-tick teardown as type 600: raise 1075838976 when the
                            // animation flag appears, then destroy on the next tick.
                            if (self2.hasFlags(1075838976)) {
                                self2.destroy(false);
                            } else {
                                if (self2.sprite.hasAnimFlag(4) && !self2.hasFlags(1075838976)) {
                                    self2.addFlagBit(1075838976);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 100:
                self2 = this;
                if (self2.hasFlags(1074266112)) {
                    // One-time init
                    self2.stats[19] = GameState.player.stats[19];
                    self2.counters[0] = self2.getStat(16399);
                    self2.counters[1] = self2.getStat(16400);
                    self2.counters[2] = self2.getStat(16401);
                    self2.counters[3] = self2.getStat(16402);
                    self2.counters[4] = self2.getStat(16403);
                    self2.counters[5] = self2.getStat(16404);
                    self2.reversed = self2.getStat(16406) == 1;
                    for (int i = 0; i < 6; i++) {
                        self2.counters[i + 6] = self2.getStat(i + 8 + 15 | 16384);
                    }
                    role = self2.getStat(16413);
                    lvl = GameState.player.stats[19];
                    self2.expReward = (short) (GameDataLoader.groupFrames[role][11][0] * lvl * lvl * lvl / 100 + GameDataLoader.groupFrames[role][11][1] * lvl * lvl / 100 + GameDataLoader.groupFrames[role][11][2] * lvl / 100 + GameDataLoader.groupFrames[role][11][3] / 100);
                    self2.stats[0] = self2.stats[1] = (short) (GameDataLoader.groupFrames[role][0][0] * lvl * lvl * lvl / 100 + GameDataLoader.groupFrames[role][0][1] * lvl * lvl / 100 + GameDataLoader.groupFrames[role][0][2] * lvl / 100 + GameDataLoader.groupFrames[role][0][3] / 100);
                    self2.stats[4] = (short) (GameDataLoader.groupFrames[role][4][0] * lvl * lvl * lvl / 100 + GameDataLoader.groupFrames[role][4][1] * lvl * lvl / 100 + GameDataLoader.groupFrames[role][4][2] * lvl / 100 + GameDataLoader.groupFrames[role][4][3] / 100);
                    self2.stats[5] = (short) (GameDataLoader.groupFrames[role][5][0] * lvl * lvl * lvl / 100 + GameDataLoader.groupFrames[role][5][1] * lvl * lvl / 100 + GameDataLoader.groupFrames[role][5][2] * lvl / 100 + GameDataLoader.groupFrames[role][5][3] / 100);
                    self2.clearFlags(1074266112);
                    self2.fallStep();
                    if (self2.reversed) {
                        self2.setStage(9);
                        self2.setAction(24);
                    } else {
                        self2.setStage(0);
                        self2.setAction(4);
                    }
                    self2.anchorX = self2.posX;
                    self2.anchorY = self2.posY;
                } else {
                    self2.handleHit();
                    if (self2.sprite != null && self2.isSpriteReady()) {
                        self2.hitStats[2] = self2.sprite.getAnimStep(self2.sprite.tileIndex, self2.sprite.frameIndex) * self2.facing();
                        if (self2.hitStats[2] != 0) {
                            // When currentFrameTag is 7, the animation step is applied in reverse.
                            // A step of 2 while facing 1 then moves posX by -512.
                            int dir = self2.currentFrameTag == 7 ? -1 : 1;
                            self2.posX += (self2.hitStats[2] << 8) * dir;
                        }
                    } else {
                        self2.hitStats[2] = 0;
                    }
                    // Here movement runs before the ride checks, in the reverse order from type
                    // 606.
                    self2.moveAndCollide();
                    self2.onUpdate();
                    // Running into a wall (hitLeft) or a ride contact (hitRide) turns it around
                    // and restarts stage 0 with action 4.
                    if (self2.hitLeft || self2.hitRide) {
                        self2.flipHorizontal();
                        self2.setStage(0);
                        self2.setAction(4);
                    }

                    self2.updateWalker();
                }
                break;
            case 101:
                self2 = this;
                if (self2.hasFlags(1074266112)) {
                    // One-time init
                    self2.counters[0] = self2.getStat(16399);
                    self2.counters[1] = self2.getStat(16400);
                    self2.counters[2] = self2.getStat(16401);
                    self2.counters[3] = self2.getStat(16402);
                    self2.counters[4] = self2.getStat(16403);
                    self2.counters[5] = self2.getStat(16404);
                    self2.reversed = self2.getStat(16406) == 1;
                    for (int i = 0; i < 6; i++) {
                        self2.counters[i + 6] = self2.getStat(i + 8 + 15 | 16384);
                    }
                    self2.stats[0] = self2.stats[1] = (short) self2.counters[6];
                    self2.expReward = self2.counters[6];
                    self2.stats[5] = 1;
                    self2.anchorX = self2.posX;
                    self2.anchorY = self2.posY;
                    self2.setFacing(GameState.player.facing());
                    self2.setStage(2);
                    self2.setAction(0);
                    self2.clearFlags(1074266112);
                }
                self2.moveAndCollide();
                self2.computeCollisions(Actor.boxA, self2.facing());
                if (self2.hitLeft) {
                    self2.flipHorizontal();
                }
                // Death pays experience and spawns the counters[11] drop at once, then stage 4
                // waits for the animation before removal.
                if (self2.hasFlags(1074790400) && self2.stats[0] <= 0) {
                    // Death: award exp, switch to dying stage
                    GameState.player.addExp(self2.expReward);
                    self2.clearFlags(1074790400);
                    self2.setStage(4);
                    self2.setAction(2);
                    ObjectSpawner.spawnObjects(self2.posX, self2.posY, self2.counters[11], self2.facing(), 0);
                }
                switch (self2.stage) {
                    case 2:
                        // Flying movement
                        self2.posX += self2.velX;
                        self2.posY += self2.velY;
                        self2.velX += self2.accelX;
                        self2.velY += self2.accelY;
                        // Check player below while behind
                        if (self2.isFacing(GameState.player) && GameState.player.posY - self2.posY >= Math.abs(self2.posX - GameState.player.posX)) {
                            self2.setStage(3);
                            self2.setAction(1);
                        }
                        // Same outward-only patrol turn as type 507, here using counters[0] as the
                        // half-width.
                        if ((self2.posX - self2.anchorX >= (self2.counters[0] << 8) && self2.facing() == 1)
                                || (self2.posX - self2.anchorX <= -(self2.counters[0] << 8) && self2.facing() == -1)) {
                            self2.flipHorizontal();
                        }
                        break;
                    case 3:
                        // Attack: spawn projectile, then resume
                        if (self2.isSpriteReady() && self2.getFrameIndex() != 0) {
                            self2.getBox(2, Actor.boxA);
                            // Projectiles carry counters[7] (stat 16408) and use the frame index
                            // as their spawn id.
                            ObjectSpawner.spawnObjects(Actor.boxA[0] << 8, Actor.boxA[1] << 8, self2.getFrameIndex(), self2.facing(), self2.counters[7]);
                        }
                        if (self2.sprite.hasAnimFlag(4)) {
                            // After each attack, a roll of 0..7 below 5 turns it around. Then it
                            // repeats the attack if the player is still in the cone, otherwise it
                            // flies on.
                            if (GameUtil.randomRange(0, 7) < 5) {
                                self2.flipHorizontal();
                            }
                            if (self2.isFacing(GameState.player) && GameState.player.posY - self2.posY >= Math.abs(self2.posX - GameState.player.posX)) {
                                self2.setAction(1); // stay in attack
                            } else {
                                self2.setStage(2);
                                self2.setAction(0);
                            }
                        }
                        break;
                    case 4:
                        // Dying
                        if (self2.sprite.hasAnimFlag(4)) {
                            self2.destroy(false);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 105:
                self2 = this;
                if (self2.hasFlags(1074266112)) {
                    // One-time init
                    self2.counters[0] = self2.getStat(16399);
                    self2.stats[0] = self2.getStat(16400);
                    self2.stats[1] = self2.stats[0];
                    self2.stats[5] = self2.getStat(16401);
                    self2.counters[3] = self2.getStat(16402);
                    MonsterUnit.battleActive = true;
                    self2.setStage(0);
                    self2.setAction(0);
                    ScreenEffects.flags[14] = 1;
                    ScreenEffects.setBarMax(self2.stats[1]);
                    self2.clearFlags(1074266112);
                    break;
                }
                // The bar is refreshed with current HP every tick before any hit is checked.
                ScreenEffects.setBarValue(self2.stats[0]);
                // The kill pays a fixed 50 experience, clears flags[14] and spawns the counters[0]
                // drop. battleActive stays raised until stage 4 finishes.
                if (self2.hasFlags(1074790400) && self2.stats[0] <= 0) {
                    GameState.player.addExp(50);
                    ScreenEffects.flags[14] = 0;
                    self2.setStage(4);
                    self2.setAction(3);
                    ObjectSpawner.spawnObjects(self2.posX, self2.posY, self2.counters[0], self2.facing(), 0);
                    self2.clearFlags(1074790400);
                }
                Math.abs((self2.posX >> 8) - (GameState.player.posX >> 8));
                self2.moveAndCollide();
                self2.computeCollisions(Actor.boxA, self2.facing());
                if (self2.hitLeft) {
                    self2.flipHorizontal();
                    self2.setStage(0);
                    self2.setAction(0);
                }
                switch (self2.stage) {
                    case 0:
                        if (self2.sprite.hasAnimFlag(4)) {
                            self2.setAction(0);
                        }
                        // 40960 is 160 << 8. Beyond 160 pixels it only turns to face the player,
                        // and within that it turns and attacks with action 1 or 2.
                        if (Math.abs(self2.posX - GameState.player.posX) >= 40960) {
                            self2.faceToward(GameState.player);
                            break;
                        }
                        self2.faceToward(GameState.player);
                        self2.setStage(3);
                        self2.setAction(GameUtil.randomRange(1, 2));
                        break;
                    case 3:
                        if (self2.isSpriteReady() && self2.getFrameIndex() != 0) {
                            self2.getBox(2, Actor.boxA);
                            // Attack frames spawn objects carrying counters[3] (stat 16402).
                            ObjectSpawner.spawnObjects(Actor.boxA[0] << 8, Actor.boxA[1] << 8, self2.getFrameIndex(), self2.facing(), self2.counters[3]);
                        }
                        if (self2.sprite.hasAnimFlag(4)) {
                            self2.setStage(0);
                            self2.setAction(0);
                        }
                        break;
                    case 4:
                        if (self2.sprite.hasAnimFlag(4)) {
                            // At the end of the death animation, an actor with the player's stat
                            // 16400 id is spawned 30 pixels up (7680) and tossed with velX -768
                            // and velY -2560 against accelY 512. The battle flag is then lowered
                            // and the boss removed.
                            short dropId = GameState.player.getStat(16400);
                            Actor drop = (MonsterUnit) Actor.spawnActor(dropId, self2.posX, self2.posY - 7680, self2.facing() == -1);
                            drop.velX = -768;
                            drop.velY = -2560;
                            drop.accelY = 512;
                            MonsterUnit.battleActive = false;
                            self2.destroy(false);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        // initialized is cleared after every branch that ran, so no state the base class keys on
        // this flag stays set across ticks.
        this.initialized = false;
        return true;
    }

    /**
     * The timer starts at stat 16400 times 20 ticks, so a value of 30 gives 600 ticks. Stage 0
     * counts down. When the timer runs out the actor destroys itself and sets the player's actions
     * 4 and then 26. A kill switches to stage 1, which zeroes the shared timer.
     */
    private void updateCountdown() {
        if (this.hasFlags(1074266112)) {
            this.stats[0] = this.stats[1] = this.getStat(16399);
            this.stats[5] = this.getStat(16401);
            countdown = this.getStat(16400) * 20;
            this.setStage(0);
            this.setAction(0);
            this.clearFlags(1074266112);
        } else {
            if (this.hasFlags(1074790400)) {
                if (this.stats[0] <= 0) {
                    this.setStage(1);
                    this.setAction(1);
                }

                this.clearFlags(1074790400);
            }

            switch (this.stage) {
                case 0:
                    // Any tile other than 0 is switched back to action 0, so the timed target
                    // keeps showing its idle action.
                    if (this.sprite.tileIndex > 0) {
                        this.setAction(0);
                    }

                    if (countdown > 0) {
                        --countdown;
                        return;
                    }

                    this.destroy(false);
                    GameState.player.setAction(4, -1, true);
                    GameState.player.setAction(26);
                    break;
                case 1:
                    countdown = 0;
                    break;
                default:
                    break;
            }
        }
    }

    private void updateBoss() {
        // Stats are scaled with the same cubic level formula as type 600, with role from stat
        // 16399 and level from stat 16400.
        if (this.hasFlags(1074266112)) {
            short role = this.getStat(16399);
            short lvl = this.getStat(16400);
            this.stats[0] = this.stats[1] = (short) (GameDataLoader.groupFrames[role][0][0] * lvl * lvl * lvl / 100 + GameDataLoader.groupFrames[role][0][1] * lvl * lvl / 100 + GameDataLoader.groupFrames[role][0][2] * lvl / 100 + GameDataLoader.groupFrames[role][0][3] / 100);
            this.stats[4] = (short) (GameDataLoader.groupFrames[role][4][0] * lvl * lvl * lvl / 100 + GameDataLoader.groupFrames[role][4][1] * lvl * lvl / 100 + GameDataLoader.groupFrames[role][4][2] * lvl / 100 + GameDataLoader.groupFrames[role][4][3] / 100);
            this.stats[5] = (short) (GameDataLoader.groupFrames[role][5][0] * lvl * lvl * lvl / 100 + GameDataLoader.groupFrames[role][5][1] * lvl * lvl / 100 + GameDataLoader.groupFrames[role][5][2] * lvl / 100 + GameDataLoader.groupFrames[role][5][3] / 100);
            this.setStage(0);
            this.setAction(0);
            this.clearFlags(1074266112);
        } else {
            // A lethal hit restarts animation 5 in stage 4. A survivable hit turns the boss toward
            // the player and plays action 1 in stage 5, which leads straight into an attack.
            if (this.hasFlags(1074790400)) {
                if (this.stats[0] <= 0) {
                    this.setStage(4);
                    this.resetAnimation(5, 8);
                } else {
                    this.faceToward(GameState.player);
                    this.setStage(5);
                    this.setAction(1);
                }

                this.clearFlags(1074790400);
            }

            this.moveAndCollide();
            this.getBox(1, Actor.boxA);
            GameState.player.getBox(1, Actor.boxB);
            // The boss hurts the player with stats[4] on every tick the type-1 boxes overlap,
            // whatever its stage.
            if (GameUtil.rectsOverlap(Actor.boxA, Actor.boxB)) {
                GameState.player.tryAttack(this.stats[4]);
            }

            switch (this.stage) {
                case 0:
                    if (this.sprite.hasAnimFlag(4)) {
                        this.setStage(1);
                        this.setAction(2);
                    }
                    break;
                case 1:
                    // It attacks when within 50 pixels and facing the player, and turns when 100
                    // or more pixels away and facing away. Between 50 and 100 pixels it keeps its
                    // current course.
                    if (Math.abs(this.posX - GameState.player.posX) >> 8 <= 50 && this.isFacing(GameState.player)) {
                        this.setStage(3);
                        this.setAction(GameUtil.randomRange(3, 4));
                    } else if (Math.abs(this.posX - GameState.player.posX) >> 8 >= 100 && !this.isFacing(GameState.player)) {
                        this.flipHorizontal();
                    }
                    break;
                case 3:
                    // After each attack, a roll of 0 attacks again and a roll of 1 turns away into
                    // stage 1. hitPlayer() runs every tick of stage 3, not only at its end.
                    if (this.sprite.hasAnimFlag(4)) {
                        if (GameUtil.randomRange(0, 1) == 0) {
                            this.setStage(3);
                            this.setAction(GameUtil.randomRange(3, 4));
                        } else {
                            this.flipHorizontal();
                            this.setStage(1);
                            this.setAction(2);
                        }
                    }

                    this.hitPlayer();
                    break;
                case 4:
                    // Same two-tick teardown as type 600.
                    if (this.hasFlags(1075838976)) {
                        this.destroy(false);
                    } else if (this.sprite.hasAnimFlag(4) && !this.hasFlags(1075838976)) {
                        this.addFlagBit(1075838976);
                    }
                    break;
                case 5:
                    if (this.sprite.hasAnimFlag(4)) {
                        this.setStage(3);
                        this.setAction(GameUtil.randomRange(3, 4));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only stage 4 is entered here, whatever the event number or flag, and the result is always
     * true.
     */
    public final boolean triggerEvent(int event, boolean flag) {
        this.setStage(4);
        return true;
    }

    /**
     * Shared stage logic for types 606 and 100, run after movement each tick.
     */
    private void updateWalker() {
        switch (this.stage) {
            case 0:
                // It wakes when the player comes within 240 pixels horizontally (61440) and 320
                // pixels vertically (81920).
                if (Math.abs(this.posX - GameState.player.posX) <= 61440 && Math.abs(this.posY - GameState.player.posY) <= 81920) {
                    this.setStage(10);
                    this.setAction(6);
                }
                break;
            case 1:
                break;
            case 2:
                break;
            case 3:
                this.attackOrTurn();
                break;
            case 4:
                if (this.hasFlags(1075838976)) {
                    this.destroy(false);
                } else if (this.sprite.hasAnimFlag(4)) {
                    // Death drop and teardown marker are set on the tick the animation flag
                    // appears, and the actor is destroyed on the next tick.
                    if (this.counters[11] != -1) {
                        ObjectSpawner.spawnObjects(this.posX, this.posY, this.counters[11], GameState.player.facing(), 0);
                    }

                    this.addFlagBit(1075838976);
                }
                break;
            case 5:
                // Reaction with tile 1 or 2 switches to action 20 once hitBottom is set. If the
                // animation ends first, flags 1077936128 are cleared and the same action replays.
                // Action 20 leads to 18, and 18 or any other reaction ends back in stage 10.
                if (this.sprite.tileIndex == 1) {
                    if (this.hitBottom) {
                        this.setAction(20);
                    } else if (this.sprite.hasAnimFlag(4)) {
                        this.clearFlags(1077936128);
                        this.setAction(1);
                    }
                } else if (this.sprite.hasAnimFlag(4) && this.sprite.tileIndex == 20) {
                    this.setAction(18);
                } else if (this.sprite.hasAnimFlag(4) && this.sprite.tileIndex == 18) {
                    this.setStage(10);
                    this.setAction(6);
                } else if (this.sprite.tileIndex == 2) {
                    if (this.hitBottom) {
                        this.setAction(20);
                    } else if (this.sprite.hasAnimFlag(4)) {
                        this.clearFlags(1077936128);
                        this.setAction(2);
                    }
                } else if (this.sprite.hasAnimFlag(4)) {
                    this.setStage(10);
                    this.setAction(6);
                }
                break;
            case 7:
                break;
            case 8:
                break;
            case 9:
                if (this.sprite.hasAnimFlag(4)) {
                    this.setStage(0);
                    this.setAction(4);
                }
                break;
            case 10:
                // Attack when the player is close, otherwise patrol between the anchor bounds
                if (this.isFacing(GameState.player) && Math.abs(this.posX - GameState.player.posX) <= this.counters[1] << 8 && Math.abs(this.posY - GameState.player.posY) <= 5120) {
                    this.setStage(3);
                    this.setAction(8);
                } else {
                    // If posY no longer matches the anchor, for example after dropping to another
                    // ledge, the anchor moves to the current spot so the patrol bounds follow the
                    // actor.
                    if (this.anchorY != this.posY) {
                        this.anchorX = this.posX;
                        this.anchorY = this.posY;
                    }

                    // Outward-only turn at counters[0] pixels from the anchor. It happens only
                    // when the player is within 20 pixels vertically, so otherwise the actor keeps
                    // walking past the bound.
                    if ((this.posX - this.anchorX >= (this.counters[0] << 8) && this.facing() == 1) || (this.posX - this.anchorX <= -(this.counters[0] << 8) && this.facing() == -1)) {
                        if (Math.abs(this.posY - GameState.player.posY) <= 5120) {
                            this.flipHorizontal();
                        }
                    }
                }
                break;
            case 495:
                // The counter runs until phase reaches 200, then returns to the anchor in stage 9
                // and raises the setup flag so setup runs again.
                this.phase++;
                if (this.phase >= 200) {
                    this.setStage(9);
                    this.setAction(24);
                    this.posX = this.anchorX;
                    this.posY = this.anchorY;
                    this.addFlagBit(1074266112);
                }
                break;
            default:
                break;
        }
    }

    /**
     * At the end of each attack, an even roll of 0 attacks again facing the player, otherwise the
     * actor turns away and resumes stage 10. hitPlayer() is called on every tick of the attack.
     */
    private void attackOrTurn() {
        if (this.sprite.hasAnimFlag(4)) {
            if (GameUtil.randomRange(0, 1) == 0) {
                this.faceToward(GameState.player);
                this.setAction(8);
            } else {
                this.flipHorizontal();
                this.setStage(10);
                this.setAction(6);
            }
        }

        this.hitPlayer();
    }

    private void handleHit() {
        // A lethal hit during tile 1 or 2 does not kill: HP is set to 1 and the reaction stage is
        // entered, so the next hit that lands outside those tiles finishes the actor. Clearing
        // sprite flag 4 at the end stops the new stage from reacting to the previous animation's
        // flag.
        if (this.hasFlags(1074790400)) {
            if (this.stats[0] <= 0) {
                if (this.sprite.tileIndex != 1 && this.sprite.tileIndex != 2) {
                    GameState.player.addExp(this.expReward);
                    this.setStage(4);
                    this.resetAnimation(21, 8);
                    if (GameData.entryValues[this.typeId] == 100) {
                        short specialMoneyId;
                        // Only type 100 drops loot. A counters[4] of 0 is replaced by stats[19],
                        // and any value of 0 or more spawns the counters[5] actor with a random
                        // sideways speed of -7..7 pixels and upward speed of -16..-9 pixels.
                        if (this.counters[4] == 0) {
                            this.counters[4] = this.stats[19];
                        }

                        Actor special;
                        if (this.counters[4] >= 0) {
                            special = (MonsterUnit) Actor.spawnActor(this.counters[5], this.posX, this.posY, false);
                            special.velX = GameUtil.randomRange(-7, 7) << 8;
                            special.velY = GameUtil.randomRange(-16, -9) << 8;
                            special.accelY = 512;
                        }

                        specialMoneyId = GameState.player.getStat(16402);
                        // On a roll of 1..100 at or below 50 an item actor appears. A further roll
                        // at or below 98 picks item id 0..12 with 7 remapped to 0, and higher
                        // rolls pick 13..16. The Gear's baseValue becomes the item actor's action.
                        if (GameUtil.randomRange(1, 100) <= 50) {
                            MonsterUnit normalSpawn = (MonsterUnit) Actor.spawnActor(specialMoneyId, this.posX, this.posY, false);
                            if (GameUtil.randomRange(1, 100) <= 98) {
                                normalSpawn.itemKind = 1;
                                normalSpawn.itemId = GameUtil.randomRange(0, 12);
                                if (normalSpawn.itemId == 7) {
                                    normalSpawn.itemId = 0;
                                }
                                Gear gear = Gear.create(normalSpawn.itemKind, normalSpawn.itemId, 1);
                                normalSpawn.setAction(gear.baseValue);
                            } else {
                                normalSpawn.itemKind = 1;
                                normalSpawn.itemId = GameUtil.randomRange(13, 16);
                                Gear gear = Gear.create(normalSpawn.itemKind, normalSpawn.itemId, 1);
                                normalSpawn.setAction(gear.baseValue);
                            }

                            normalSpawn.velX = GameUtil.randomRange(-7, 7) << 8;
                            normalSpawn.velY = GameUtil.randomRange(-16, -9) << 8;
                            normalSpawn.accelY = 512;
                        }
                    }
                } else {
                    this.stats[0] = 1;
                    this.setStage(5);
                }
            } else {
                this.faceToward(GameState.player);
                this.setStage(5);
            }

            this.clearFlags(1074790400);
            this.sprite.clearFlag(4);
        }

    }

    public final void onUpdate() {
        // Walks the actor list from GameState.actorHead through actorNext until -1 and checks
        // every other actor tagged 32. moveSpeed is added to velX before onContact() and taken
        // back off if no contact is reported, so it stays only when applyRide() runs.
        for (int i = GameState.actorHead; i != -1; i = GameState.actorNext[i]) {
            Actor other;
            if ((other = GameState.actors[i]) != this && other.hasTag(32)) {
                if (this.moveSpeed != 0) {
                    this.velX += this.moveSpeed;
                }

                if (other == this || !this.onContact(other)) {
                    if (this.moveSpeed != 0) {
                        this.velX -= this.moveSpeed;
                    }
                } else {
                    this.applyRide();
                }
            }
        }

    }

    public final boolean onContact(Actor other) {
        // For type 602, an actor that is not the current target is latched when
        // computeMoveFlags(other, 15) has a bit in 12, storing rideMask and target and returning
        // true. When the current target no longer overlaps the type-1 box, it is released and
        // false is returned. Every other path reaches the final true.
        short type = (short) GameData.entryValues[other.typeId];
        switch (type) {
            case 602:
                if (this.target != other || this.target == null) {
                    int flags;
                    if (((flags = this.computeMoveFlags(other, 15)) & 12) != 0) {
                        this.rideMask = flags;
                        this.target = other;
                        return true;
                    }
                    break;
                }

                this.target.getBox(1, Actor.boxA);
                this.getBox(1, Actor.boxB);
                if (this.target != other || GameUtil.rectsOverlap(Actor.boxA, Actor.boxB)) {
                    break;
                }

                this.rideMask = 0;
                this.target = null;
                return false;
            default:
                break;
        }

        return true;
    }

    public final void render(Graphics graphics) {
        super.render(graphics);
        int x;
        int y;
        // The 40-pixel timer bar uses countdown / 20 before scaling, so it shrinks in 20-tick
        // steps. With stat 16400 = 30 and countdown = 300, the fill is 40 * 15 / 30 = 20 pixels.
        // The HP bar is 59 * hp / max, so 30 of 60 gives 29 pixels.
        if (GameData.entryValues[this.typeId] == 604 && this.stage != 1 && this.stats[1] > 0) {
            this.getBox(1, Actor.boxA);
            x = (this.posX >> 8) - Camera.viewRect[0] - 30;
            y = (this.posY >> 8) - Camera.viewRect[1] - 90;
            graphics.setColor(15263865);
            graphics.drawRoundRect(x, y, 41, 5, 2, 2);
            graphics.setColor(16711680);
            graphics.fillRect(x + 1, y + 1, 40, 4);
            graphics.setColor(16777215);
            graphics.fillRect(x + 1, y + 1, 40 * (countdown / 20) / this.getStat(16400), 4);
            graphics.setColor(16711680);
            // Anchor 65 is Graphics.BASELINE | HCENTER, centring the text on x + 30.
            graphics.drawString(countdown / 20 + "\u79d2", x + 30, y - 8, 65);
            int hpX = x - 50;
            int hpWidth = 59 * this.stats[0] / this.stats[1];
            // The HP bar sits 85 pixels below the timer bar, 5 pixels above the actor's position.
            // The early return skips the boss bar for this type.
            y += 85;
            graphics.setColor(16777215);
            graphics.drawRect(hpX, y, 60, 7);
            graphics.setColor(14027531);
            graphics.fillRect(hpX + 1, y + 1, hpWidth, 6);
            return;
        }
        if ((GameData.entryValues[this.typeId] == 603 || GameData.entryValues[this.typeId] == 601 || GameData.entryValues[this.typeId] == 606) && this.stage != 4 && this.stats[1] > 0) {
            // Images are loaded once into static GameState fields. The boss portrait is chosen
            // only while bossImage is null, so the first boss to draw keeps its image for later
            // bosses. Level 17 and 23 portraits apply to a type 606 outside levels 12 and 19.
            if (GameState.hpBar == null) {
                GameState.hpBar = GameUtil.loadImage("BOSSxuetiao");
            }

            if (GameData.entryValues[this.typeId] == 603) {
                if (GameState.bossImage == null) {
                    GameState.bossImage = GameUtil.loadImage("daoshiBOSS");
                }
            } else if (GameData.entryValues[this.typeId] == 601) {
                if (GameState.bossImage == null) {
                    GameState.bossImage = GameUtil.loadImage("longBOSS");
                }
            } else if (GameData.entryValues[this.typeId] == 606 && (GameState.currentLevel == 12 || GameState.currentLevel == 19)) {
                if (GameState.bossImage == null) {
                    GameState.bossImage = GameUtil.loadImage("erenBOSS");
                }
            } else if (GameState.currentLevel == 17) {
                if (GameState.bossImage == null) {
                    GameState.bossImage = GameUtil.loadImage("jiqiBOSS");
                }
            } else if (GameState.currentLevel == 23 && GameState.bossImage == null) {
                GameState.bossImage = GameUtil.loadImage("luoshaBOSS");
            }

            // Both images use anchor 24 (TOP | RIGHT). The bar region's width is scaled by hp/max,
            // so a 150-pixel bar at 40 of 80 HP draws 75 pixels, ending at screen x 207, y 41.
            graphics.drawImage(GameState.bossImage, 240, 0, 24);
            graphics.drawRegion(GameState.hpBar, 0, 0, GameState.hpBar.getWidth() * this.stats[0] / this.stats[1], GameState.hpBar.getHeight(), 0, 207, 41, 24);
        }
    }
}

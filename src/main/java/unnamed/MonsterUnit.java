/*
 * Runs the per-tick behaviour and drawing for many kinds of level object that share one Actor
 * class. think() first runs the base Actor update, then picks a behaviour from
 * GameData.entryValues[typeId]: pickups, chips, touch-triggered debris, homing and falling
 * objects, a shared-hit target, encounter triggers, a follower of the player, camera zones, moving
 * platforms, an item-gated barrier, an item menu and projectiles. Most branches treat flag
 * 1074266112 as a first-tick marker: they read their parameters with getStat, choose a starting
 * stage, then clear the flag so setup runs once. Static fields carry state between instances and
 * other classes: clearedStages records finished numbered objects, lastTarget and battleActive gate
 * the camera zones, and the menu statics link the menu branch with render(). Projectiles set flag
 * 1074790400 on type-9 actors they face, and that branch answers by spawning objects.
 */
package unnamed;

import game.GameUtil;
import game.MenuScreen;

import javax.microedition.lcdui.Graphics;

/**
 * One class serves every type listed in think(); behaviour is chosen per instance from its type
 * entry and stage rather than by subclassing.
 */
public final class MonsterUnit
        extends Actor {
    /**
     * Indexed by stageIndex, which branches 501, 503 and updateDoor read from level stats, so that
     * stat must be below 50 or the access throws. Once an entry is true, those objects start in
     * their finished stage whenever they are spawned again.
     */
    public static boolean[] clearedStages = new boolean[50];
    private int stageIndex;
    /**
     * Shared by every type-503 instance: hits on any of them add to the same total, and it returns
     * to 0 only when the total reaches 5.
     */
    private static int attackCount;
    private int tileX;
    private int tileY;
    /**
     * Velocity pairs in 8.8 fixed point. Only row 0 is read here, giving branch 126 a fixed step
     * of -5 px in x and +8 px in y each tick.
     */
    private static int[][] moveTable = new int[][]{{-1280, 2048, 0, 2560, 1280, 2048}, {-1792, 1792, -662, 2472, 662, 2472, 1792, 1792}, {-2048, 1280, -1280, 2048, 0, 2560, 1280, 2048, 2048, 1280}};
    /**
     * Per-tick diagonal step for branch 121, chosen once on its first tick and stored shifted left
     * by 8.
     */
    private int shakeOffset;
    private int bulletTicks;
    private boolean activated;
    /**
     * Branch 300 indexes this array with its action, so that action must be 0 to 3. An entry of 1
     * removes the object on its next tick.
     */
    private static int[] slotUsed = new int[]{0, 0, 0, 0};
    /**
     * Holds the kind of the camera-zone object that last clamped the camera, or -1 before any zone
     * has done so. A change of value is what sets levelState to 2.
     */
    private static int lastTarget = -1;
    /**
     * True while an unfinished type-503 target is alive. While it is set, camera zones do not
     * re-clamp the camera.
     */
    public static boolean battleActive;
    private int chipValue;
    public int itemKind;
    public int itemId;
    public static int[] portalCells = new int[]{5, 15, 5, 13, 4, 16, 3, 13, 4, 16, 4, 16, 4, 16, 4, 12, 4, 12};
    /**
     * Number of entries in the item menu drawn by render(). The menu only opens when this is
     * non-zero, and menuCursor is kept within 0..menuCount-1.
     */
    public static int menuCount = 0;
    public static int menuCursor = 0;
    public static boolean exitRequested = false;
    public static boolean selectingItem = false;
    /**
     * Counts think() calls for branch 108. Stage 1 starts on the tick the count equals stepTarget.
     */
    private int stepCounter;
    private int stepTarget;
    /**
     * Spawn id read once by branch 9 and passed to ObjectSpawner when that object is triggered.
     */
    private int summonId;

    /**
     * Only itemId starts at 1; every other per-instance value starts at 0 or false. Type-specific
     * values are loaded on each branch's first tick.
     */
    public MonsterUnit() {
        this.stageIndex = 0;
        this.tileX = 0;
        this.tileY = 0;
        this.shakeOffset = 0;
        this.bulletTicks = 0;
        this.chipValue = 0;
        this.itemKind = 0;
        this.itemId = 1;
        this.stepCounter = 0;
        this.stepTarget = 0;
        this.summonId = 0;
    }

    /**
     * For actors tagged 8, collision is cleared and mask bits 0x1000001 are set before the base
     * reset runs.
     */
    @Override
    public final void reset() {
        if (this.hasTag(8)) {
            this.clearCollision();
            this.collisionMask |= 0x1000001;
        }
        super.reset();
    }

    /**
     * Returns false without running any type logic when the base update returns false; otherwise
     * it runs one branch per tick and returns true. Types with no case here get only the base
     * update.
     */
    public final boolean think() {
        if (!super.think()) {
            return false;
        }
        int objType = GameData.entryValues[this.typeId];
        switch (objType) {

            case 204: {
                MonsterUnit brick = this;
                // The first tick only clears the setup flag and disarms the object, so contact is
                // tested from the following tick.
                if (brick.hasFlags(1074266112)) {
                    brick.clearFlags(1074266112);
                    brick.activated = false;
                }
                else {
                    // The test box comes from loadRect keyed by kind, not from the sprite's
                    // current hitbox.
                    Actor.loadRect(brick.kind, boxA);
                    game.GameState.player.getBox(1, boxB);
                    // The first contact starts action 1. After that, activated stays true, so the
                    // object keeps moving with its own velocity and acceleration until its
                    // animation finishes (sprite flag 4) and it is removed.
                    if (GameUtil.rectsOverlap(boxA, boxB) && !brick.activated) {
                        brick.setAction(1);
                        brick.activated = true;
                    }
                    if (brick.activated) {
                        brick.posX += brick.velX;
                        brick.posY += brick.velY;
                        brick.velX += brick.accelX;
                        brick.velY += brick.accelY;
                    }
                    if (brick.activated && brick.sprite.hasFlag(4)) {
                        brick.destroy(false);
                    }
                }
                break;
            }

            case 126: {
                Actor reformer = this;
                if (reformer.hasFlags(1074266112)) {
                    reformer.clearFlags(1074266112);
                }
                // Velocity is reloaded from moveTable row 0 every tick, so accelX and accelY have
                // no effect on this type.
                reformer.velX = moveTable[0][0];
                reformer.velY = moveTable[0][1];
                reformer.posX += reformer.velX;
                reformer.posY += reformer.velY;
                // Leaving the screen beyond the isOffScreen(200, 200) margin removes it. Only in
                // action 0 does overlap with the player call tryAttack with stats[4], and this
                // repeats on every tick of contact.
                if (reformer.isOffScreen(200, 200)) {
                    reformer.destroy(false);
                }
                else if (reformer.action == 0) {
                    reformer.getBox(1, boxA);
                    game.GameState.player.getBox(1, boxB);
                    if (GameUtil.rectsOverlap(boxA, boxB)) {
                        game.GameState.player.tryAttack(reformer.stats[4]);
                    }
                }
                break;
            }

            case 121: {
                MonsterUnit ix = this;
                if (ix.hasFlags(1074266112)) {
                    ix.clearFlags(1074266112);
                    ix.setAction(0);
                    // Takes a random value from randomRange(10, 20) and moves it into fixed point.
                    // For example, 12 becomes 3072, so each tick the object moves 12 px down and
                    // 12 px sideways: leftward when facing() is 1, rightward otherwise.
                    ix.shakeOffset = GameUtil.randomRange(10, 20);
                    ix.shakeOffset <<= 8;
                }
                if (ix.facing() == 1) {
                    ix.posX -= ix.shakeOffset;
                    ix.posY += ix.shakeOffset;
                }
                else {
                    ix.posX += ix.shakeOffset;
                    ix.posY += ix.shakeOffset;
                }
                if (ix.isOffScreen(200, 200)) {
                    ix.destroy(false);
                }
                else if (ix.action == 0) {
                    ix.getBox(1, boxA);
                    game.GameState.player.getBox(1, boxB);
                    if (GameUtil.rectsOverlap(boxA, boxB)) {
                        game.GameState.player.tryAttack(ix.stats[4]);
                    }
                }
                break;
            }

            case 9: {
                MonsterUnit ix = this;
                if (ix.hasFlags(1074266112)) {
                    // summonId is read on the setup tick. The spawn below happens on the tick flag
                    // 1074790400 appears; updateBullet sets that flag on type-9 actors in action 0
                    // that its projectile faces.
                    ix.summonId = ix.getStat(16408);
                    ix.clearFlags(1074266112);
                }
                if (ix.hasFlags(1074790400)) {
                    // Switching to action 1 takes the object out of action 0, so later projectiles
                    // cannot trigger it again. It is removed once that animation finishes.
                    ix.setStage(4);
                    ix.setAction(1);
                    ix.addFlagBit(-2147483392);
                    ix.clearFlags(1074790400);
                    // Objects are spawned with the player's facing, not this actor's.
                    ObjectSpawner.spawnObjects(ix.posX, ix.posY, ix.summonId, game.GameState.player.facing(), 0);
                }
                else if (ix.action == 1 && ix.sprite.hasFlag(4)) {
                    ix.destroy(false);
                }
                break;
            }

            case 501: {
                MonsterUnit ix = this;
                if (ix.hasFlags(1074266112)) {
                    // The encounter kind is written to GameState on every spawn, even when the
                    // numbered stage is already cleared.
                    game.GameState.encounterKind = ix.getStat(16399);
                    ix.stageIndex = ix.getStat(16400);
                    // If already cleared, it plays action 1 in stage 9 and is removed when that
                    // animation ends, so the encounter cannot start again.
                    if (clearedStages[ix.stageIndex]) {
                        ix.setStage(9);
                        ix.setAction(1);
                    }
                    else {
                        ix.setStage(0);
                    }
                    ix.clearFlags(1074266112);
                }
                switch (ix.stage) {
                    case 0: {
                        Actor.loadRect(ix.kind, Actor.boxA);
                        game.GameState.player.getBox(1, Actor.boxB);
                        // Contact plus key mask 16384 switches to scene 32 and marks the encounter
                        // active. Completion is detected later, when GameState.slotStopped[3]
                        // becomes true; that array is then set to null, the object is removed and
                        // its stageIndex is marked cleared.
                        if (GameUtil.rectsOverlap(Actor.boxA, Actor.boxB) && KeyInput.isTriggered(16384)) {
                            game.GameState.setScene(32);
                            game.GameState.encounterActive = true;
                        }
                        if (game.GameState.slotStopped == null || !game.GameState.slotStopped[3]) break;
                        game.GameState.slotStopped = null;
                        ix.destroy(false);
                        clearedStages[ix.stageIndex] = true;
                        break;
                    }
                    case 9: {
                        if (!ix.sprite.hasFlag(4)) break;
                        ix.destroy(false);
                        break;
                    }
                }
                break;
            }

            case 502: {
                MonsterUnit ix = this;
                game.GameState.player.getBox(1, boxB);
                if (ix.hasFlags(1074266112)) {
                    // Places the actor 15 px (3840) behind the player, on the side opposite the
                    // player's facing, and 15 px above the top of the player's box 1. The same x
                    // is used as the snap position further down.
                    ix.posX = game.GameState.player.posX - game.GameState.player.facing() * 3840;
                    ix.posY = boxB[1] - 15 << 8;
                    ix.setFacing(game.GameState.player.facing());
                    ix.clearFlags(1074266112);
                }
                // The actor lives while Player2.companionTimer counts down by one per tick. When
                // it reaches 0, the else branch resets the timer and spawn flag and destroys both
                // Player2.companion and this actor.
                if (Player2.companionTimer > 0) {
                    --Player2.companionTimer;
                    ix.posY = boxB[1] - 15 << 8;
                    // tileX is a reference x built from the player's box and position, and tileY
                    // is this actor's x in pixels. The gap between them drives the catch-up logic
                    // below.
                    ix.tileX = boxB[0] - 15 * ix.facing() + game.GameState.player.posX >> 8;
                    ix.tileY = ix.posX >> 8;
                    if (ix.facing() == game.GameState.player.facing()) {
                        // With the same facing, a gap of more than 32 px starts a chase at 8
                        // px/tick (facing << 11) gaining 2 px/tick each tick. With opposite facing
                        // it gains 4 px/tick each tick, and once it is more than 15 px past the
                        // reference in its own facing direction, it turns to match the player and
                        // snaps behind.
                        if (Math.abs(ix.tileX - ix.tileY) > 32) {
                            ix.velX = ix.facing() << 11;
                            ix.accelX = ix.facing() << 9;
                        }
                    }
                    else {
                        ix.velX = ix.facing() << 11;
                        ix.accelX = ix.facing() << 10;
                        if ((ix.tileY - ix.tileX) * ix.facing() > 15) {
                            ix.setFacing(game.GameState.player.facing());
                            ix.velX = 0;
                            ix.accelX = 0;
                            ix.posX = game.GameState.player.posX - game.GameState.player.facing() * 3840;
                        }
                    }
                    // While the player is in stage 2 and faces the same way, this actor's speed is
                    // capped at the player's velX.
                    if (ix.velX > game.GameState.player.velX && game.GameState.player.stage == 2 && ix.facing() == game.GameState.player.facing()) {
                        ix.accelX = 0;
                        ix.velX = game.GameState.player.velX;
                    }
                    // Within 15 px of the reference while still moving, it stops and snaps to the
                    // follow position.
                    if (Math.abs(ix.tileX - ix.tileY) <= 15 && ix.velX != 0 && ix.facing() == game.GameState.player.facing()) {
                        ix.accelX = 0;
                        ix.velX = 0;
                        ix.posX = game.GameState.player.posX - game.GameState.player.facing() * 3840;
                    }
                    ix.velX += ix.accelX;
                    ix.velY += ix.accelY;
                    ix.posX += ix.velX;
                    ix.posY += ix.velY;
                    // Checked after moving: ending closer than 20 px (5120) to the player's x also
                    // snaps it back to 15 px behind the player.
                    if (Math.abs(ix.posX - game.GameState.player.posX) < 5120) {
                        ix.accelX = 0;
                        ix.velX = 0;
                        ix.posX = game.GameState.player.posX - game.GameState.player.facing() * 3840;
                    }
                    // Each time its sprite is ready, it spawns type 0 from the first corner of its
                    // box 2, passing the player's stats[4] as the last argument.
                    if (ix.isSpriteReady()) {
                        ix.getBox(2, boxA);
                        ObjectSpawner.spawnObjects(boxA[0] << 8, boxA[1] << 8, 0, ix.facing(), game.GameState.player.stats[4]);
                    }
                }
                else {
                    Player2.companionTimer = 0;
                    Player2.companionSpawned = false;
                    Player2.companion.destroy(false);
                    Player2.companion = null;
                    ix.destroy(false);
                }
                break;
            }

            case 2: {
                MonsterUnit ix = this;
                ix.checkAutoUse();
                break;
            }

            case 1000: {
                MonsterUnit monsterUnit2 = this;
                if (monsterUnit2.hasFlags(1074266112)) {
                    monsterUnit2.clearFlags(1074266112);
                }
                // Removed when its animation ends. If the animation ended on tile 9, it also sets
                // Player2.skillTrigger and clears BossActor.paused.
                if (monsterUnit2.sprite.hasFlag(4)) {
                    if (monsterUnit2.sprite.tileIndex == 9) {
                        Player2.skillTrigger = true;
                        BossActor.paused = false;
                    }
                    monsterUnit2.destroy(false);
                }
                break;
            }

            case 3: {
                MonsterUnit ix = this;
                if (ix.hasFlags(1074266112)) {
                    // counters 0..3 hold the zone's x, y, width and height in screen units of 240
                    // by 320 px.
                    ix.counters[0] = ix.getStat(16399);
                    ix.counters[1] = ix.getStat(16400);
                    ix.counters[2] = ix.getStat(16401);
                    ix.counters[3] = ix.getStat(16402);
                    ix.clearFlags(1074266112);
                }
                // The player's next position (position plus velocity, in pixels) is tested, so the
                // zone takes over one tick before the player actually enters it.
                int px = game.GameState.player.posX + game.GameState.player.velX >> 8;
                int py = game.GameState.player.posY + game.GameState.player.velY >> 8;
                boolean xInside = px >= ix.counters[0] * 240 && px <= (ix.counters[0] + ix.counters[2]) * 240 - 1;
                boolean yInside = py >= ix.counters[1] * 320 && py <= (ix.counters[1] + ix.counters[3]) * 320 - 1;
                // Example: counters {2,1,1,1} cover x 480..719 and y 320..639, giving camera
                // limits 480, 320, 720, 640. A zone applies when no battle is active and either no
                // zone has applied yet or the player is inside it. While lastTarget is -1, the
                // first zone ticked claims the camera wherever the player is.
                if (!battleActive && (lastTarget == -1 || xInside && yInside)) {
                    Camera.clamped = true;

                    // Limits are cast to short, so zone edges must stay within 32767 px.
                    Camera.limits[0] = (short) (ix.counters[0] * 240);
                    Camera.limits[1] = (short) (ix.counters[1] * 320);
                    Camera.limits[2] = (short) (Camera.limits[0] + ix.counters[2] * 240);
                    Camera.limits[3] = (short) (Camera.limits[1] + ix.counters[3] * 320);
                    Camera.updateCamera(false);
                    // levelState is set to 2 only when a different zone takes over, not on every
                    // tick spent inside the same zone.
                    if (lastTarget != ix.kind) {
                        game.GameState.levelState = 2;
                    }
                    lastTarget = ix.kind;
                }
                break;
            }

            case 107: {
                this.updateDoor();
                break;
            }

            case 300: {
                MonsterUnit ix = this;
                if (ix.hasFlags(1074266112)) {
                    ix.counters[0] = ix.getStat(16399);
                    ix.clearFlags(1074266112);
                }
                // Only the lookup by action and the removal are acted on here; contact plus key
                // 16384 just resets the input.
                if (slotUsed[ix.action] == 1) {
                    ix.destroy(false);
                }
                else {
                    ix.getBox(1, boxA);
                    game.GameState.player.getBox(1, boxB);
                    if (GameUtil.rectsOverlap(boxA, boxB) && KeyInput.isTriggered(16384)) {
                        KeyInput.reset();
                    }
                }
                break;
            }

            case 211: {
                MonsterUnit ix = this;
                if (ix.hasFlags(1074266112)) {
                    // Stage 0 coasts, stage 1 homes in on the player, and stage 2 plays action 1
                    // and is removed when it finishes.
                    ix.setStage(0);
                    ix.clearFlags(1074266112);
                }
                else {
                    int hyp;
                    int targetX;
                    int targetY;
                    int dx;
                    int dy;
                    switch (ix.stage) {
                        case 0: {
                            ix.posX += ix.velX;
                            ix.posY += ix.velY;
                            ix.velX += ix.accelX;
                            ix.velY += ix.accelY;
                            // Once the vertical velocity stops being negative, both velocities are
                            // zeroed. Acceleration is still added each tick, so the object can
                            // start moving again on the next tick.
                            if (ix.velY >= 0) {
                                ix.velY = 0;
                                ix.velX = 0;
                            }
                            targetX = ix.posX - game.GameState.player.posX;
                            targetY = ix.posY - game.GameState.player.posY;
                            // Squared distance in fixed point; 655360000 is 25600 squared, so
                            // homing starts once the object is within 100 px of the player's
                            // position.
                            hyp = targetX * targetX + targetY * targetY;
                            if (hyp > 655360000) break;
                            ix.setStage(1);
                            break;
                        }
                        case 1: {
                            int targetX2 = game.GameState.player.posX;
                            int targetY2 = game.GameState.player.posY - 8192;
                            dx = targetX2 - ix.posX;
                            dy = targetY2 - ix.posY;
                            // Each axis moves a fifth of the remaining gap toward a point 32 px
                            // (8192) above the player, but never less than 5 px (1280). Example: a
                            // gap of 10000 moves 2000; a gap of 3000 gives 600, which is raised to
                            // 1280. A gap of 0 counts as non-negative and also becomes 1280.
                            if ((dx /= 5) < 1280 && dx >= 0) {
                                dx = 1280;
                            }
                            if (dx > -1280 && dx < 0) {
                                dx = -1280;
                            }
                            if ((dy /= 5) < 1280 && dy >= 0) {
                                dy = 1280;
                            }
                            if (dy > -1280 && dy < 0) {
                                dy = -1280;
                            }
                            ix.posX += dx;
                            ix.posY += dy;
                            ix.getBox(1, boxA);
                            game.GameState.player.getBox(1, boxB);
                            // Contact with the player's box 1 ends homing and starts the final
                            // animation.
                            if (!GameUtil.rectsOverlap(boxA, boxB)) break;
                            ix.setStage(2);
                            ix.setAction(1);
                            break;
                        }
                        case 2: {
                            if (!ix.sprite.hasFlag(4)) break;
                            ix.destroy(false);
                        }
                    }
                }
                break;
            }

            case 109: {
                MonsterUnit ix = this;
                if (ix.hasFlags(1074266112)) {
                    ix.clearFlags(1074266112);
                    ix.setStage(0);
                }
                Actor.loadRect(ix.kind, Actor.boxA);
                game.GameState.player.getBox(1, Actor.boxB);
                // Opening needs contact, stage 0, a non-empty menu and key mask 16384. The cursor
                // starts on the last entry, the input is reset, and break skips the stage-1 checks
                // until the next tick.
                if (GameUtil.rectsOverlap(Actor.boxA, Actor.boxB) && ix.stage == 0 && menuCount != 0 && KeyInput.isTriggered(16384)) {
                    ix.setStage(1);
                    menuCursor = menuCount - 1;
                    selectingItem = true;
                    KeyInput.reset();
                    break;
                }
                if (ix.stage == 1) {
                    // Key mask 1 moves the cursor toward 0 and mask 2 toward menuCount-1, each
                    // clamped at the end. Mask 8192 closes the menu. Mask 20480, held or
                    // triggered, sets exitRequested and ends selection but leaves the stage at 1.
                    if (KeyInput.isTriggered(1)) {
                        if (--menuCursor < 0) {
                            menuCursor = 0;
                        }
                        KeyInput.reset();
                    }
                    else if (KeyInput.isTriggered(2)) {
                        if (++menuCursor > menuCount - 1) {
                            menuCursor = menuCount - 1;
                        }
                        KeyInput.reset();
                    }
                    else if (KeyInput.isTriggered(8192)) {
                        ix.setStage(0);
                        selectingItem = false;
                        KeyInput.reset();
                    }
                    else if (KeyInput.isTriggered(20480) || KeyInput.isPressed(20480)) {
                        exitRequested = true;
                        selectingItem = false;
                    }
                }
                break;
            }

            case 4: {
                this.updateBullet();
                break;
            }

            case 7: {
                MonsterUnit ix = this;
                if (ix.hasFlags(1074266112)) {
                    ix.clearFlags(1074266112);
                    break;
                }
                // After moving with collision, landing stops horizontal drift. Touching the player
                // adds one of itemKind/itemId to the inventory, shows a message taken from a new
                // Gear's description, and removes the pickup.
                ix.moveAndCollide();
                if (ix.hitBottom) {
                    ix.velX = 0;
                }
                if (ix.collidesWith(game.GameState.player)) {
                    game.Inventory.addItem(ix.itemKind, ix.itemId, 1);
                    game.Gear gear = game.Gear.create(ix.itemKind, ix.itemId, 1);
                    game.GameState.player.addMessage(0, gear.describe(0), (byte) 0);
                    ix.destroy(false);
                }
                // dropped items vanish after a while unless picked up
                if (ix.kind < 0 && ix.idleTicks++ > 300 && !ix.hasFlags(-2147483520)) {
                    // Because of the short-circuit, idleTicks only advances when kind is negative.
                    // The object is removed on the tick the count passes 300, unless flag
                    // -2147483520 is set.
                    ix.destroy(false);
                }
                break;
            }

            case 8: {
                MonsterUnit ix = this;
                if (ix.hasFlags(1074266112)) {
                    ix.clearFlags(1074266112);
                    int roll;
                    // Sets the chip value once, on the setup tick: a roll of 50 or less gives 1
                    // chip (stage/action 0), 51 to 90 gives 10 (stage/action 1), and anything
                    // higher gives 100 (stage/action 2).
                    if ((roll = GameUtil.randomRange(1, 100)) <= 50) {
                        ix.chipValue = 1;
                        ix.setStage(0);
                        ix.setAction(0);
                        break;
                    }
                    if (roll <= 90) {
                        ix.chipValue = 10;
                        ix.setStage(1);
                        ix.setAction(1);
                        break;
                    }
                    ix.chipValue = 100;
                    ix.setStage(2);
                    ix.setAction(2);
                    break;
                }
                Player2 player = game.GameState.player;
                ix.moveAndCollide();
                // On landing, all velocity and acceleration are zeroed, so the chip stays where it
                // lands.
                if (ix.hitBottom) {
                    ix.accelY = 0;
                    ix.velY = 0;
                    ix.accelX = 0;
                    ix.velX = 0;
                }
                // Touching the player credits chipValue through Player2.addChips and a message.
                // After destroy, flag -2147483520 is set on this actor.
                if (ix.collidesWith(player)) {
                    game.GameState.player.addMessage(ix.chipValue, "\u6676\u7247+" + ix.chipValue, (byte) 1);
                    Player2.addChips(ix.chipValue);
                    ix.destroy(false);
                    ix.addFlagBit(-2147483520);
                    break;
                }
                if (ix.kind < 0 && ix.idleTicks++ > 300 && !ix.hasFlags(-2147483520)) {
                    ix.destroy(false);
                }
                break;
            }

            case 108: {
                MonsterUnit ix = this;
                if (ix.hasFlags(1074266112)) {
                    // stepTarget is read once from the stat. Equality is tested before the
                    // increment, so with stepTarget 3 the switch happens on the fourth think()
                    // counting the setup tick, and with 0 it happens on the setup tick itself.
                    // Later counts never match again, but stage 1 stays.
                    ix.stepTarget = ix.getStat(16399);
                    ix.stepCounter = 0;
                    ix.setStage(0);
                    ix.clearFlags(1074266112);
                }
                if (ix.stepCounter == ix.stepTarget) {
                    ix.setStage(1);
                    ix.setAction(0);
                }
                ix.stepCounter++;
                if (ix.stage == 1 && ix.isSpriteReady()) {
                    // In stage 1, every tick with a ready sprite spawns objects whose id is the
                    // current animation frame index.
                    int spawnId = ix.getFrameIndex();
                    ObjectSpawner.spawnObjects(ix.posX, ix.posY, spawnId, ix.facing(), 0);
                }
                break;
            }

            case 214: {
                // moving platform: counters[5]/[6] are the travel bounds, counters[7] the direction
                MonsterUnit platform = this;
                if (platform.hasFlags(1074266112)) {
                    platform.clearFlags(1074266112);
                    // counters 0 to 4 hold the speed in px/tick, travel distance in px, axis and
                    // direction code (0 and 1 vertical, 2 and 3 horizontal), wait time, and start
                    // mode.
                    platform.counters[4] = platform.getStat(16403);
                    platform.counters[0] = platform.getStat(16399);
                    platform.counters[1] = platform.getStat(16400);
                    platform.counters[2] = platform.getStat(16401);
                    platform.counters[3] = platform.getStat(16402);
                    // Codes 0 and 2 first move in the negative direction, codes 1 and 3 in the
                    // positive direction. counters[5] is the bound checked while counters[7] is 1,
                    // and counters[6] while it is -1. Example: code 0, origin y 100 px, distance
                    // 40 gives direction -1, [5]=100 and [6]=60, so the platform first travels up
                    // to y 60 px.
                    if (platform.counters[2] == 0) {
                        platform.counters[7] = -1;
                        platform.counters[5] = platform.originY >> 8;
                        platform.counters[6] = (platform.originY >> 8) + platform.counters[1] * platform.counters[7];
                    }
                    else if (platform.counters[2] == 1) {
                        platform.counters[7] = 1;
                        platform.counters[6] = platform.originY >> 8;
                        platform.counters[5] = (platform.originY >> 8) + platform.counters[1] * platform.counters[7];
                    }
                    else if (platform.counters[2] == 2) {
                        platform.counters[7] = -1;
                        platform.counters[5] = platform.originX >> 8;
                        platform.counters[6] = (platform.originX >> 8) + platform.counters[1] * platform.counters[7];
                    }
                    else if (platform.counters[2] == 3) {
                        platform.counters[7] = 1;
                        platform.counters[6] = platform.originX >> 8;
                        platform.counters[5] = (platform.originX >> 8) + platform.counters[1] * platform.counters[7];
                    }
                    platform.setStage(0);
                    break;
                }
                // Contact handling is left to the player, which is given this platform every tick
                // before the move.
                game.GameState.player.onContact(platform);
                platform.idleTicks += platform.tickStep();
                switch (platform.stage) {
                    case 0:
                        // Mode 1 starts moving once idleTicks exceeds counters[3] times
                        // tickStep(). Vertical codes set velY and horizontal codes set velX.
                        if (platform.counters[4] == 1) {
                            if (platform.idleTicks > platform.counters[3] * platform.tickStep()) {
                                platform.setStage(1);
                                if (platform.counters[2] != 1 && platform.counters[2] != 0) {
                                    // The sign comes only from counters[7], because abs drops the
                                    // sign of counters[0]. Example: speed 2 with direction -1
                                    // gives -512, i.e. -2 px per tick.
                                    platform.velX = Math.abs(platform.counters[0]) * platform.counters[7] << 8;
                                    break;
                                }
                                platform.velY = Math.abs(platform.counters[0]) * platform.counters[7] << 8;
                            }
                            break;
                        }
                        // Mode 0 starts when the player's target is this platform or when the
                        // platform is away from its origin. After clamping at the far bound it
                        // therefore heads back at once; it rests at the origin bound, waiting for
                        // a rider, when the origin is a whole pixel.
                        if (platform.counters[4] == 0 && (game.GameState.player.target == platform || platform.originY != platform.posY || platform.originX != platform.posX)) {
                            platform.setStage(1);
                            if (platform.counters[2] != 1 && platform.counters[2] != 0) {
                                platform.velX = Math.abs(platform.counters[0]) * platform.counters[7] << 8;
                                break;
                            }
                            platform.velY = Math.abs(platform.counters[0]) * platform.counters[7] << 8;
                        }
                        break;
                    case 1:
                        // After advance(), reaching or passing the bound for the current direction
                        // clamps the position to that bound, flips counters[7] and returns to
                        // stage 0 to wait or restart.
                        platform.advance();
                        if (platform.counters[7] == 1) {
                            if (platform.counters[2] != 1 && platform.counters[2] != 0) {
                                if (platform.posX >= platform.counters[5] << 8) {
                                    platform.posX = platform.counters[5] << 8;
                                    platform.counters[7] = -platform.counters[7];
                                    platform.setStage(0);
                                }
                                break;
                            }
                            if (platform.posY >= platform.counters[5] << 8) {
                                platform.posY = platform.counters[5] << 8;
                                platform.counters[7] = -platform.counters[7];
                                platform.setStage(0);
                            }
                            break;
                        }
                        if (platform.counters[2] != 1 && platform.counters[2] != 0) {
                            if (platform.posX <= platform.counters[6] << 8) {
                                platform.posX = platform.counters[6] << 8;
                                platform.counters[7] = -platform.counters[7];
                                platform.setStage(0);
                            }
                            break;
                        }
                        if (platform.posY <= platform.counters[6] << 8) {
                            platform.posY = platform.counters[6] << 8;
                            platform.counters[7] = -platform.counters[7];
                            platform.setStage(0);
                        }
                        break;
                    default:
                        break;
                }
                // A rider's y is pinned to the platform's top box edge every tick. On horizontal
                // platforms the player's moveSpeed follows velX, and it is zeroed whenever the
                // platform rests.
                if (game.GameState.player.target != null && game.GameState.player.target == platform) {
                    game.GameState.player.posY = platform.posY + (platform.sprite.boxes[1] << 8);
                    if (platform.counters[2] == 2 || platform.counters[2] == 3) {
                        game.GameState.player.moveSpeed = platform.velX;
                    }
                    if (platform.stage == 0) {
                        game.GameState.player.moveSpeed = 0;
                    }
                }
                break;
            }

            case 503: {
                MonsterUnit ix = this;
                if (ix.hasFlags(1074266112)) {
                    // stageIndex comes from the stat. If that stage is already cleared, it plays
                    // its finishing action and is removed; otherwise it starts the battle.
                    ix.stageIndex = ix.getStat(16399);
                    if (clearedStages[ix.stageIndex]) {
                        ScreenEffects.flags[14] = 0;
                        ix.setStage(9);
                        ix.setAction(2);
                        ix.sprite.setFlag(8);
                    }
                    else {
                        // An uncleared target sets battleActive (which blocks camera zones), shows
                        // the bar through ScreenEffects.flags[14], and sets both stats[0] and
                        // stats[1] to 5 as the current and maximum values.
                        battleActive = true;
                        ix.setStage(0);
                        ScreenEffects.flags[14] = 1;
                        ix.stats[1] = ix.stats[0] = 5;
                        ScreenEffects.setBarMax(ix.stats[1]);
                    }
                    ix.clearFlags(1074266112);
                }
                switch (ix.stage) {
                    case 0: {
                        // Each tick carrying flag 1074790400 costs one point and adds one hit to
                        // the shared count; the bar always shows stats[0].
                        if (ix.hasFlags(1074790400)) {
                            ix.stats[0]--;
                            attackCount++;
                            ix.clearFlags(1074790400);
                        }
                        ScreenEffects.setBarValue(ix.stats[0]);
                        Math.abs(ix.posX >> 8 - game.GameState.player.posX >> 8);
                        // At 5 shared hits it hides the bar, shows a message, calls
                        // resetAnimation(1, 8), increments EventManager.variables[9], marks the
                        // map cell of the player's screen (pixel x / 240, y / 320) and records
                        // stageIndex as cleared. battleActive is released only when action 1
                        // finishes and the object is removed.
                        if (attackCount >= 5) {
                            ScreenEffects.flags[14] = 0;
                            game.GameState.player.addMessage(0, "\u6b64\u636e\u70b9\u5df2\u653b\u7834", (byte) 0);
                            attackCount = 0;
                            ix.resetAnimation(1, 8);
                            EventManager.variables[9]++;
                            MapScreen.markCell((game.GameState.player.posX >> 8) / 240, (game.GameState.player.posY >> 8) / 320);
                            clearedStages[ix.stageIndex] = true;
                        }
                        if (ix.action == 1 && ix.sprite.hasFlag(4)) {
                            battleActive = false;
                            ix.destroy(false);
                        }
                        break;
                    }
                    case 9: {
                        if (!ix.sprite.hasFlag(4)) break;
                        ix.destroy(false);
                        break;
                    }
                }
                break;
            }
        }
        return true;
    }

    /**
     * Per-tick projectile update. Stage 0 flies and looks for a hit; after the first hit, stage 1
     * stops moving and damages every valid overlapping actor each tick until its animation ends.
     */
    private void updateBullet() {
        MonsterUnit ix = this;
        if (ix.hasFlags(1074266112)) {
            ix.clearFlags(1074266112);
            ix.setStage(0);
            ix.bulletTicks = 0;
            return;
        }
        if (ix.stage == 1) {
            // Walks GameState's actor list through actorHead and actorNext. A target counts only
            // if bit 0 of its entryLevels is set, it has health left, it is not paused, it carries
            // flag -2147483640 and it collides with this projectile. Damage is the fixed
            // MenuScreen.rectTable[3][0], not the projectile's stats.
            for (int index = game.GameState.actorHead; index != -1; index = game.GameState.actorNext[index]) {
                Actor[] actors = game.GameState.actors;
                Actor target = actors[index];
                if ((GameData.entryLevels[target.typeId] & 1) == 0 || target.stats[0] <= 0 || target.pauseTimer > 0 || !target.hasFlags(-2147483640) || !ix.collidesWith(target)) continue;
                target.tryAttack(MenuScreen.rectTable[3][0]);
            }
            if (ix.sprite.hasFlag(4)) {
                ix.destroy(false);
            }
            return;
        }
        // In the battleScene or menuScene levels, the projectile is removed outside the fixed area
        // 0..240 by 0..320 px. Elsewhere it is removed once it is 240 px or more from the player
        // horizontally, or 320 px or more vertically.
        if (game.GameState.currentLevel == Player2.battleScene || game.GameState.currentLevel == Player2.menuScene ? ix.posX >= 61440 || ix.posX <= 0 || ix.posY >= 81920 || ix.posY <= 0 : Math.abs(ix.posX - game.GameState.player.posX) >= 61440 || Math.abs(ix.posY - game.GameState.player.posY) >= 81920) {
            ix.destroy(false);
            return;
        }
        // Mode 1 aims only while velX is still 0, from the first corner of its box 2 toward the
        // centre of the player's box 1. A box 2 with zero width or height postpones aiming.
        if (ix.targetMode == 1) {
            game.GameState.player.getBox(1, boxA);
            int targetX = (boxA[0] + boxA[2]) / 2 << 8;
            int targetY = (boxA[1] + boxA[3]) / 2 << 8;
            ix.getBox(2, boxA);
            if (boxA[0] != boxA[2] && boxA[1] != boxA[3] && ix.velX == 0) {
                int angle = GameUtil.angleOf(targetX - (boxA[0] << 8), targetY - (boxA[1] << 8));
                ix.velX = GameUtil.cosScaled(30, angle) << 8;
                ix.velY = GameUtil.sinScaled(27, angle) << 8;
            }
        }
        if (ix.targetMode == 3) {
            Actor nearest;
            // Mode 3 needs both a nearest actor and an existing Player2.companion, or it is
            // removed. Its aim is taken from the companion's box toward that actor's box centre.
            if ((nearest = ix.findNearest(-1, -1, 1, 240, 0, 0)) == null || Player2.companion == null) {
                ix.destroy(false);
                return;
            }
            nearest.getBox(1, boxA);
            int targetX = (boxA[0] + boxA[2]) / 2 << 8;
            int targetY = (boxA[1] + boxA[3]) / 2 << 8;
            Player2.companion.getBox(1, boxA);
            if (boxA[0] != boxA[2] && boxA[1] != boxA[3] && ix.velX == 0) {
                int angle = GameUtil.angleOf(targetX - (boxA[0] << 8), targetY - (boxA[1] << 8));
                ix.velX = GameUtil.cosScaled(30, angle) << 8;
                ix.velY = GameUtil.sinScaled(27, angle) << 8;
            }
        }
        // Position advances with the old velocity before acceleration is added, so a change in
        // acceleration shows one tick later.
        ix.posX += ix.velX;
        ix.posY += ix.velY;
        ix.velX += ix.accelX;
        ix.velY += ix.accelY;
        ix.tickAnimation();
        ix.getBox(1, boxA);
        // computeCollisions sets hitBottom. A projectile with actsOnLanding that lands while still
        // moving vertically switches to nextAction and stage 1.
        ix.computeCollisions(boxA, ix.facing());
        if (ix.actsOnLanding && ix.velY != 0 && ix.hitBottom) {
            ix.setAction(ix.nextAction);
            ix.setStage(1);
        }
        if (ix.targetMode == 4 || ix.targetMode == 5 || ix.targetMode == 3) {
            ix.getBox(2, boxA);
            for (int index = game.GameState.actorHead; index != -1; index = game.GameState.actorNext[index]) {
                Actor[] actors = game.GameState.actors;
                Actor target = actors[index];
                // A type-9 actor in action 0 that this projectile faces is flagged 1074790400,
                // which makes it spawn its objects in think(). This happens even when no damage
                // target is found.
                if (GameData.entryValues[target.typeId] == 9 && target.action == 0 && ix.isFacing(target)) {
                    target.addFlagBit(1074790400);
                }
                // Only the first valid target is hit: after the hit the method returns, so at most
                // one actor is damaged per tick of flight.
                if ((GameData.entryLevels[target.typeId] & 1) == 0 || target.stats[0] <= 0 || target.pauseTimer > 0 || !target.hasFlags(-2147483640) || !ix.isFacing(target)) continue;
                // The combo count rises by stats[0] of equipped slot 3 when Player2.shownPending
                // is set and that slot holds item 15; otherwise it rises by one.
                if (Player2.shownPending && game.Inventory.equippedSlots[3].itemId == 15) {
                    Player2.comboHits += game.Inventory.equippedSlots[3].stats[0];
                }
                else {
                    ++Player2.comboHits;
                }
                ix.addFlagBit(1073807360);
                target.addFlagBit(1082130432);
                boolean killed = target.computeDamage(ix);
                target.getBox(1, boxA);
                Actor child = null;
                // If this projectile's 16399 stat is non-negative, an effect of the player's 16399
                // type is spawned: at the screen centre (scroll plus 120, 160) on a kill,
                // otherwise at the target's box centre, since (a + b) << 7 equals the midpoint in
                // fixed point.
                if (ix.getStat(16399) >= 0) {
                    if (killed) {
                        child = Actor.spawnActor(game.GameState.player.getStat(16399), 120 + Camera.scrollX << 8, 160 + Camera.scrollY << 8, false);
                        child.setFacing(game.GameState.player.facing());
                    }
                    else {
                        child = Actor.spawnActor(game.GameState.player.getStat(16399), boxA[0] + boxA[2] << 7, boxA[3] + boxA[1] << 7, false);
                    }
                    child.setFacing(game.GameState.player.facing());
                }
                if (child != null) {
                    // The effect lasts 100 ticks: action 4 after a kill, otherwise a random action
                    // from randomRange(0, 3).
                    child.duration = 100;
                    if (!killed) {
                        child.setAction(GameUtil.randomRange(0, 3));
                    }
                    else {
                        child.setAction(4);
                    }
                }
                ix.setAction(ix.nextAction);
                ix.setStage(1);
                return;
            }
        }
        // Modes 0, 1 and 5 with positive stats[4] use the facing-based player hit below. Other
        // modes with positive stats[4], except 3 and 4, call hitPlayer instead.
        if (ix.targetMode != 0 && ix.targetMode != 1 && ix.targetMode != 5 || ix.stats[4] <= 0) {
            if (ix.stats[4] > 0 && ix.targetMode != 4 && ix.targetMode != 5 && ix.targetMode != 3) {
                ix.hitPlayer();
            }
        }
        else {
            ix.getBox(2, boxA);
            // With an empty box 2, the method returns before the lifetime checks and before
            // bulletTicks is counted.
            if (boxA[0] == boxA[2] || boxA[1] == boxA[3]) {
                return;
            }
            // A hit deals stats[4] to the player, may spawn a 100-tick effect at the player's box
            // centre, and moves the projectile into stage 1 with nextAction.
            if (ix.isFacing(game.GameState.player)) {
                game.GameState.player.tryAttack(ix.stats[4]);
                game.GameState.player.getBox(1, boxA);
                Actor child = null;
                if (ix.getStat(16399) >= 0) {
                    child = Actor.spawnActor(game.GameState.player.getStat(16399), boxA[0] + boxA[2] << 7, boxA[3] + boxA[1] << 7, ix.facing() == -1);
                }
                if (child != null) {
                    child.duration = 100;
                    child.setAction(1);
                }
                ix.setAction(ix.nextAction);
                ix.setStage(1);
            }
        }
        // Removed when its animation ends, unless keepAlive is set, or when it is beyond the
        // isOffScreen(50, 50) margin. bulletTicks is only counted on ticks where it survives.
        if (ix.sprite.hasFlag(4) && !ix.keepAlive) {
            ix.destroy(false);
            return;
        }
        if (ix.isOffScreen(50, 50)) {
            ix.destroy(false);
            return;
        }
        ++ix.bulletTicks;
    }

    /**
     * On setup, an already cleared stageIndex starts the barrier open (stage 1, action 2, sprite
     * flag 8); otherwise it starts closed in stage 0.
     */
    private void updateDoor() {
        MonsterUnit pet = this;
        if (pet.hasFlags(1074266112)) {
            pet.stageIndex = pet.getStat(16399);
            if (clearedStages[pet.stageIndex]) {
                pet.setStage(1);
                pet.setAction(2);
                pet.sprite.setFlag(8);
            }
            else {
                pet.setStage(0);
            }
            pet.clearFlags(1074266112);
        }
        else if (pet.stage == 0 && Math.abs(game.GameState.player.posX - pet.posX >> 8) <= 20 && game.GameState.player.isTouching(pet) && KeyInput.isTriggered(16384)) {
            KeyInput.reset();
            // Scans stackItems for the first Gear whose description ends with the key suffix. Only
            // that one item is used; the barrier opens with action 1 and its stageIndex is
            // recorded as cleared. If none matches, a message is shown and it stays closed.
            for (int i = 0; i < game.Inventory.stackItems.size(); ++i) {
                game.Gear equip = (game.Gear) game.Inventory.stackItems.elementAt(i);

                if (!equip.describe(0).endsWith("钥匙")) continue;
                game.Inventory.useItem(i);
                pet.setStage(1);
                pet.setAction(1);
                pet.sprite.setFlag(8);
                clearedStages[pet.stageIndex] = true;
                game.GameState.player.addMessage(0, "使用恶魔钥匙", (byte) 0);
                return;
            }
            game.GameState.player.addMessage(0, "需要恶魔钥匙", (byte) 0);
        }
    }

    /**
     * Type 109 draws its own menu only while open (stage 1) and draws nothing while closed. Every
     * other type falls back to the base render.
     */
    public final void render(Graphics g) {
        MonsterUnit ix = this;
        switch (GameData.entryValues[ix.typeId]) {
            case 109: {
                if (ix.stage != 1) break;
                int menuY = 60;


                // The frame height grows 25 px per entry. Example: with menuCount 3 it is 105 px
                // tall, and the label's bottom edge sits at y 145.
                ScreenEffects.drawFrame(g, 70, 40, 100, 55 + (menuCount - 1) * 25, 0);

                g.setColor(0);
                // Anchor 40 is BOTTOM | RIGHT in MIDP Graphics, so (170, y) is the label's
                // bottom-right corner.
                g.drawString("返回", 170, 95 + (menuCount - 1) * 25, 40);

                // A new Sprite is built from GameData.itemList[imageIndex] on every call. Its
                // frame i is drawn as menu entry i at x 120, starting at y 60 and stepping 25 px.
                Sprite itemSprite = new Sprite(GameData.itemList[ix.imageIndex]);

                for (int i = 0; i <= menuCount - 1; i++) {

                    itemSprite.setFrame(i);
                    itemSprite.setPosition(120, menuY);
                    itemSprite.paintScreen(g);
                    menuY += 25;
                }
                if (ix.action != 9) ix.setAction(9);
                // After the loop, menuY is 60 + 25 × menuCount, so the cursor lands at y 64 + 25 ×
                // menuCursor; cursor 1 gives y 89. The cursor sprite is forced to action 9 and its
                // animation is advanced here in render rather than in think.
                ix.sprite.setPosition(120, menuY - menuCount * 25 + 4 + menuCursor * 25);
                ix.sprite.paintScreen(g);
                ix.tickAnimation();
                break;
            }
            default:
                super.render(g);
                break;
        }
    }
}

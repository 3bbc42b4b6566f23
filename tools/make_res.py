#!/usr/bin/env python3
"""Writes every resource the game loads from /res, in its plainest working form.
Layouts follow the readers (SplashScreen, TextBank, GameState, GameData, GameDataLoader, ModelData,
TileMap, MapLayer, SpriteFrames, UiDraw, EventManager). Missing art is a blank placeholder:
one colour with a darker frame, at the size the code cuts it to.
Usage: python3 tools/make_res.py src/main/resources/res
"""
import os, struct, sys, zlib

def s8(v): return struct.pack('>b', v)
def u8(v): return struct.pack('>B', v)
def s16(*v): return struct.pack('>%dh' % len(v), *v)
def s32(*v): return struct.pack('>%di' % len(v), *v)
def utf(s):  # DataOutputStream.writeUTF (modified UTF-8)
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b
def table(blocks, count=s16):  # count, offsets[n+1] (differences only), blocks
    out, off = [count(len(blocks)), s32(0)], 0
    for b in blocks:
        off += len(b); out.append(s32(off))
    return b''.join(out + blocks)

def colour(name):
    h = zlib.crc32(name.encode())
    return (64 + (h & 0x7F), 64 + ((h >> 8) & 0x7F), 64 + ((h >> 16) & 0x7F), 255)

def png(w, h, rgba=None, boxes=None, name=''):
    """RGBA PNG: boxes [(x, y, w, h, hollow)] in one colour with a darker 1-px frame, transparent elsewhere."""
    r, g, b, a = rgba or colour(name)
    px = [bytearray(4 * w) for _ in range(h)]
    for (bx, by, bw, bh, hollow) in boxes or [(0, 0, w, h, False)]:
        fill, edge = bytes((r, g, b, a)) * bw, bytes((r // 2, g // 2, b // 2, a))
        for y in range(by, by + bh):
            if y in (by, by + bh - 1):
                px[y][4 * bx:4 * (bx + bw)] = edge * bw
            else:
                if not hollow:
                    px[y][4 * bx:4 * (bx + bw)] = fill
                px[y][4 * bx:4 * bx + 4] = px[y][4 * (bx + bw - 1):4 * (bx + bw)] = edge
    raw = b''.join(b'\0' + bytes(row) for row in px)
    def chunk(t, d): return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))

# ---------------------------------------------------------------- model containers (pic.i, s.i, ir.i)
def frame_set(sizes, name, hollow=()):
    """SpriteFrames.read: frames of the given sizes stacked in one PNG, own frame table, no palette."""
    ys = [sum(h for _, h in sizes[:i]) for i in range(len(sizes))]
    data = png(max(w for w, _ in sizes), sum(h for _, h in sizes),
               boxes=[(0, y, w, h, i in hollow) for i, ((w, h), y) in enumerate(zip(sizes, ys))], name=name)
    return (s8(0) + s16(len(sizes)) + b''.join(s16(w, h) for w, h in sizes) + b''.join(s16(0, y) for y in ys)
            + s8(1) + s16(0) + s32(len(data)) + data)

def model(fs, sizes, anims=128, anim_frame=lambda a: 0, origin='feet', hit=None, steps={}, vel={}, open={}):
    """MapLayer.readEntries: module/composed frame i = frame i of frame set fs, anchored at the feet
    (or the centre); animation a shows composed frame anim_frame(a) for 4 ticks, moving steps[a] px
    a frame (Sprite2.getAnimStep). Box 1 is the body, box 2 the attack box (hit=(x0, y0, x1, y1) in
    front of a right-facing sprite, else the body). open {a: frame}: animation a shows a frame without a body."""
    n, frame_of = len(sizes), lambda a: open.get(a, anim_frame(a))
    offs = [(-(w // 2), -h if origin == 'feet' else -(h // 2)) for w, h in sizes]
    body = [(0, 0, 0, 0) if i in open.values() else (x, y, x + w, y + h) for i, ((x, y), (w, h)) in enumerate(zip(offs, sizes))]
    b = s16(1, fs) + s16(0) + s8(0)                                   # ids[], subRefs, groups
    b += s16(n) + s32(*[(fs << 16) | i for i in range(n)])           # modules
    b += s16(n) + bytes(sum(([i, i] for i in range(n)), [])) + bytes([1] * n) + s16(*range(n + 1))
    b += s16(n) + s32(*[(i << 18) | ((x & 0x1FF) << 9) | (y & 0x1FF) for i, (x, y) in enumerate(offs)])
    pairs, start, count = [(4 << 10 | i, 0) for i in range(n)], [2 * frame_of(a) for a in range(anims)], [1] * anims
    for a, st in steps.items():   # step <= 0: a hit with flags -st (0: reaction 1), on a second frame (Actor.isSpriteReady: a frame's first tick)
        start[a], count[a] = 2 * len(pairs), 1 + (st <= 0)
        pairs += [(4 << 10 | anim_frame(a), 0)] * (st <= 0) + [(4 << 10 | anim_frame(a), st << 8 if st > 0 else -st or 1)]
    b += s16(anims) + bytes(list(vel).index(a) + 1 if a in vel else 0 for a in range(anims)) + bytes(count) + s16(*start, 2 * len(pairs))
    b += s16(len(pairs)) + s16(*sum(map(list, pairs), []))
    b += s16(n, n) + s16(*sum(map(list, body), [])) + s16(*sum((list(hit or r) for r in body), []))
    return b + s16(1 + len(vel)) + bytes(5) + b''.join(struct.pack('>4bx', *v) for v in vel.values())  # (vx, vy, ax, ay) px/frame

def model_file(models, framesets):  # M, F, model offsets + blocks, frame-set offsets + blocks
    return s16(len(models), len(framesets)) + table(models)[2:] + table(framesets)[2:]

# ---------------------------------------------------------------- levels (cg.i, ss.i, temple.i)
# pic.i models: (frame sizes, origin, attack box[, steps[, velocities[, open frames]]]); index = model id used by cg.i entries
HITS = {a: 0 for a in (16, 17, 18, 20, 22, 24, 25)}  # attacks and spell blows (step 0: the frame hits, reaction 1)
HITS.update({a: -0x10 for a in (35, 36, 37, 39, 41, 46)})  # in flight: hits with reaction 0 (1 and 2 keep a flyer at HP 1), a tick's pause
MOVES = {a: (0, -12, 0, 1) for a in (7, 8, 10, 11)}; MOVES.update({9: (0, 0, 0, 1), 12: (0, 0, 0, 1)})  # rise / fall actions
MOVES[4] = (1, 0, 0, 0)           # walk: a velocity, which Player2.onContact's tag-32 barriers (computeMoveFlags) see
MODELS = [
    ([(16, 32)], 'feet', (0, -28, 28, -4), HITS, MOVES),  # 0 player (roles 0-2 = models 0-2)
    ([(16, 32)], 'feet', (0, -28, 28, -4), HITS, MOVES),  # 1
    ([(16, 32)], 'feet', (0, -28, 28, -4), HITS, MOVES),  # 2
    ([(8, 10)], 'centre', None),                   # 3 damage digits / alert emote (cg.i header 0)
    ([(24, 24)], 'feet', (0, -20, 20, -4), {6: 1, 8: 0}),  # 4 monster: ground walker (type 100), walks in action 6, hits in 8
    ([(20, 16)], 'centre', (0, -8, 16, 8), {1: -0x1000}),  # 5 monster: flyer (type 101); its attack (1) shoots bu.i shot 1 (frame tag, bits 12-15)
    ([(40, 48)], 'feet', (0, -40, 32, -8), {3: 0, 4: 0}),  # 6 boss (type 603), hits in actions 3 and 4
    ([(16, 32)], 'feet', None),                    # 7 NPC
    ([(16, 16)], 'feet', None),                    # 8 bomb (501)
    ([(22, 192)] * 2, 'feet', None, {}, {}, {1: 1, 2: 1}),  # 9 demon door (107): higher than a double jump (~120 px); the player pushing it stands 20 px off (MonsterUnit.updateDoor); open (actions 1, 2): no body
    ([(24, 24)], 'feet', None),                    # 10 menu enemy preview
    ([(32, 32)], 'feet', None),                    # 11 stronghold (503)
    ([(8, 8)], 'feet', None),                      # 12 crystal drop (8)
    ([(12, 12)], 'feet', None),                    # 13 item drop (7)
    ([(32, 16)], 'feet', None),                    # 14 teleporter (109)
    ([(20, 20)], 'centre', (0, -8, 16, 8), {8: 0}, {6: (1, 0, 0, 0)}),  # 15 flying-stage enemy (600), hits in 8, patrols in 6 (BossActor stage 10 turns it at the screen edges)
    ([(48, 48)], 'centre', (-24, -24, 24, 24), {2: 0}, {1: (12, 0, 0, 0)}),  # 16 flying-stage boss (601), hits in 2, dashes in 1 (BossActor: stage 1 runs on its velX)
    ([(16, 16)], 'centre', None),                  # 17 item icons (GAME_ITEM)
    ([(40, 40)], 'feet', None),                    # 18 dialog portrait
    ([(16, 48)], 'feet', None),                    # 19 level exit sign
]
ALERT, GAME_ITEM, PORTRAIT = 3, 17, 18
# cg.i entries (actor types): (model, behaviour value, draw depth, tag bits: 1 = can be hit, 8 = stands on the map, 32 = bars the player)
ENTRIES = [(0, 0, 20, 0), (4, 100, 10, 9), (5, 101, 10, 1), (6, 603, 10, 9), (7, 0, 10, 0), (8, 501, 0, 0),
           (9, 107, 0, 32), (11, 503, 0, 0), (12, 8, 30, 8), (13, 7, 30, 8), (14, 109, 0, 0),
           (15, 600, 10, 1), (16, 601, 10, 1), (19, 0, 0, 0), (3, 1000, 40, 0), (8, 0, 0, 0)]
PLAYER, WALKER, FLYER, BOSS, NPC, BOMB, DOOR, FORT, CRYSTAL, ITEM, PORTAL, FLY_ENEMY, FLY_BOSS, EXIT, EFFECT, BOMB_VIEW = range(16)
ENTRIES.append((7, 2, 10, 0))     # 16: script driver (type 2): touched in play, it runs its script; left soft skips it
SCRIPT = len(ENTRIES) - 1
ENTRIES.append((3, 4, 30, 0))     # 17: shot (type 4, MonsterUnit.updateBullet), copied from level 0's template section 16
BULLET = len(ENTRIES) - 1
LEVELS = 24                       # Screen's per-level tables cover levels 0-23
FEATURES = 4                      # ss.i level flags (GameState.hasFeature): 4 = Screen's scaled layers, overlay pinned (2: it follows the camera)
PORTALS = dict(zip((4, 7, 10, 13, 14, 16, 18, 20, 22), (5, 5, 4, 3, 4, 4, 4, 4, 4)))  # teleporter destinations (GameState.portalLevel): arrival cell x (MonsterUnit.portalCells)

def section(entry, x, y, flags=8, event=-1, bounds=None, **params):
    """One ss.i section record (30 shorts): 0 type, 2 flags (4 always active, 8 shown, 32 asleep), 5 event id,
    8/9 position, 10-13 activation bounds, 15-29 per-type parameters given as p15=..."""
    r = [0] * 30
    r[0], r[2], r[5], r[8], r[9] = entry, flags, event, x, y
    r[10:14] = bounds or (x - 200, y - 200, x + 200, y + 100)
    for k, v in params.items():
        r[int(k[1:])] = v
    return r

def level_sections(level, w, h):
    floor = h - 32
    if level == 6:                # flying stage: the player flies, 600s come in groups, then the 601
        return [section(PLAYER, 60, 160, bounds=(0, 0, w, h), p15=5, p17=-1, p20=-1),
                section(FLY_ENEMY, 180, 80, 12, p16=24, p23=1, p24=0, p28=-1, p29=1),   # 16: strike range, what its attack box reaches
                section(FLY_ENEMY, 200, 200, 12, p16=24, p23=1, p24=0, p28=-1, p29=1),
                section(FLY_ENEMY, 170, 140, 4, p16=24, p23=2, p24=1, p25=1, p28=-1, p29=1),   # 25: group 1
                section(FLY_BOSS, 220, 160, 4, p15=2, p16=2, p17=3), section(EFFECT, 8, 8, 36),  # 15: group 2
                section(EXIT, 232, 160, event=0, bounds=(236, 40, 256, 280))]   # fly off to the right
    exit = [section(EXIT, w - 48, floor, event=len(level_events(level)) - 1, bounds=(w - 56, floor - 48, w - 40, floor))]
    if level != 0:                # the exit (walk into it) leads to the next level
        return [section(PLAYER, 64, floor, bounds=(0, 0, w, h), p15=1, p17=-1, p20=-1),
                section(EFFECT, 32, floor, 36)] + exit[:level < LEVELS - 1] + [   # 15 = the spell/hit effect template
                section(PORTAL, PORTALS.get(level, 0) * 16 + 8, floor)] * (level in PORTALS)   # 3 on a destination, below its arrival cell
    return [                      # level 0: every kind of object once
        section(PLAYER, 88, floor, bounds=(0, 0, w, h), p15=12, p17=9, p18=9, p20=16),   # 0; 15 effect, 17/18 drop templates, 20 shot template (ObjectSpawner)
        section(WALKER, 420, floor, p15=40, p16=30, p19=0, p20=8, p23=1, p28=-1, p29=1),
        section(WALKER, 520, floor, p15=40, p16=30, p19=0, p20=8, p23=1, p28=-1, p29=1),
        section(FLYER, 660, floor - 60, p23=30, p24=20, p28=0),   # 24: its shots' damage
        section(NPC, 200, floor, event=0, bounds=(184, floor - 40, 216, floor)),   # 4; talks when touched
        section(BOMB, 780, floor, bounds=(772, floor - 16, 788, floor), p15=13, p16=1),   # 5; 15 = section shown in the minigame, 16 = stage
        section(DOOR, 900, floor, p15=2),
        section(FORT, 1040, floor, p15=3),
        section(CRYSTAL, 32, floor, 4),          # 8, 9: drop templates, kept live in the sealed pocket
        section(ITEM, 32, floor, 4),
        section(BOSS, 1260, floor, p15=2, p16=3),
        section(PORTAL, 1500, floor),            # menu row 0 goes to level 4
        section(EFFECT, 32, floor, 36),          # 12: hit sparks and spell screens (type 1000; 32: it sleeps, copies run)
        section(BOMB_VIEW, 32, floor, 4),        # 13: the bomb as the minigame shows it
        section(SCRIPT, 1420, floor, event=len(npc_event()), bounds=(1400, floor - 40, 1440, floor)),  # pan and cutscene
    ] + exit + [section(BULLET, 32, floor, 36)]   # 16: the shot template (36: it sleeps, copies run)

def level_size(level):
    return (100, 24) if level == 0 else (32, 24) if level != 6 else (16, 21)

def ss_block(level):
    w, h = level_size(level)
    recs = level_sections(level, w * 16, h * 16)
    body = b''.join(s16(*r) for r in recs)
    starts = s32(*[60 * i for i in range(len(recs) + 1)])
    return s16(0, -1) + s32(FEATURES) + s16(0, len(recs)) + starts + body + scripts(level, recs)

def scripts(level, recs):
    """Scripts (cutscenes): {frames, actors {section, nodes {frame, action, 0, x, y, flags}}}. Level 0: the
    script driver walks 60 px to the right in 40 frames."""
    if level != 0:
        return s8(0)
    sid = [r[0] for r in recs].index(SCRIPT)
    x, y = recs[sid][8], recs[sid][9]
    nodes = [struct.pack('>hBBhhB', t, 0, 0, x + dx, y, 0) for t, dx in ((0, 0), (39, 60))]
    return s8(1) + s16(40) + s8(1) + s16(sid) + s8(len(nodes)) + b''.join(nodes)

def temple():
    """TileMap.loadLevel: per level a 16-px grid with a solid floor (2 rows), a wall of 2 columns on
    each side and (level 0) a sealed pocket and two one-way platforms; tile set 0 draws floor/wall/platform."""
    blocks = []
    for lv in range(LEVELS):
        c, r = level_size(lv)
        typ, col = bytearray([0xFF] * (c * r)), bytearray(c * r)
        def put(x0, y0, x1, y1, t, k):
            for y in range(y0, y1):
                for x in range(x0, x1):
                    typ[y * c + x], col[y * c + x] = t, k
        if lv != 6:
            put(0, r - 2, c, r, 0, 11)
            put(0, 0, 2, r, 1, 16)
            put(c - 2, 0, c, r, 1, 16)
        if lv == 0:                                   # thicker left wall with a sealed pocket for the drop templates
            put(0, 0, 4, r, 1, 16)
            put(1, r - 5, 3, r - 2, 0xFF, 0)
            put(30, r - 7, 36, r - 6, 2, 14)
            put(60, r - 7, 66, r - 6, 2, 14)
        blocks.append(s16(c, r) + s8(16) + s8(16) + s8(0) + s8(0) + bytes(typ) + bytes([0xFF] * (c * r)) + bytes(col))
    tiles = s8(1) + s16(0) + s16(0) + u8(3) + bytes([0, 0, 0, 1, 0, 2]) + u8(3) + bytes([0, 0, 1, 0, 2, 0])
    sections = u8(1) + s32(0, len(tiles)) + tiles + u8(1) + s32(0, 3) + bytes(3)
    return s8(0) + s32(0) + table(blocks, s8) + sections + table([frame_set([(16, 16)] * 3, 'tiles')], lambda n: b'')

def cg(ss_offsets):
    out = s8(LEVELS) + s32(*ss_offsets)
    out += s16(ALERT, PORTRAIT, GAME_ITEM, 0, len(MODELS), 1, len(MODELS))   # alert, 2 spare, itemCount, slotCount, listCount
    for lv in range(LEVELS):                                                 # levelResources: every model
        out += s16(len(MODELS), *range(len(MODELS)))
    out += s8(len(ENTRIES)) + b''.join(s16(m, v) + s8(d) + s8(t) + s8(0) for m, v, d, t in ENTRIES)
    return out

# ---------------------------------------------------------------- items (dg.i)
EQUIP = [  # bank id: (name, description, price, level needed, type 0 weapon/1 armour/4 charm/2 treasure, stats {index: value})
    ('木剑', '普通的剑。', 100, 1, 0, {4: 5, 6: 1}),
    ('铁剑', '锋利的剑。', 300, 1, 0, {4: 10, 6: 2}),
    ('精钢剑', '精钢打造的剑。', 600, 1, 0, {4: 15, 6: 3}),
    ('宝剑', '传说中的剑。', 1500, 10, 0, {4: 30, 6: 5}),
    ('破魔剑', '专斩妖魔。', 3000, 20, 0, {4: 50, 6: 8}),
    ('布衣', '普通的衣服。', 100, 1, 1, {5: 3}),
    ('皮甲', '结实的皮甲。', 300, 1, 1, {5: 6}),
    ('铁甲', '厚重的铁甲。', 600, 5, 1, {5: 10}),
    ('金甲', '闪亮的金甲。', 1500, 10, 1, {5: 20}),
    ('战袍', '轻便的战袍。', 200, 1, 1, {5: 5}),
    ('玉佩', '护身的玉佩。', 200, 1, 4, {1: 20}),
    ('银镯', '增加勇气。', 400, 5, 4, {3: 20}),
    ('护符', '平安护符。', 100, 1, 4, {1: 10}),
    ('金环', '增加体力。', 800, 10, 4, {1: 50}),
    ('宝珠', '增加勇气。', 800, 10, 4, {3: 50}),
    ('连击宝物', '', 2000, 1, 2, {0: 2}),
    ('威力宝物', '', 2000, 1, 2, {1: 2}),
    ('冷却宝物', '', 2000, 1, 2, {2: 200}),
    ('宠物宝物', '', 2000, 1, 2, {3: 200}),
    ('空宝物', '暂无效果。', 0, 1, 2, {}),
]
ITEMS = [  # frame id: (name, description, price, stats {index: value}) - 0-2 HP, 3 both, 4-6 courage
    ('小血瓶', '恢复50血量。', 20, {0: 50}),
    ('中血瓶', '恢复150血量。', 50, {0: 150}),
    ('大血瓶', '恢复500血量。', 120, {0: 500}),
    ('仙丹', '血量和勇气全满。', 300, {0: 9999, 2: 9999}),
    ('小勇气瓶', '恢复25勇气。', 20, {2: 25}),
    ('中勇气瓶', '恢复75勇气。', 50, {2: 75}),
    ('大勇气瓶', '恢复200勇气。', 120, {2: 200}),
    ('回城符', '返回关卡起点。', 100, {}),
    ('红玉石', '强化武器的材料。', 50, {}),                  # names ending in 石 are stones (Gear.STONE)
    ('绿玉石', '强化防具的材料。', 50, {}),
    ('恶魔钥匙', '打开恶魔封印的门。', 200, {}),
    ('灵符', '神秘的符纸。', 100, {}),
    ('抽奖券', '用于抽奖。', 100, {}),
    ('铜券', '一级抽奖券。', 200, {}),
    ('银券', '二级抽奖券。', 400, {}),
    ('金券', '三级抽奖券。', 800, {}),
    ('玉券', '四级抽奖券。', 1600, {}),
]
KEY_ITEM = 10
SHOP = ([0, 1, 3, 5, 6, 7, 10, 11, 15, 16, 17, 18], [0, 1, 2, 4, 5, 6, 7, 8, 9, 10, 12, 13])  # shop 0: gear, items
CURVES = [  # dg.i groups = role growth curves, rows 0 HP, 2 courage, 4 attack, 5 defence, 11 EXP (to next level / given)
    # 0 player (Actor.curveStats: (a^3 + b^2 + c) * (level - 1) / 100 + d / 100); data [3]/[5] = quick-slot potions
    ({0: (0, 0, 3000, 20000), 2: (0, 0, 500, 10000), 4: (0, 0, 200, 1000), 5: (0, 0, 100, 500), 11: (0, 0, 5000, 5000)}, {3: 0, 5: 4}),
    # 1 monster, 2 boss (BossActor: (c0*L^3 + c1*L^2 + c2*L + c3) / 100)
    ({0: (0, 0, 2000, 4000), 4: (0, 0, 300, 500), 5: (0, 0, 100, 100), 11: (0, 0, 500, 1000)}, {}),
    ({0: (0, 0, 8000, 30000), 4: (0, 0, 500, 1500), 5: (0, 0, 200, 500), 11: (0, 0, 3000, 10000)}, {}),
]

def dg():
    out = s8(0) + s32(0) + s8(0) + s8(12) + utf('') * 12 + s8(0) * 3          # header, 12 stat rows
    out += s8(0)                                                               # entries
    out += s8(len(EQUIP))
    for i, (name, desc, price, lvl, kind, st) in enumerate(EQUIP):             # banks: [0] icon, [1] price, [2] level, [3] type
        out += utf(name) + utf(desc) + utf('') + s16(i, price, lvl, kind, 0, 0, 0, 0, 0) + s8(0)
        out += s8(12) + s16(*[st.get(k, 0) for k in range(12)])
    out += s8(len(ITEMS))
    for i, (name, desc, price, st) in enumerate(ITEMS):                        # items: [0] icon, [1] price
        out += utf(name) + utf(desc) + utf('') + s16(32 + i, price, 0, 0, 0, 0, 0, 0)
        out += s8(12) + s16(*[st.get(k, 0) for k in range(12)]) + s8(0)
    out += s8(0)                                                               # markers
    out += s8(len(CURVES))
    for c, data in CURVES:
        out += utf('') * 2 + s16(*[data.get(k, 0) for k in range(15)]) + s16(12) + b''.join(s16(*c.get(r, (0, 0, 0, 0))) for r in range(12))
        out += s16(0, 0, 0, 0, 0) + s16(0) + s8(0)
    out += s8(1) + utf('') * 2 + s16(0, 0) + s16(0) + s16(len(SHOP[0]), *SHOP[0]) + s16(len(SHOP[1]), *SHOP[1])
    return out + s8(0)                                                         # pairs (shop stock), tables

# ---------------------------------------------------------------- events (EventManager)
END, DIALOG, CHOICE, TASKS, LEVEL, IF, JUMP_, TASK, MOVE, SAVE = 0, 1, 2, 3, 8, 12, 13, 14, 16, 18
CHOICE_SLOT = 0                   # c.i holds the choices only: table 0 is the NPC's question
TEXTS0 = ['前方有恶魔把守，可以帮帮我们吗？',
          '那么，路上小心。',
          '任务完成了，来领取奖励吧。']
CHOICE0 = ('要接受任务吗？', ['接受', '离开'])
TASKS0 = [  # id, category (0 main), title, board text, accept text, done text, (stat, value), (stat, value), (item, n), (gear, n)
    (0, 0, '拆除炸弹', '拆除前方的炸弹。', '小心行事。',
     '多谢你！', (14, 500), (35, 50), (KEY_ITEM, 1), None),   # 500 crystals: the ten 中血瓶 of task 15
    (1, 1, '攻破据点', '攻破前方的据点。', '小心行事。',
     '多谢你！', (4, 2), None, (0, 3), (1, 1)),
    # Player2 counts item 1 (中血瓶) for task 15 every frame: 10 in the bag mark it done. Board 1 offers it.
    (15, 1, '收集血瓶', '收集10个中血瓶。', '收集10个中血瓶吧。',
     '辛苦了！', (35, 100), None, None, None),
]

def level_events(level):
    """A level's commands. Level 0, event 0 (the NPC, section 4). The last command of levels 0-22
    is the exit's: go to the next level."""
    c, nxt = [], level + 1
    if level == 0:
        c = npc_event()
        c += [[IF, 0, 20, 1, 0, len(c) + 3], [9, 20, 1], [4, 1552, 300, 8], [END]]  # once: pan; then its driver runs the script
    if nxt < LEVELS:
        w, h = level_size(nxt)
        c.append([LEVEL, nxt, 60, 160, 0, 0] if nxt == 6 else [LEVEL, nxt, 64, h * 16 - 32, 0, 0])
    return c

def npc_event():
    """An accepted task whose deed is done (bomb defused: variable 13, stronghold taken: variable 9)
    is marked 99; with a task at 99 the NPC thanks and opens the board to hand it in. Otherwise
    greeting, choice (answer 0 = accept: the board), farewell. The player first steps back out of the
    NPC's bounds (so a Continue does not start the talk at once); every way ends at the save point."""
    c = [(MOVE, 0, -64, 0, 16), (IF, 0, 13, 0, 0, 'fort'), (IF, 2, 0, 1, 1, 'fort'), (TASK, 0, 99),
         'fort', (IF, 0, 9, 0, 0, 'check'), (IF, 2, 1, 1, 1, 'check'), (TASK, 1, 99),
         'check', (IF, 2, 0, 0, 99, 'done'), (IF, 2, 1, 0, 99, 'done'), (IF, 2, 15, 0, 99, 'done'),
         (DIALOG, 0, 4, 1, 0, 0), (CHOICE, CHOICE_SLOT),                  # greeting, accept?
         (IF, 1, CHOICE_SLOT, 1, 0, 'bye'), (TASKS, 1), (JUMP_, 'end'),
         'bye', (DIALOG, 0, 4, 1, 0, 1), (JUMP_, 'end'),
         'done', (DIALOG, 0, 4, 1, 0, 2), (TASKS, 1),
         'end', (SAVE,), (END,)]
    at, n = {}, 0
    for x in c:
        if isinstance(x, str): at[x] = n
        else: n += 1
    return [[at.get(v, v) for v in x] for x in c if not isinstance(x, str)]

def events():
    """EventManager data: ev.i (per level: commands {op, n, args}, texts {signs, text}), c.i (the
    choices), task.i (tasks and boards) and ak.i (scripted keys; unused, every level has sectionFlag -1)."""
    blocks = []
    for lv in range(LEVELS):
        cmds, texts = level_events(lv), TEXTS0 if lv == 0 else []
        blocks.append(s16(len(cmds)) + b''.join(s16(op, len(a), *a) for op, *a in cmds)
                      + s16(len(texts)) + b''.join(s16(0) + utf(t) for t in texts))
    title, options = CHOICE0
    ci = table([s16(0) + utf(title) + s16(len(options)) + b''.join(s16(0) + utf(o) for o in options)])
    stat = lambda v: s8(0) if v is None else s8(1) + s16(v[0]) + s8(0) + s16(v[1])
    item = lambda v: s8(0) if v is None else s8(1) + s16(*v)
    task = s16(len(TASKS0)) + b''.join(s8(i) + s8(cat) + b''.join(map(utf, t)) + stat(r1) + stat(r2) + item(it) + item(gear)
                                       for i, cat, *t, r1, r2, it, gear in TASKS0)
    task += s16(1) + s16(3, 0, 1, 15)                                          # board 1: tasks 0, 1 and 15
    return table(blocks), ci, task, s16(1) + s32(0, 2) + s16(0)

# ---------------------------------------------------------------- in-game menu layout (um.i) and its sprites (ir.i)
def grid(x, y, w, h, n, cols, dx, dy, kind='c'):
    return [(x + (i % cols) * dx, y + (i // cols) * dy, w, h, kind) for i in range(n)]

def ui_layout():
    """um.i groups as {tile: (x, y, w, h, kind)}; kind p = panel, c = cell with a highlight,
    t = text/number only (mode 1 wraps, 2 centres), - = animation source only."""
    bg, T = (0, 28, 240, 268, 'p'), lambda x, y, w, h, k='t': (x, y, w, h, k)
    G = {}
    G[0] = {0: (0, 0, 240, 28, 'p'), 1: (0, 296, 240, 24, 'p'), **dict(zip(range(2, 8), grid(0, 2, 40, 24, 6, 6, 40, 0)))}
    G[1] = {0: bg, 17: (10, 36, 100, 110, 'c'), 25: (130, 36, 100, 110, 'c'), 18: T(60, 152, 60, 14),
            19: T(10, 172, 110, 16), 20: T(10, 192, 110, 16), 24: T(10, 212, 120, 16),
            21: T(130, 172, 100, 16), 22: T(130, 192, 100, 16), 23: T(130, 232, 100, 16), 26: T(130, 272, 100, 16)}
    G[2] = {0: bg, **{14 + 2 * i: T(130, 34 + 16 * i, 100, 14) for i in range(5)},
            **{15 + 2 * i: T(180, 34 + 16 * i, 50, 14) for i in range(5)}, 61: T(130, 114, 100, 14),
            **dict(zip(range(28, 32), grid(0, 134, 60, 20, 4, 4, 60, 0))),
            **dict(zip(range(32, 36), grid(10, 50, 28, 28, 4, 4, 30, 0))),
            **dict(zip(range(44, 48), grid(10, 50, 28, 28, 4, 4, 30, 0, 't'))),
            **dict(zip(range(48, 60), grid(12, 158, 36, 36, 12, 6, 36, 38))), 60: T(8, 236, 224, 56, 't1')}
    G[3] = {0: bg, **dict(zip(range(8, 23), grid(30, 40, 36, 36, 15, 5, 38, 44))),
            **dict(zip(range(24, 39), grid(30, 40, 36, 36, 15, 5, 38, 44, 't'))),
            23: T(130, 174, 100, 14), 39: T(8, 192, 224, 76, 't1'), 40: T(130, 274, 100, 14)}
    G[4] = {0: bg, **{25 + 2 * i: T(130, 34 + 16 * i, 100, 14) for i in range(5)}, 30: T(180, 66, 50, 14), 32: T(180, 82, 50, 14), 48: T(130, 114, 100, 14),
            **dict(zip(range(51, 53), grid(20, 50, 36, 36, 2, 2, 50, 0))),
            **dict(zip(range(53, 55), grid(20, 50, 36, 36, 2, 2, 50, 0, 't'))),
            **dict(zip(range(13, 25), grid(12, 140, 36, 36, 12, 6, 36, 38))),
            **dict(zip(range(35, 47), grid(12, 140, 36, 36, 12, 6, 36, 38, 't'))), 47: T(8, 222, 224, 70, 't1')}
    G[5] = {0: bg, **dict(zip(range(23, 29), grid(12, 34, 32, 32, 6, 6, 36, 0, 't'))),
            **dict(zip(range(12, 18), grid(12, 34, 32, 32, 6, 6, 36, 0))),
            **dict(zip(range(8, 11), grid(10, 72, 70, 20, 3, 3, 74, 0))), 29: T(8, 96, 224, 24, 't0'),
            **dict(zip(range(31, 36), grid(22, 124, 36, 36, 5, 5, 40, 0, 't'))), 11: (98, 122, 44, 40, 'c'),
            **dict(zip(range(39, 45), grid(34, 166, 48, 52, 6, 3, 60, 56, 't'))),
            45: (0, 0, 48, 52, '-'), 46: (0, 0, 40, 44, '-'), 47: (0, 0, 52, 56, '-'), 30: T(130, 280, 100, 14)}
    G[6] = {0: bg, 16: (40, 44, 160, 28, 'c'), 4: (40, 84, 76, 28, 'c'), 5: (124, 84, 76, 28, 'c'),
            6: (40, 124, 76, 28, 'c'), 7: (124, 124, 76, 28, 'c'), 8: (40, 164, 160, 28, 'c'), 14: T(130, 274, 100, 14)}
    G[7] = {0: bg, **dict(zip(range(8, 12), grid(0, 32, 60, 20, 4, 4, 60, 0))),
            **dict(zip(range(12, 24), grid(12, 58, 36, 36, 12, 6, 36, 38))),
            **dict(zip(range(25, 37), grid(12, 58, 36, 36, 12, 6, 36, 38, 't'))),
            37: T(8, 138, 224, 100, 't1'), 24: T(130, 254, 100, 14), 38: T(130, 274, 100, 14)}
    G[8] = {0: (30, 90, 180, 140, 'p'), 2: T(40, 98, 160, 16, 't2'), 3: T(40, 116, 160, 48, 't1'),
            4: T(60, 168, 120, 20), 5: T(60, 194, 120, 20)}
    G[9] = {0: (30, 100, 180, 120, 'p'), 5: (104, 108, 32, 32, 'c'), 6: T(40, 148, 160, 64, 't1')}
    G[10] = {0: (0, 0, 240, 320, 'p'), 2: (60, 110, 120, 30, 'c'), 3: (60, 160, 120, 30, 'c')}
    popup = lambda first: {0: (-92, 0, 84, 74, 'p'), **dict(zip(range(first, first + 3), grid(-88, 4, 76, 20, 3, 1, 0, 22)))}
    G[11], G[12], G[13], G[14], G[15], G[16] = popup(2), popup(2), popup(2), popup(2), popup(1), popup(2)
    G[17] = {0: (20, 130, 200, 60, 'p'), 3: T(28, 148, 184, 30, 't2')}
    G[18] = {0: (0, 0, 240, 320, 'p'), 2: (0, 0, 120, 30, '-'), 3: (0, 0, 120, 30, '-'), 4: T(20, 40, 200, 60),
             5: T(60, 120, 120, 30), 6: T(60, 170, 120, 30)}
    return [G[g] for g in range(19)]

def um_ir():
    """UiDraw: each drawn tile shows ir.i model 0's animation for a box of its size ([3]); cells also
    get a highlight ([16]). Returns (um.i, ir.i)."""
    frames = [(16, 16, False)]                        # animation i shows frame i; 0 = plain 16x16 cursor
    def anim(w, h, hollow=False):
        if (w, h, hollow) not in frames:
            frames.append((w, h, hollow))
        return frames.index((w, h, hollow))
    groups = []
    for g in ui_layout():
        tiles = []
        for i in range(max(g) + 1):
            x, y, w, h, k = g.get(i, (0, 0, 0, 0, 't'))
            t = [0] * 18
            t[9:13], t[14] = (x, y, w, h), int(k[1:] or 2) if k[0] == 't' else 2
            t[2] = 0 if k in 'pc' else -1
            t[3] = anim(w, h) if k in 'pc-' else -1
            t[16] = anim(w + 4, h + 4, True) if k in 'c-' else -1
            tiles.append(s16(*t))
        groups.append(s16(len(tiles)) + b''.join(tiles))
    um = s16(0) + s16(len(groups)) + b''.join(groups)
    sizes = [f[:2] for f in frames]
    ir = model_file([model(0, sizes, max(128, len(sizes)), lambda a: a % len(sizes), 'centre')],
                    [frame_set(sizes, 'ui', [i for i, f in enumerate(frames) if f[2]])])
    return um, ir

# ---------------------------------------------------------------- texts, images, sound
HELP = ('方向键左右：移动|上或 2：跳跃，空中再按二段跳|'
        '1 / 3：向左上 / 右上跳|下：从平台跳下|5 或确定：攻击，长按蓄力|'
        '7 / 0 / 9：施放技能|*：血量药水  #：勇气药水|'
        '左软键：任务栏|右软键：游戏菜单')
ABOUT = '横版动作角色扮演游戏。'

IMAGES = {  # name: (w, h) - the sizes the code cuts them to
    'border': (16, 16), 'tedge': (4, 3), 'loading': (200, 8), 'loading1': (16, 12),
    'uiTop': (240, 40), 'uiTop1': (80, 6), 'uiTop2': (80, 6), 'uiTop3': (80, 6),
    'uiBottom': (240, 20), 'uiBottom3': (40, 20), 'uiBottom0': (16, 16),
    'uiBottom7': (20, 20), 'uiBottom8': (20, 20), 'uiBottom9': (20, 20),
    'Levshuzi': (50, 8), 'HPshuzi': (30, 5), 'buff': (125, 25), 'dlgNum': (30, 15), 'pause': (64, 32),
    'music': (32, 32), 'time': (14, 125), 'time1': (120, 20), 'time2': (120, 20), 'mouse': (16, 16), 'shuzigray': (96, 8), 'shuzired': (96, 8),
    'shuzigreen': (96, 8), 'ui4': (20, 20), 'ui5': (40, 20), 'UIImg1': (16, 16), 'UIImg2': (16, 16),
    'imgLianji1': (64, 16), 'imgLianji2': (64, 16), 'imgLianji3': (64, 16), 'imgSH1': (16, 16), 'imgSH2': (16, 16),
    'ditu': (200, 150), 'ditu1': (60, 25), 'ditu2': (14, 15), 'ditu3': (22, 11), 'ditu4': (22, 11), 'ditu5': (10, 11),
    'ghostfire': (64, 64), 'firefly': (24, 13), 'firefly1': (24, 13), 'cloud': (240, 40),
    'midlayer1': (240, 64), 'midlayer2': (240, 64), 'midlayer3': (240, 64),
    'BOSSxuetiao': (100, 6), 'daoshiBOSS': (48, 48), 'longBOSS': (48, 48), 'erenBOSS': (48, 48),
    'jiqiBOSS': (48, 48), 'luoshaBOSS': (48, 48), '001': (16, 16), '002': (16, 16), '003': (16, 16), 'ui': (16, 16),
    'sp/gamelogo': (120, 60), 'sp/bg': (240, 320), 'sp/logo51': (32, 32), 'sp/logo52': (32, 32),
    'sp/star': (16, 16), 'sp/soundAsk': (240, 60), 'sp/moreGame': (120, 80),
    **{'sp/logo%d' % i: (32, 32) for i in range(6)},
    'fly/midlay0': (240, 320), **{'fly/midlay%d' % i: (120, 40) for i in range(1, 10)},   # flying-stage bands
}
MIDI = (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', 12)
        + b'\x00\x90\x3c\x40\x60\x80\x3c\x40\x00\xff\x2f\x00')          # one middle C, a beat long
WAV = b'RIFF' + struct.pack('<I4s4sIHHIIHH4sI', 36 + 800, b'WAVE', b'fmt ', 16, 1, 1, 8000, 8000, 1, 8, b'data', 800) + b'\x80' * 800

def main():
    res = sys.argv[1]
    def put(rel, data):
        p = os.path.join(res, rel)
        os.makedirs(os.path.dirname(p), exist_ok=True)
        with open(p, 'wb') as f: f.write(data)
    put('ac.i', b'\xef\xbb\xbf' + b'[BUSINESSFLAG]\r\n1\r\n[MOREURL]\r\n3g.moregames.example\r\n')
    put('message.i', s32(0) + utf('') + s32(0) + utf('') + s32(1, 0) + s32(0) * 7)
    put('help_about.i', s32(1) + utf(HELP) + s32(1) + utf(ABOUT))
    put('xyz.bin', b'\0')
    ss = [ss_block(lv) for lv in range(LEVELS)]
    put('ss.i', b''.join(ss))
    put('cg.i', cg([sum(map(len, ss[:i])) for i in range(LEVELS + 1)]))
    ev, ci, task, ak = events()
    put('ev.i', ev)
    put('c.i', ci)
    put('task.i', task)
    put('ak.i', ak)
    put('temple.i', temple())
    put('bu.i', s16(128, 0, 1, 0, 0, 0, 0) + s16(0) * 126 + s16(1, 1) + s16(0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 16, 0, 0) + s16(0) * 3)  # shot 1: one part aimed at the player (targetMode 1), kept alive (16)
    put('dg.i', dg())
    put('style.i', s16(1, 0, 0, 0))
    put('pic.i', model_file([model(i, m[0], origin=m[1], hit=m[2], steps=m[3] if m[3:] else {}, vel=m[4] if m[4:] else {}, open=m[5] if m[5:] else {}) for i, m in enumerate(MODELS)],
                            [frame_set(m[0], 'model%d' % i, m[5].values() if m[5:] else ()) for i, m in enumerate(MODELS)]))
    put('s.i', model_file([model(0, [(64, 32)], origin='centre')] * 3, [frame_set([(64, 32)], 'menu')]))
    um, ir = um_ir()
    put('um.i', um)
    put('ir.i', ir)
    for name, (w, h) in IMAGES.items():
        put(name + '.png', png(w, h, name=name))
    for m in ['mid1', 'mid2', '1', '2', '3', 'last_boss', 'gameover', 'endgame']:
        put(m + '.mid', MIDI)
    put('logo_soud.wav', WAV)

if __name__ == '__main__':
    main()

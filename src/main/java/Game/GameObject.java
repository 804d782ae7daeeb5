package Game;

import javax.microedition.lcdui.Graphics;

/**
 * One part of a level, a node of LevelScreen's list. Positions are centres with 8 fractional
 * bits. Phase 0 is at rest; in phase 1 each animate() is one step of the machine.
 */
public final class GameObject {
    private static final byte WALL = 0;
    private static final byte RAMP = 1;
    private static final byte BODY = 2;
    private static final byte BASKET = 3;
    private static final byte SWITCH = 4;
    private static final byte LAUNCHER = 5;
    private static final byte FLYING = 6;
    private static final byte TIED = 7;
    private static final byte PLANK = 8;

    /**
     * What each type does, by type number.
     */
    private static final byte[] BEHAVIOUR = {
        WALL, PLANK, WALL, RAMP, BODY, WALL, RAMP, WALL, BASKET, WALL,
        BODY, BODY, BASKET, SWITCH, LAUNCHER, RAMP, SWITCH, BASKET, RAMP, RAMP,
        BODY, BODY, WALL, BODY, WALL, WALL, WALL, WALL, WALL, SWITCH,
        FLYING, FLYING, LAUNCHER, LAUNCHER, LAUNCHER, FLYING, BASKET, LAUNCHER, TIED, SWITCH,
        LAUNCHER, LAUNCHER, WALL, FLYING, BASKET, SWITCH, BODY, WALL, BODY, SWITCH
    };

    /**
     * Speeds are in 1/256 pixel per step. Gravity adds half a pixel per step on each step, falls
     * cap at 10 pixels, rolls go 4, flying parts 8 and freed tied parts rise 3.
     */
    private static final int GRAVITY = 128;
    private static final int MAX_FALL = 10 << 8;
    private static final int ROLL = 4 << 8;
    private static final int FLY = 8 << 8;
    private static final int RISE = 3 << 8;

    /**
     * prev and next form a circular list through a head of type -1.
     */
    public GameObject prev;
    public GameObject next;
    public int type;
    public int x;
    public int y;
    public int startX;
    public int startY;
    public int resetX;
    public int resetY;
    public int halfWidth;
    public int halfHeight;
    public int flags;
    public byte dir;
    public int subtype;
    public int kind;
    public byte[] data;
    public byte stepsAhead;
    public GameObject target;
    public GameObject savedTarget;
    public Sprite sprite;
    public GameObject linkA;
    public GameObject linkB;
    private byte phase;
    private int vx;
    private int vy;
    /**
     * For a flying part, the launcher it leaves, which it does not hit.
     */
    private GameObject launcher;

    /**
     * Type -1 is a list head; type 2, the ends of type 1, has no sprite.
     */
    public GameObject(int type) {
        this.type = type;
        if (type >= 0 && SpriteDef.defs[type] != null) {
            sprite = SpriteDef.defs[type].createSprite();
            setMode(0);
        }
        // The ends are built after setMode, so drop() splits the sprite's real size.
        if (type == 1) {
            linkA = new GameObject(2);
            linkB = new GameObject(2);
            drop();
        }
    }

    public final void setMode(int mode) {
        sprite.init(mode);
        // frameX << 7 is half the frame in 8.8 fixed point: a 16-pixel frame gives 2048, which is
        // 8 pixels.
        halfWidth = sprite.frameX << 7;
        halfHeight = sprite.frameY << 7;
    }

    public final void setPhase(byte phase) {
        this.phase = phase;
        vx = 0;
        vy = 0;
        // Going back to rest clears the kind 2 that spent switches, launchers and filled baskets
        // carry.
        if (phase == 0) {
            kind = 0;
        }
        if (type == 1) {
            // A plank's ends are put back under it at its current position.
            drop();
        }
    }

    public final void turnLeft() {
        dir ^= 1;
    }

    /**
     * Flag 1 steps the heading through its four subtypes; otherwise the part is mirrored.
     */
    public final void turnRight() {
        if ((flags & 1) != 0) {
            // + binds before &, so this is (subtype + 1) & 3, and 3 wraps to 0.
            subtype = subtype + 1 & 3;
            setMode(subtype);
        } else {
            dir ^= 1;
        }
    }

    /**
     * The two ends of type 1 take its left and right halves.
     */
    public final void drop() {
        // Each end is half the plank wide and sits a quarter plank from the centre. A plank at 200
        // pixels with halfWidth 48 pixels has ends at 176 and 224. Call this after the plank
        // moves, since overlaps tests the ends.
        linkA.halfWidth = linkB.halfWidth = halfWidth >> 1;
        linkA.halfHeight = linkB.halfHeight = halfHeight;
        linkA.x = x - (halfWidth >> 1);
        linkB.x = x + (halfWidth >> 1);
        linkA.y = linkB.y = y;
    }

    public final boolean overlaps(GameObject o) {
        if (o.type == 1) {
            return overlaps(o.linkA) || overlaps(o.linkB);
        }
        // The test is strict <, so boxes that only touch do not overlap. Only the other object's
        // ends are expanded; a plank calling this uses its full box.
        return Math.abs(x - o.x) < halfWidth + o.halfWidth && Math.abs(y - o.y) < halfHeight + o.halfHeight;
    }

    /**
     * Unlinks the object; next stays, so a walk over the list goes on from it.
     */
    public final void release() {
        prev.next = next;
        next.prev = prev;
    }

    public final void draw(Graphics g) {
        sprite.mirror = dir == 1 ? 2 : 0;
        sprite.drawFrame(g, (x >> 8) + Engine.scrollX, (y >> 8) + Engine.scrollY);
    }

    public final void animate() {
        sprite.update();
        // Sprites animate in every phase, but only phase 1 moves anything.
        if (phase != 1) {
            return;
        }
        switch (BEHAVIOUR[type]) {
        case BODY:
            move();
            break;
        case FLYING:
            fly();
            break;
        case TIED:
            // A tied part rises only once freed. It gets flag 0x10 when wholly above the top, and
            // the machine's loops skip objects with 0x10 or 0x40.
            if (target == null) {
                y -= RISE;
                if (y + halfHeight < 0) {
                    flags |= 0x10;
                }
            }
            break;
        }
    }

    /**
     * heading: 0 right, 1 down, 2 left, 3 up.
     */
    private int heading() {
        // Mirroring turns the heading half way round: subtype 0 with dir 1 gives 2, left.
        return subtype + (dir << 1) & 3;
    }

    /**
     * What a moving body, a flying part or a switch does to what it reaches.
     */
    private void activate(int heading) {
        switch (BEHAVIOUR[type]) {
        case SWITCH:
            // kind 2 marks the part spent, so it fires once until setPhase(0).
            if (kind != 2) {
                kind = 2;
                if (target != null) {
                    // The switch passes on its own heading, not the one it was hit with.
                    target.activate(heading());
                }
            }
            break;
        case LAUNCHER:
            if (kind != 2) {
                kind = 2;
                fire();
            }
            break;
        case TIED:
            if (target != null) {
                target = null;
                kind = 2;
            }
            break;
        case BODY:
            // Heading 1, a push down from above, leaves the body as it is. Heading 3 throws it up
            // at the full fall speed.
            if (heading == 0) {
                vx = ROLL;
            } else if (heading == 2) {
                vx = -ROLL;
            } else if (heading == 3) {
                vy = -MAX_FALL;
            }
            break;
        }
    }

    private void fire() {
        int h = heading();
        switch (type) {
        case 32:
        case 37:
            launch(35, h);
            break;
        case 40:
            launch(30, h);
            // Type 40 fires ahead and a quarter turn each way: h + 1 clockwise and h + 3
            // anticlockwise.
            launch(31, h + 1 & 3);
            launch(43, h + 3 & 3);
            break;
        default:
            launch(30, h);
            break;
        }
    }

    private void launch(int partType, int h) {
        GameObject part = new GameObject(partType);
        part.launcher = this;
        part.subtype = h;
        // A part flying left is drawn mirrored; fly() reads the heading from subtype.
        part.dir = (byte) (h == 2 ? 1 : 0);
        part.x = x;
        part.y = y;
        // Set directly so the part moves from its next step.
        part.phase = 1;
        Engine.levelScreen.addObject(part);
    }

    /**
     * Flies straight on until it reaches something, which it activates, or leaves the level.
     */
    private void fly() {
        int h = subtype;
        x += h == 0 ? FLY : h == 2 ? -FLY : 0;
        y += h == 1 ? FLY : h == 3 ? -FLY : 0;
        LevelScreen level = Engine.levelScreen;
        // Bounds are in 8.8 like x and y; the part ends once its centre leaves the level.
        if (x < 0 || y < 0 || x > level.levelWidth << 8 || y > level.levelHeight << 8) {
            flags |= 0x10;
            return;
        }
        for (GameObject o = level.objectHead.next; o != level.objectHead; o = o.next) {
            // The part ignores itself, its launcher, finished or removed objects and other flying
            // parts. It activates only the first match, with its own heading.
            if (o != this && o != launcher && (o.flags & 0x50) == 0 && BEHAVIOUR[o.type] != FLYING && overlaps(o)) {
                flags |= 0x10;
                o.activate(h);
                return;
            }
        }
    }

    /**
     * The first solid object this body overlaps, or null. A basket that the body falls into
     * from above catches it instead.
     */
    private GameObject blocker() {
        LevelScreen level = Engine.levelScreen;
        for (GameObject o = level.objectHead.next; o != level.objectHead; o = o.next) {
            // Freed tied parts are not solid, so moving bodies pass through them.
            if (o == this || (o.flags & 0x50) != 0 || BEHAVIOUR[o.type] == FLYING
                    || (BEHAVIOUR[o.type] == TIED && o.target == null) || !overlaps(o)) {
                continue;
            }
            // A body is caught only when falling with its centre inside the basket's width. From
            // the side the basket is solid.
            if (BEHAVIOUR[o.type] == BASKET && vy > 0 && Math.abs(x - o.x) < o.halfWidth) {
                flags |= 0x10;
                o.kind = 2;
                // Returns null with flag 0x10 set, so callers test the flag before the result.
                return null;
            }
            if (o.type == 1) {
                // Returns the end it touches, so landing and pushing use that half of the plank.
                return overlaps(o.linkA) ? o.linkA : o.linkB;
            }
            return o;
        }
        return null;
    }

    /**
     * Rolls on, falls under gravity, stops at walls and the level's sides, and bounces back up
     * from what it lands on at half speed.
     */
    private void move() {
        LevelScreen level = Engine.levelScreen;
        // x moves first and is undone as a whole on a hit or past a side, so a blocked body still
        // falls.
        if (vx != 0) {
            x += vx;
            GameObject hit = blocker();
            if ((flags & 0x10) != 0) {
                return;
            }
            // The sides are at 0 and levelWidth, and a body stops with its edge on them.
            if (hit != null || x < halfWidth || x + halfWidth > level.levelWidth << 8) {
                x -= vx;
                if (hit != null) {
                    // The pushed object gets the heading of the push: 0 right, 2 left.
                    hit.activate(vx > 0 ? 0 : 2);
                }
                vx = 0;
            }
        }
        vy += GRAVITY;
        if (vy > MAX_FALL) {
            vy = MAX_FALL;
        }
        y += vy;
        GameObject hit = blocker();
        if ((flags & 0x10) != 0) {
            return;
        }
        int floor = level.levelHeight << 8;
        if (hit == null && y + halfHeight <= floor) {
            return;
        }
        // Moving up means it hit something from below (heading 3); otherwise it landed (heading
        // 1).
        int h = vy < 0 ? 3 : 1;
        if (vy < 0) {
            y -= vy;
            vy = 0;
        } else {
            // Landing puts its bottom on the top of what it hit, or on the floor.
            y = (hit != null ? hit.y - hit.halfHeight : floor) - halfHeight;
            // Above 4 * GRAVITY (2 pixels per step) it bounces back at half speed, else it stops.
            // Landing at 10 pixels per step, it rises at 5.
            vy = vy > 4 * GRAVITY ? -vy >> 1 : 0;
            if (hit != null && BEHAVIOUR[hit.type] == RAMP) {
                // A ramp rolls what lands on it right for dir 0 and left for dir 1.
                vx = hit.dir == 0 ? ROLL : -ROLL;
            }
        }
        if (hit != null) {
            hit.activate(h);
        }
    }
}

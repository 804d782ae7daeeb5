/*
 * Each test builds a 320 by 400 level with an empty circular list, adds parts already in phase 1
 * through add, and advances them with steps. It then checks positions in 8.8 fixed point together
 * with kinds and flags. Part types are chosen by what BEHAVIOUR gives them: 3 is a ramp, 4 and 10
 * are bodies, 8 a basket, 13 a switch, 14 a launcher, 9 a wall, 38 tied and 1 a plank.
 */
package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The machine's rules on small levels built here, run as LevelScreen runs them.
 */
public class GameObjectTest extends MidletHarness {
    LevelScreen level;

    @Before
    public void emptyLevel() {
        level = new LevelScreen();
        level.objectHead = new GameObject(-1);
        // A head that points to itself is the empty list; every walk stops when it comes back to
        // it.
        level.objectHead.prev = level.objectHead.next = level.objectHead;
        level.levelWidth = 320;
        level.levelHeight = 400;
        // GameObject finds the list and the level size through Engine.levelScreen.
        Engine.levelScreen = level;
        for (int type = 0; type < 50; type++) {
            if (SpriteDef.defs[type] != null) {
                SpriteDef.defs[type].load();
            }
        }
    }

    GameObject add(int type, int x, int y, int dir) {
        GameObject o = new GameObject(type);
        o.x = x << 8;
        o.y = y << 8;
        o.dir = (byte) dir;
        level.addObject(o);
        // Set after the position so that, for a plank, setPhase's drop puts the ends at this x and
        // y rather than at 0.
        o.setPhase((byte) 1);
        return o;
    }

    void steps(int n) {
        for (int i = 0; i < n; i++) {
            for (GameObject o = level.objectHead.next; o != level.objectHead; o = o.next) {
                // Skips parts with 0x10 or 0x40 set, as fly and blocker do.
                if ((o.flags & 0x50) == 0) {
                    o.animate();
                }
            }
        }
    }

    @Test
    public void aBasketCatchesFromAboveAndIsAWallFromTheSide() {
        GameObject basket = add(8, 160, 384, 0);
        GameObject falling = add(4, 160, 200, 0);
        steps(60);
        // Falling onto the basket from above, the body is marked 0x10 and the basket's kind
        // becomes 2.
        assertEquals(0x10, falling.flags & 0x10);
        assertEquals(2, basket.kind);

        emptyLevel();
        basket = add(8, 160, 384, 0);
        add(3, 64, 392, 0);
        GameObject rolling = add(4, 48, 376, 0);
        steps(60);
        assertEquals(0, rolling.flags & 0x10);
        assertEquals(0, basket.kind);
        // The ramp sends the body right until the basket's side stops it; the expected x is 160
        // less the two half widths, 24 and 8.
        assertEquals((160 - 24 - 8) << 8, rolling.x);
    }

    @Test
    public void rampsSendBallsTheirWayAndBallsBounceToRest() {
        add(3, 160, 392, 1);
        GameObject ball = add(10, 160, 300, 0);
        steps(20);
        assertTrue(ball.x < 160 << 8);
        steps(200);
        // Each bounce halves the speed until it is no more than 4 * GRAVITY, and then the ball
        // stops. It rests against the left side at its half width 8, and on the floor at 400 less
        // 8.
        assertEquals(8 << 8, ball.x);
        assertEquals(392 << 8, ball.y);
    }

    @Test
    public void aSwitchSetsOffALauncherWhoseShotFreesTheBalloon() {
        GameObject button = add(13, 32, 392, 0);
        GameObject cannon = add(14, 32, 200, 0);
        GameObject anchor = add(9, 288, 232, 0);
        GameObject balloon = add(38, 288, 200, 0);
        balloon.target = anchor;
        button.target = cannon;
        add(4, 32, 300, 0);
        steps(60);
        assertEquals(2, button.kind);
        assertEquals(2, cannon.kind);
        assertNull(balloon.target);
        steps(100);
        assertEquals(0x10, balloon.flags & 0x10);
        // The shot was added after the body, so it sits three places past the anchor; 30 is the
        // default launch type.
        GameObject shot = anchor.next.next.next;
        assertEquals(30, shot.type);
        assertEquals(0x10, shot.flags & 0x10);
        shot.release();
        // With the shot unlinked, only the body follows the balloon. After 100 more steps nothing
        // new has been added, because the cannon's kind 2 stops it firing again.
        assertSame(level.objectHead, balloon.next.next);
        steps(100);
        assertEquals(2, cannon.kind);
        assertSame(level.objectHead, balloon.next.next);
    }

    @Test
    public void aPlankCollidesThroughItsEnds() {
        GameObject plank = add(1, 160, 300, 0);
        GameObject ball = add(4, 128, 200, 0);
        GameObject block = new GameObject(0);
        block.x = 200 << 8;
        block.y = 300 << 8;
        assertTrue(block.overlaps(plank));
        block.x = 240 << 8;
        assertFalse(block.overlaps(plank));
        steps(100);
        // The ball comes to rest on one end, its y being 300 less the end's half height and its
        // own.
        assertEquals((300 - 8 - 8) << 8, ball.y);
        plank.x = 200 << 8;
        plank.drop();
        // Each end sits half the plank's half width from its centre, here 24 either side.
        assertEquals(176 << 8, plank.linkA.x);
        assertEquals(224 << 8, plank.linkB.x);
    }

    @Test
    public void turningMirrorsOrStepsThroughFourHeadings() {
        GameObject ramp = add(3, 160, 200, 0);
        ramp.turnLeft();
        assertEquals(1, ramp.dir);
        GameObject cannon = add(14, 160, 300, 0);
        cannon.flags = 1;
        for (int i = 1; i <= 4; i++) {
            cannon.turnRight();
            assertEquals(i & 3, cannon.subtype);
        }
        // Without bit 1, turnRight mirrors instead.
        cannon.flags = 4;
        cannon.turnRight();
        assertEquals(1, cannon.dir);
    }
}

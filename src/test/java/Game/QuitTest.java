/*
 * Checks that pausing the MIDlet halts its timed splash screens and that quitting asks first.
 * Restarted with startApp, it reaches splash screen 2 within 2.5 s and is still there after 2.5 s
 * of pause. Past the prompts, UP from item 0 reaches screen 13; there the right soft key declines
 * and FIRE ends the MIDlet.
 */
package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuitTest extends MidletHarness {
    @Test
    public void hostPauseStopsTicksAndQuitAsksThenEndsTheMidlet() throws Exception {
        TheIncMachine midlet = (TheIncMachine) BaseGame.midlet;
        midlet.startApp();
        assertTrue(GameScreen.isActive(BaseGame.canvas));
        Thread.sleep(2500);
        assertEquals(2, MenuScene.screen);
        midlet.pauseApp();
        assertFalse(GameScreen.isActive(BaseGame.canvas));
        Thread.sleep(2500);
        assertEquals(2, MenuScene.screen);
        waitForScreen(6);
        press(FIRE);
        press(FIRE);
        press(UP);
        press(FIRE);
        assertEquals(13, MenuScene.screen);
        press(SOFT_RIGHT);
        assertEquals(7, MenuScene.screen);
        press(UP);
        press(FIRE);
        assertEquals(13, MenuScene.screen);
        press(FIRE);
        ticks(2);
        assertNull(TheIncMachine.game);
    }
}

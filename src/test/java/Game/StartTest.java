/*
 * Checks a first start and then a restart. screensUntil ticks with 25 ms sleeps and records each
 * new menu screen until the target appears. restart destroys and restarts the MIDlet, then stops
 * its timer again so ticks stay manual.
 */
package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StartTest extends MidletHarness {
    static List<Integer> screensUntil(int last) throws Exception {
        List<Integer> seen = new ArrayList<Integer>();
        for (int i = 0; i < 400 && !(Engine.menuScene != null && MenuScene.screen == last); i++) {
            tick();
            if (Engine.menuScene != null && !seen.contains(MenuScene.screen)) {
                seen.add(MenuScene.screen);
            }
            Thread.sleep(25);
        }
        return seen;
    }

    static void restart() {
        TheIncMachine midlet = (TheIncMachine) BaseGame.midlet;
        midlet.destroyApp(true);
        midlet.startApp();
        GameMain.pause();
    }

    /**
     * Splash screens, then the language prompt on a first start; the language and the sound
     * choice are kept over a restart, which goes to the sound prompt.
     */
    @Test
    public void firstStartAsksLanguageAndSoundAndARestartKeepsThem() throws Exception {
        assertEquals(Arrays.asList(1, 2, 3, 6), screensUntil(6));
        // Two DOWN presses pick language 2, whose Play string is Jouer; then DOWN and FIRE on the
        // sound prompt turn sound off.
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertEquals(4, MenuScene.screen);
        assertEquals("Jouer", DataReader.loadString(109));
        press(DOWN);
        press(FIRE);
        assertEquals(7, MenuScene.screen);
        assertFalse(Engine.soundOn);

        // Language and sound are reset in memory only. The restart must still bring back language
        // 2 and sound off, skip the language prompt and put the sound cursor on item 1.
        ResourceLoader.setLanguage(0);
        Engine.soundOn = true;
        restart();
        assertEquals(Arrays.asList(1, 2, 3, 4), screensUntil(4));
        assertEquals(2, Engine.savedLanguage);
        assertEquals("Jouer", DataReader.loadString(109));
        assertFalse(Engine.soundOn);
        assertEquals(1, field(Engine.menuScene, "selectedItem"));
    }
}

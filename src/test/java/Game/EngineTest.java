/*
 * Checks text wrapping, the key-to-bit mapping with its one-tick edge bits, and a save and reload
 * of settings and progress through the record stores.
 */
package Game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EngineTest extends MidletHarness {
    @Test
    public void wrapTextBreaksAtNewlinesAndBetweenWords() {
        // Two adjacent newlines give an empty line between the words.
        assertArrayEquals(new String[] {"one", "", "two"}, Engine.wrapText("one\n\ntwo", 300));
        // A width one pixel more than that of "aaa bbb" fits exactly two words per line.
        String[] lines = Engine.wrapText("aaa bbb ccc ddd", Engine.textWidth("aaa bbb") + 1);
        assertArrayEquals(new String[] {"aaa bbb", "ccc ddd"}, lines);
        // A single word wider than the limit stays whole.
        assertArrayEquals(new String[] {"toolongword"}, Engine.wrapText("toolongword", 5));
    }

    @Test
    public void keysSetEdgeBitsForOneTickAndHeldBitsUntilRelease() {
        // The keys are listed in the same order as their bits: number keys, soft keys and symbols
        // first, then the game actions that share bits with '4', '6', '2', '8' and '5'.
        int[] keys = {'4', '6', '2', '8', '5', SOFT_LEFT, SOFT_RIGHT, '#', '*', '1', '3', '7', '9', LEFT, RIGHT, UP, DOWN, FIRE};
        int[] bits = {1, 2, 4, 8, 0x10, 0x20, 0x40, 0x80, 0x100, 0x200, 0x400, 0x800, 0x2000, 1, 2, 4, 8, 0x10};
        for (int i = 0; i < keys.length; i++) {
            BaseGame.canvas.keyPressed(keys[i]);
            assertEquals(bits[i], Engine.keyState);
            assertEquals(bits[i], Engine.keysHeld);
            // tick clears only the edge bits; the held bit waits for the release below.
            GameLogic.tick();
            assertEquals(0, Engine.keyState);
            assertEquals(bits[i], Engine.keysHeld);
            BaseGame.canvas.keyReleased(keys[i]);
            assertEquals(0, Engine.keysHeld);
        }
    }

    @Test
    public void settingsAndProgressAreSavedAndLoaded() {
        Engine.soundOn = false;
        Engine.savedLanguage = 3;
        MenuScreen.track = 4;
        MenuScreen.selected = 5;
        Engine.save(1);
        LevelScreen.highestLevel = 9;
        LevelScreen.tierCounts[4] = 6;
        Engine.save(2);
        // Each field is changed away from its saved value, so the checks can pass only through
        // loadState.
        Engine.soundOn = true;
        Engine.savedLanguage = -1;
        MenuScreen.track = MenuScreen.selected = LevelScreen.highestLevel = LevelScreen.tierCounts[4] = 0;
        Engine.loadState();
        assertTrue(!Engine.soundOn && Engine.savedLanguage == 3 && MenuScreen.track == 4 && MenuScreen.selected == 5);
        assertEquals(9, LevelScreen.highestLevel);
        assertEquals(6, LevelScreen.tierCounts[4]);
    }
}

package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AllLevelsTest extends MidletHarness {
    /**
     * Every level fails without its bin parts and is solved with them placed, by the keys, where
     * the level stores them.
     */
    @Test
    public void everyLevelIsSolvedByItsBinAndNotWithoutIt() throws Exception {
        for (int i = 0; i < 80; i++) {
            startLevel(i, 1);
            // The positions are read while the level is still as loaded.
            int[][] parts = solution();
            runMachine();
            assertEquals(7, levelState());
            // Level numbers in the messages count from 1.
            assertFalse("level " + (i + 1) + " without its parts", solved());
            // FIRE after the failed run puts the parts back, so the bin parts can then be placed.
            press(FIRE);
            for (int[] p : parts) {
                place(p[0], p[1], p[2]);
            }
            runMachine();
            assertTrue("level " + (i + 1) + " with its parts", solved());
        }
    }
}

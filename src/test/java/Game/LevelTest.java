/*
 * Drives whole game flows from the main menu with key presses and ticks, reading LevelScreen's
 * private fields by name. The flows are the tutorial, editing and placing parts, failing and then
 * solving a level, the pause menu, level select, and the sixtieth level. The rows of solution()
 * are used as a part's target x, y and dir, and solved() is checked after runMachine.
 */
package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class LevelTest extends MidletHarness {
    @Before
    public void mainMenu() throws Exception {
        // These fields are static, so without resetting them one test's progress would carry into
        // the next.
        LevelScreen.currentLevel = LevelScreen.highestLevel = LevelScreen.bestScore = 0;
        LevelScreen.tierCounts = new int[5];
        openMainMenu();
    }

    static Object level(String name) throws Exception {
        // Fields are looked up by name at run time, so renaming one in LevelScreen breaks these
        // tests only when they run.
        return field(Engine.levelScreen, name);
    }

    /**
     * Places every part of the level's solution, runs the machine and requires it to succeed.
     */
    static void solve() throws Exception {
        for (int[] p : solution()) {
            place(p[0], p[1], p[2]);
        }
        runMachine();
        assertTrue(solved());
    }

    @Test
    public void playStartsTheTutorialAndItsStepsLeadToTheNextLevel() throws Exception {
        press(FIRE);
        // Two ticks are needed because GameLogic shows a request for one tick and loads it on the
        // next.
        ticks(2);
        assertEquals(5, levelState());
        // Three entries per level give the 80 levels.
        assertEquals(80, LevelScreen.levelData.length / 3);
        assertEquals("Get the ball into the basket.", ((String[]) level("messageLines"))[0]);
        int[] mark = solution()[0];
        press(FIRE);
        assertEquals(6, levelState());
        press('*');
        press(FIRE);
        assertEquals(13, levelState());
        press(FIRE);
        GameObject part = (GameObject) level("selectedObject");
        // Steps the part one press at a time toward the mark; state 3 is required before each
        // press, and only landing on the mark gives 15.
        while (part.x >> 8 != mark[0]) {
            assertEquals(3, levelState());
            press(part.x >> 8 < mark[0] ? RIGHT : LEFT);
        }
        while (part.y >> 8 != mark[1]) {
            assertEquals(3, levelState());
            press(part.y >> 8 < mark[1] ? DOWN : UP);
        }
        assertEquals(15, levelState());
        press(FIRE);
        assertEquals(16, levelState());
        runMachine();
        assertTrue(solved());
        press(FIRE);
        press(SOFT_RIGHT);
        assertEquals(8, levelState());
        // Solving the first level in this mode counts one in tier 0, and FIRE below moves both
        // levelIndex and currentLevel on to 1.
        assertEquals(1, LevelScreen.tierCounts[0]);
        press(FIRE);
        assertEquals(5, levelState());
        assertEquals(1, LevelScreen.levelIndex);
        assertEquals(1, LevelScreen.currentLevel);
    }

    @Test
    public void editingPicksMovesTurnsRemovesAndBlocksParts() throws Exception {
        LevelScreen screen = startLevel(11, 1);
        assertTrue(LevelScreen.scrollableX);
        hold(RIGHT);
        ticks(20);
        release(RIGHT);
        // Twenty held ticks carry the camera to its right limit, which the assertion expects at
        // levelWidth + 8 - 360.
        assertEquals(screen.levelWidth + 8 - 360, LevelScreen.cameraX);
        press('*');
        // '*' lists the two parts that can be picked, and RIGHT and LEFT move between them.
        assertEquals(2, ((GameObject[]) level("selectableObjects")).length);
        press(RIGHT);
        assertEquals(1, level("selectedIndex"));
        press(LEFT);
        press(FIRE);
        assertEquals(3, levelState());
        assertEquals(2, MenuScreen.rightMarker);
        GameObject part = (GameObject) level("selectedObject");
        press('1');
        // '1' mirrors the part; '3' then leaves it mirrored.
        assertEquals(1, part.dir);
        press('3');
        assertEquals(1, part.dir);
        press('7');
        assertEquals(1, levelState());
        // '7' returns to state 1, leaving flag 0x40 set and 0x20 clear on the part; GameObject's
        // walks skip parts with 0x40.
        assertEquals(0x40, part.flags & 0x60);

        int[][] parts = solution();
        // The parts are placed in reverse order, so the one selected afterwards is parts[0], and
        // its startX records where it went.
        place(parts[1][0], parts[1][1], parts[1][2]);
        place(parts[0][0], parts[0][1], parts[0][2]);
        assertEquals(1, levelState());
        GameObject first = (GameObject) level("selectedObject");
        assertEquals(parts[0][0] << 8, first.startX);
        // In state 1, '9' and '1' move the selection between placed parts instead of turning one.
        press('9');
        GameObject second = (GameObject) level("selectedObject");
        assertEquals(parts[1][0] << 8, second.x);
        press('1');
        assertSame(first, level("selectedObject"));
        press(FIRE);
        // As many UP presses as there are 16-pixel rows above the part push it to the top, where
        // it is blocked and FIRE keeps state 3.
        for (int y = first.y >> 8; y > 0; y -= 16) {
            press(UP);
        }
        assertSame(first, level("blockedObject"));
        assertEquals(-1, MenuScreen.leftMarker);
        press(FIRE);
        assertEquals(3, levelState());
        GameObject ball = screen.objectHead.next;
        // Moving onto the ball also blocks the part, so FIRE again cannot place it.
        while (first.y < ball.y) {
            press(DOWN);
        }
        while (first.x < ball.x) {
            press(RIGHT);
        }
        while (first.x > ball.x) {
            press(LEFT);
        }
        assertSame(first, level("blockedObject"));
        press(FIRE);
        assertEquals(3, levelState());
    }

    @Test
    public void aWrongMachineFailsAndResetsARightOneIsSolvedRatedAndUnlocks() throws Exception {
        // Tier 0 starts at 5; the rating checked below lands in tier 1.
        LevelScreen.tierCounts[0] = 5;
        LevelScreen screen = startLevel(2, 0);
        int[] right = solution()[0];
        GameObject ball = screen.objectHead.next;
        press('*');
        // Picks the part and puts it back without moving it, so the machine runs unchanged and
        // fails.
        press(FIRE);
        press(FIRE);
        assertEquals(1, levelState());
        runMachine();
        assertFalse(solved());
        assertEquals(DataReader.loadString(62), level("messageText"));
        assertTrue(ball.y != ball.startY);
        // FIRE after a failure resets the parts, putting the ball back at its start.
        press(FIRE);
        assertEquals(1, levelState());
        assertEquals(ball.startY, ball.y);

        press(FIRE);
        GameObject part = (GameObject) level("selectedObject");
        while (part.x >> 8 != right[0]) {
            press(part.x >> 8 < right[0] ? RIGHT : LEFT);
        }
        while (part.y >> 8 != right[1]) {
            press(part.y >> 8 < right[1] ? DOWN : UP);
        }
        // right[2] is the wanted dir; one press of '1' mirrors the part.
        if (part.dir != right[2]) {
            press('1');
        }
        press(FIRE);
        runMachine();
        assertTrue(solved());
        assertEquals(DataReader.loadString(151), level("messageText"));
        press(FIRE);
        assertEquals(10, levelState());
        // Running the machine again leaves the solved level in state 10.
        press(FIRE);
        runMachine();
        assertEquals(10, levelState());
        press(SOFT_RIGHT);
        assertEquals(8, levelState());
        assertEquals(1, LevelScreen.tierCounts[1]);
        assertEquals(160, ((Sprite) level("starWidget")).srcW);
        press(FIRE);
        assertEquals(9, levelState());
        // Rating the level records best score 2 and unlocks up to level 3.
        assertEquals(2, LevelScreen.bestScore);
        assertEquals(3, LevelScreen.unlockedCount);
        assertEquals(3, LevelScreen.unlockedLevel);
        press(FIRE);
        assertEquals(5, levelState());
        assertEquals(3, LevelScreen.levelIndex);
    }

    @Test
    public void pauseMenuResumesTogglesSoundHintsAndAsksBeforeLeaving() throws Exception {
        startLevel(4, 1);
        press(SOFT_RIGHT);
        assertTrue(LevelScreen.paused);
        press(FIRE);
        assertFalse(LevelScreen.paused);
        assertEquals(2, MenuScreen.rightMarker);
        boolean sound = Engine.soundOn;
        press(SOFT_RIGHT);
        press(DOWN);
        press(FIRE);
        assertEquals(!sound, Engine.soundOn);
        press(DOWN);
        press(FIRE);
        // The entry below the sound toggle opens menu 82, whose message begins with string 104.
        assertEquals(82, level("menuIndex"));
        assertTrue(((String[]) level("messageLines"))[0].startsWith(DataReader.loadString(104)));
        press(FIRE);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertEquals(81, level("menuIndex"));
        press(SOFT_RIGHT);
        // SOFT_RIGHT steps back out, from 81 to 4 here and from 80 to 3 below.
        assertEquals(4, level("menuIndex"));
        press(UP);
        press(FIRE);
        assertEquals(80, level("menuIndex"));
        press(SOFT_RIGHT);
        assertEquals(3, level("menuIndex"));
        press(FIRE);
        press(FIRE);
        ticks(2);
        // Two FIREs confirm leaving and two ticks carry out the switch, so the level screen is
        // gone and the menu shows screen 7.
        assertNull(Engine.levelScreen);
        assertEquals(7, MenuScene.screen);
    }

    @Test
    public void selectLevelShowsLockedCellsPagesAndBonusCellsAndReturnsAfterPlay() throws Exception {
        // Highest level 3 and best score 2 decide which cells are open; the third RIGHT reaches
        // one with no marker, where FIRE starts nothing.
        LevelScreen.highestLevel = 3;
        LevelScreen.bestScore = 2;
        press(DOWN);
        press(FIRE);
        assertEquals(15, MenuScene.screen);
        assertEquals(0, MenuScreen.leftMarker);
        press(RIGHT);
        press(RIGHT);
        press(RIGHT);
        assertEquals(-1, MenuScreen.leftMarker);
        press(FIRE);
        assertNull(Engine.levelScreen);
        for (int i = 0; i < 12; i++) {
            press(DOWN);
        }
        // Twelve DOWNs page through to page 3, row 3.
        assertEquals(3, field(MenuScene.class, "pageIndex"));
        assertEquals(3, field(MenuScene.class, "selectedRow"));
        assertEquals(-1, MenuScreen.leftMarker);
        press(LEFT);
        assertEquals(-1, MenuScreen.leftMarker);
        press(LEFT);
        assertEquals(0, MenuScreen.leftMarker);
        for (int i = 0; i < 12; i++) {
            press(UP);
        }
        press(FIRE);
        ticks(2);
        assertNotNull(Engine.levelScreen);
        assertEquals(1, LevelScreen.gameMode);
        assertEquals(1, LevelScreen.levelIndex);
        press(FIRE);
        solve();
        press(FIRE);
        press(SOFT_RIGHT);
        press(FIRE);
        ticks(2);
        // After play, the game returns to screen 15, the one the level was started from.
        assertEquals(15, MenuScene.screen);
    }

    @Test
    public void theSixtiethLevelEndsWithCongratulationsAndTheProgressScreen() throws Exception {
        // With currentLevel at 59, the sixtieth level, PLAY starts it directly.
        LevelScreen.currentLevel = 59;
        press(FIRE);
        ticks(2);
        assertEquals(59, LevelScreen.levelIndex);
        press(FIRE);
        solve();
        press(FIRE);
        press(SOFT_RIGHT);
        press(FIRE);
        assertEquals(11, levelState());
        // Finishing it moves currentLevel to 60 and shows state 11; FIRE then leads to menu screen
        // 10.
        assertEquals(60, LevelScreen.currentLevel);
        press(FIRE);
        ticks(2);
        assertEquals(10, MenuScene.screen);
    }
}

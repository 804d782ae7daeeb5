/*
 * Drives the menus with simulated key presses and checks the static state in MenuScene,
 * MenuScreen, LevelScreen and Engine that each choice changes. Before every test the main menu,
 * screen 7, is opened again. open(n) then walks a menu path one press at a time. Static values set
 * in one test, such as language, sound or track, are not restored here.
 */
package Game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class MenuTest extends MidletHarness {
    @Before
    public void mainMenu() throws Exception {
        // The first call walks the splash screens and prompts; later calls jump straight to screen
        // 7, so each test begins there whichever test ran first.
        openMainMenu();
    }

    /** Opens item n of the menu shown, whose cursor starts on item 0. */
    static void open(int item) {
        // Each press wraps a press and a release around two ticks, so open(3) means three DOWN
        // presses before FIRE.
        for (int i = 0; i < item; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    @Test
    public void mainMenuItemsOpenTheirScreensAndBackReturns() {
        assertEquals(0, MenuScreen.leftMarker);
        assertEquals(-1, MenuScreen.rightMarker);
        // The expected screen for main menu items 1 to 5 is screens[item - 1], so item 4 must open
        // screen 10.
        int[] screens = {15, 9, 8, 10, 13};
        for (int item = 1; item <= 5; item++) {
            open(item);
            assertEquals(screens[item - 1], MenuScene.screen);
            // Screen 10 is left with FIRE and the others with the right soft key; each must land
            // back on screen 7 so the next open() counts from item 0 again.
            press(item == 4 ? FIRE : SOFT_RIGHT);
            assertEquals(7, MenuScene.screen);
        }
        // Item 0 starts a level; the two ticks let the pending state switch run before the level
        // screen is checked.
        open(0);
        ticks(2);
        assertEquals(0, LevelScreen.gameMode);
        assertEquals(0, LevelScreen.levelIndex);
        assertTrue(Engine.levelScreen != null);
    }

    @Test
    public void optionsSetSoundLanguageMusicBackgroundAndResetProgress() throws Exception {
        open(2);
        // Options show rightMarker 1; FIRE on item 0 opens screen 4, where DOWN and FIRE pick the
        // second choice, sound off, and go back to options, screen 9.
        assertEquals(1, MenuScreen.rightMarker);
        press(FIRE);
        assertEquals(4, MenuScene.screen);
        press(DOWN);
        press(FIRE);
        assertFalse(Engine.soundOn);
        assertEquals(9, MenuScene.screen);

        // Language list, screen 6: the second entry sets language 1, and string 143 turns into the
        // second '|' part of its pack text, Musik.
        open(1);
        assertEquals(6, MenuScene.screen);
        press(DOWN);
        press(FIRE);
        assertEquals(1, Engine.savedLanguage);
        assertEquals("Musik", DataReader.loadString(143));
        assertEquals(9, MenuScene.screen);

        // On the track screen, 16, FIRE on track 1 does not leave at the default unlock count, and
        // the soft key falls back to track 0. Once unlockedCount is 3, track 2 is accepted and the
        // menu returns to screen 9.
        open(2);
        assertEquals(16, MenuScene.screen);
        press(RIGHT);
        assertEquals(1, MenuScreen.track);
        assertEquals(-1, MenuScreen.leftMarker);
        press(FIRE);
        assertEquals(16, MenuScene.screen);
        press(SOFT_RIGHT);
        assertEquals(0, MenuScreen.track);
        LevelScreen.unlockedCount = 3;
        open(2);
        press(RIGHT);
        press(RIGHT);
        assertEquals(0, MenuScreen.leftMarker);
        press(FIRE);
        assertEquals(9, MenuScene.screen);
        assertEquals(2, MenuScreen.track);

        // With unlockedLevel 2, pressing RIGHT on screen 17 must put one new image both in the
        // selection and in the scene's backdropImage.
        LevelScreen.unlockedLevel = 2;
        Object backdrop = MenuScreen.getSelectedImage();
        open(3);
        assertEquals(17, MenuScene.screen);
        press(RIGHT);
        assertNotSame(backdrop, MenuScreen.getSelectedImage());
        assertEquals(MenuScreen.getSelectedImage(), field(Engine.menuScene, "backdropImage"));
        press(FIRE);
        assertEquals(1, MenuScreen.selected);

        // Progress is seeded so that the reset shows: cancelling keeps level 7, and confirming
        // zeroes the level and all five tier counts.
        LevelScreen.currentLevel = 7;
        LevelScreen.tierCounts[2] = 4;
        open(4);
        assertEquals(18, MenuScene.screen);
        assertEquals(4, MenuScreen.rightMarker);
        press(SOFT_RIGHT);
        assertEquals(7, LevelScreen.currentLevel);
        open(4);
        press(FIRE);
        assertEquals(0, LevelScreen.currentLevel);
        assertArrayEquals(new int[5], LevelScreen.tierCounts);
        // createIfNecessary is false, so the reset must already have written store save2; its
        // record 1 has to begin with the int 0.
        RecordStore store = RecordStore.openRecordStore("save2", false);
        assertEquals(0, new java.io.DataInputStream(new java.io.ByteArrayInputStream(store.getRecord(1))).readInt());
        store.closeRecordStore();
    }

    @Test
    public void infoShowsPartsHelpAndAbout() throws Exception {
        // On the parts list, screen 14, none of the next 43 RIGHT presses shows the first entry,
        // and the 44th wraps back to it.
        open(3);
        assertEquals(8, MenuScene.screen);
        press(FIRE);
        assertEquals(14, MenuScene.screen);
        String first = ((String[]) field(Engine.menuScene, "textLines"))[0];
        assertTrue(first, first.startsWith("Ramp: "));
        for (int i = 1; i < 44; i++) {
            press(RIGHT);
            assertFalse(first.equals(((String[]) field(Engine.menuScene, "textLines"))[0]));
        }
        press(RIGHT);
        assertEquals(first, ((String[]) field(Engine.menuScene, "textLines"))[0]);
        press(FIRE);

        // Help, screen 11, is longer than 12 lines; one DOWN per line must scroll until scrollEnd
        // equals the line count.
        open(1);
        assertEquals(11, MenuScene.screen);
        int lines = ((String[]) field(Engine.menuScene, "textLines")).length;
        assertTrue(lines > 12);
        for (int i = 0; i < lines; i++) {
            press(DOWN);
        }
        assertEquals(lines, field(Engine.menuScene, "scrollEnd"));
        press(FIRE);

        open(2);
        assertEquals(12, MenuScene.screen);
        assertTrue(((String[]) field(Engine.menuScene, "textLines"))[2].startsWith("A machine puzzle"));
    }

    @Test
    public void progressRevealsTheTiersOneByOne() throws Exception {
        // revealedCount on screen 10 may grow by at most one per tick and must reach 5 within 200
        // ticks, each tick after a 20 ms sleep.
        open(4);
        assertEquals(10, MenuScene.screen);
        int shown = 0;
        for (int i = 0; i < 200 && shown < 5; i++) {
            Thread.sleep(20);
            tick();
            int now = (Integer) field(Engine.menuScene, "revealedCount");
            assertTrue(now == shown || now == shown + 1);
            shown = now;
        }
        assertEquals(5, shown);
    }
}

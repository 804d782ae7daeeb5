/*
 * Checks the resource pack as the game reads it: every string in five languages, the images,
 * sprite frame data, MIDI tunes and the closing of pack streams. It also runs an animation loop
 * built from hand-written frame data.
 */
package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class ResourcePackTest extends MidletHarness {
    @Test
    public void everyStringIsThereInEveryLanguageAndMenuWordsAreTranslated() {
        Set<String> play = new HashSet<String>();
        for (int language = 0; language < 5; language++) {
            ResourceLoader.setLanguage(language);
            for (int id = 0; id < 157; id++) {
                String text = DataReader.loadString(id);
                assertNotNull("string " + id, text);
                assertFalse("string " + id, text.equals("Bad Language"));
            }
            // Id 109 must differ in every language, so the set ends with five entries.
            play.add(DataReader.loadString(109));
        }
        // Puts the language back to 0 for the tests that follow.
        ResourceLoader.setLanguage(0);
        assertEquals(5, play.size());
    }

    @Test
    public void imagesSpritesAndMusicLoad() throws Exception {
        // Ids 309 to 398 hold images; 382 is skipped because the pack builder writes no image
        // there.
        for (int id = 309; id < 399; id++) {
            if (id != 382) {
                assertNotNull("image " + id, DataReader.loadImage(id));
            }
        }
        // Each part's six anims are built at the part's own width and height, so the frame size of
        // anim 5 must equal the image size.
        for (int type = 0; type < 50; type++) {
            if (SpriteDef.defs[type] != null) {
                SpriteDef.defs[type].load();
                Sprite sprite = SpriteDef.defs[type].createSprite();
                sprite.init(5);
                assertEquals("type " + type, SpriteDef.defs[type].image.getWidth(), sprite.frameX);
                assertEquals("type " + type, SpriteDef.defs[type].image.getHeight(), sprite.frameY);
            }
        }
        // Anim 35 of the menu sheet has two arrow frames, and frame 2 of anim 26 is built with
        // offsets 40 and 36, both positive.
        Sprite menu = new Sprite(DataReader.loadImage(371), Sprite.loadData(287));
        menu.init(35);
        assertEquals(2, menu.frameCount);
        menu.init(26);
        menu.setFrame(2);
        assertTrue(menu.offsetX > 0 && menu.offsetY > 0);
        // Ids 298 to 308 are MIDI files; ISO-8859-1 maps each byte to one char, so eleven set
        // entries mean no two tunes are equal.
        Set<String> tunes = new HashSet<String>();
        for (int id = 298; id < 309; id++) {
            byte[] midi = ResourceLoader.getRawData(id);
            assertEquals("MThd", new String(midi, 0, 4));
            tunes.add(new String(midi, "ISO-8859-1"));
        }
        assertEquals(11, tunes.size());
    }

    @Test
    public void eachRequestClosesThePackStreamOfTheOneBefore() throws Exception {
        DataReader.loadString(0);
        // Takes the private static stream left by the first request; after the second request,
        // reading it must throw.
        DataInputStream first = (DataInputStream) field(ResourceLoader.class, "stream");
        DataReader.loadString(1);
        try {
            first.read();
            fail("the stream of the first request is still open");
        } catch (IOException closed) {
        }
    }

    @Test
    public void anAnimationReportsOneLoopAfterItsHoldAndDelay() {
        // one empty frame; anim 0 shows it twice, hold 2, delay 3: a loop of 10 ticks
        int[] data = {0, 0, 0, 6, 1, 7, 8, 17, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 1, 1, 2, 2 << 8 | 3, 0, 0, 0, 0, 0, 0};
        // Pointer data[6] = 8 finds the empty frame and data[7] = 17 finds the anim; 100 updates
        // of a 10-tick loop must report 10 loops, forward and reversed.
        for (int reverse = 0; reverse < 2; reverse++) {
            Sprite sprite = new Sprite(null, data);
            sprite.init(0);
            sprite.reverse = reverse == 1;
            int loops = 0;
            for (int tick = 0; tick < 100; tick++) {
                if (sprite.update()) {
                    loops++;
                }
            }
            assertEquals(10, loops);
        }
    }
}

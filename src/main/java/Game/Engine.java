/*
 * Keeps the static state and helpers the game's screens share: text drawn and wrapped in one bold
 * medium font, a background image tiled at the scroll offset, one looping MIDI player, and
 * settings and progress kept in two record stores. initFont must run before drawText, textWidth or
 * wrapText, and setMenuImage before drawBackground, because those use the font and image fields
 * without checks. save writes its fields in a fixed order that loadState reads back field for
 * field, so the two must change together.
 */
package Game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The engine's shared state: screen and text metrics, keys, the pending screen switch, music and
 * saved data. Everything is static, so GameMain.x and Engine.x name the same member.
 */
public abstract class Engine extends BaseGame {
    /**
     * Set from the canvas in GameMain's constructor and again on each size change; drawBackground
     * tiles up to these bounds.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * lineHeight, fontHeight and fontBaseline stay 0 until initFont fills them.
     */
    public static int lineHeight;
    public static int fontHeight;
    public static int fontBaseline;
    private static Font font;

    /**
     * Keys pressed since the last tick (edge bits); keysHeld holds the keys down now.
     */
    public static int keyState;
    public static int keysHeld;

    /**
     * 1 opens the menu at screenTarget, 2 plays LevelScreen.levelIndex, 4 quits; GameLogic.tick
     * carries it out.
     */
    public static int nextState;
    /**
     * GameLogic's constructor sets this to 1 together with nextState 1, so a new game asks for the
     * menu at screen 1.
     */
    public static int screenTarget;
    /**
     * GameLogic sets one of these and nulls the other when it carries out a switch; GameMain
     * paints and ticks whichever is non-null.
     */
    public static MenuScene menuScene;
    public static LevelScreen levelScreen;

    /**
     * Overwritten by loadState when settings were saved; playMusic starts nothing while it is
     * false.
     */
    public static boolean soundOn = true;
    /**
     * -1 means no language was saved, and GameMain's constructor then leaves the language as it
     * is.
     */
    public static int savedLanguage = -1;
    public static boolean keepProgress = false;
    /**
     * Null until loadMusic succeeds and again after freeResources; each music method checks for
     * null first.
     */
    private static Player player;

    /**
     * Added to each part's drawn position in GameObject.draw and used to shift the background
     * tiles.
     */
    static int scrollX;
    static int scrollY;
    private static Image menuImage;

    public Engine(MIDlet midlet) {
        super(midlet);
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Clears the held bits too, so a key still down counts as neither pressed nor held until it is
     * pressed again.
     */
    public static void clearAll() {
        keyState = 0;
        keysHeld = 0;
    }

    public static void initFont() {
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        fontHeight = font.getHeight();
        fontBaseline = font.getBaselinePosition();
        // Two pixels of spacing between lines of wrapped text.
        lineHeight = fontHeight + 2;
    }

    /**
     * y is the text's baseline, as the callers' highlight boxes and centring assume.
     */
    public static void drawText(Graphics g, String s, int x, int y) {
        g.setFont(font);
        g.setColor(0);
        g.drawString(s, x, y, Graphics.BASELINE | Graphics.LEFT);
    }

    public static int textWidth(String s) {
        // Uses the font from initFont; before that the field is null and this call throws.
        return font.stringWidth(s);
    }

    public static String formatNumber(int n) {
        return String.valueOf(n);
    }

    /**
     * Breaks at '\n' and between words so that no line is wider than width, unless one word is.
     */
    public static String[] wrapText(String s, int width) {
        Vector lines = new Vector();
        int start = 0;
        // Using <= lets a string ending in '\n', and the empty string, still yield a last line:
        // "a\n" gives {"a", ""} and "" gives {""}.
        while (start <= s.length()) {
            // Each pass handles the text from start up to the next newline, or to the end when
            // there is none.
            int end = s.indexOf('\n', start);
            if (end == -1) {
                end = s.length();
            }
            String line = "";
            int i = start;
            while (i < end) {
                int space = s.indexOf(' ', i);
                // A space past end lies on a later line, so the word stops at the newline instead.
                if (space == -1 || space > end) {
                    space = end;
                }
                String word = s.substring(i, space);
                // Two spaces in a row give an empty word, so inner runs of spaces are kept, while
                // leading spaces vanish into the still-empty line.
                String joined = line.length() == 0 ? word : line + " " + word;
                // A word goes to a new line only when the line already holds text, so a word wider
                // than width sits alone on its own line. With width just over that of "aaa bbb",
                // adding "ccc" overflows, "aaa bbb" is emitted, and "ccc ddd" then fits.
                if (line.length() > 0 && textWidth(joined) > width) {
                    lines.addElement(line);
                    line = word;
                } else {
                    line = joined;
                }
                // Skips the space; when the word ended at end, this takes i past end and closes
                // the line.
                i = space + 1;
            }
            lines.addElement(line);
            // Steps over the newline; after the last line, start passes s.length() and the loop
            // ends.
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public static void setScroll(int x, int y) {
        scrollX = x;
        scrollY = y;
    }

    public static void setMenuImage(Image image) {
        menuImage = image;
    }

    /**
     * Tiles the image over the screen, moving with the scroll offset.
     */
    public static void drawBackground(Graphics g) {
        int w = menuImage.getWidth();
        int h = menuImage.getHeight();
        // Java's % keeps the sign of the dividend, so scrollY % h - h lies strictly between -2h
        // and 0 and the first row starts above the top edge. With h 32, scrollY 10 gives rows at
        // -22, 10, 42, and scrollY -10 gives rows at -42, -10, 22.
        for (int y = scrollY % h - h; y < screenHeight; y += h) {
            for (int x = scrollX % w - w; x < screenWidth; x += w) {
                g.drawImage(menuImage, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * A host without MIDI playback leaves player null and the game runs silent.
     */
    public static void loadMusic(int id) {
        try {
            player = Manager.createPlayer(new ByteArrayInputStream(ResourceLoader.getRawData(id)), "audio/midi");
            // Any exception from createPlayer, realize or setLoopCount lands in the catch; a loop
            // count of -1 repeats the track until it is stopped.
            player.realize();
            player.setLoopCount(-1);
        } catch (Exception e) {
            player = null;
        }
    }

    public static void playMusic(boolean play) {
        // Does nothing when play is false, sound is off or nothing is loaded; a failure to start
        // is ignored.
        if (play && soundOn && player != null) {
            try {
                player.start();
            } catch (Exception e) {}
        }
    }

    public static void stopMusic() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {}
        }
    }

    public static void freeResources() {
        if (player != null) {
            // Once the player is closed and nulled, playMusic and stopMusic do nothing until
            // loadMusic runs again.
            player.close();
            player = null;
        }
    }

    public static void setSound(boolean on) {
        soundOn = on;
        // Turning sound on does not start the music; that takes a later playMusic(true).
        if (!on) {
            stopMusic();
        }
    }

    /**
     * 1 saves the settings, 2 the progress, each in its own record store.
     */
    public static void save(int what) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // what picks both the layout, settings for 1 and progress for any other value, and the
            // store name "save" + what.
            if (what == 1) {
                out.writeBoolean(soundOn);
                out.writeInt(savedLanguage);
                out.writeInt(MenuScreen.track);
                out.writeInt(MenuScreen.selected);
            } else {
                out.writeInt(LevelScreen.currentLevel);
                out.writeInt(LevelScreen.highestLevel);
                out.writeInt(LevelScreen.bestScore);
                out.writeInt(LevelScreen.bonusFlags);
                out.writeInt(LevelScreen.unlockedCount);
                out.writeInt(LevelScreen.unlockedLevel);
                // Writes one int per tierCounts entry; loadState reads back as many as the array
                // then holds, so its length must stay the same between a save and a load.
                for (int i = 0; i < LevelScreen.tierCounts.length; i++) {
                    out.writeInt(LevelScreen.tierCounts[i]);
                }
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("save" + what, true);
            // openRecordStore(..., true) creates a missing store empty; its first addRecord gets
            // record id 1, which later saves overwrite, so the store keeps a single record.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {}
    }

    /**
     * Reads what save(1) and save(2) wrote; a store that is not there leaves the defaults.
     */
    public static void loadState() {
        // The two stores are read in separate try blocks, so a missing or short settings record
        // does not stop the progress from loading; fields read before a failure keep their new
        // values.
        try {
            DataInputStream in = openRecord("save1");
            soundOn = in.readBoolean();
            savedLanguage = in.readInt();
            MenuScreen.track = in.readInt();
            MenuScreen.selected = in.readInt();
        } catch (Exception e) {}
        try {
            DataInputStream in = openRecord("save2");
            LevelScreen.currentLevel = in.readInt();
            LevelScreen.highestLevel = in.readInt();
            LevelScreen.bestScore = in.readInt();
            LevelScreen.bonusFlags = in.readInt();
            LevelScreen.unlockedCount = in.readInt();
            LevelScreen.unlockedLevel = in.readInt();
            for (int i = 0; i < LevelScreen.tierCounts.length; i++) {
                LevelScreen.tierCounts[i] = in.readInt();
            }
        } catch (Exception e) {}
    }

    private static DataInputStream openRecord(String name) throws Exception {
        // With false, a missing store throws, and loadState's catch then keeps the defaults; the
        // record is copied out before the store is closed.
        RecordStore store = RecordStore.openRecordStore(name, false);
        byte[] data = store.getRecord(1);
        store.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(data));
    }
}

/*
 * Connects the canvas to the engine. The constructor switches to full screen, measures it, and
 * loads the font and saved state, then restores the language and the menu's footer, buttons,
 * title, selection and track. Key events become bits in keyState and keysHeld. onTick updates
 * whichever of the menu scene or level screen exists, and onPaint draws it, or draws a white title
 * screen while GameLogic is loading or neither exists. resume starts the canvas with TICK, and
 * pause and destroy stop it.
 */
package Game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameMain extends Engine {
    /**
     * Milliseconds between ticks.
     */
    private static final int TICK = 80;

    public GameMain(MIDlet midlet) {
        super(midlet);
        // Full-screen mode is set first so that the width and height read next are the full-screen
        // size.
        canvas.setFullScreenMode(true);
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();
        initFont();
        loadState();
        // Runs after loadState so that the saved language, if any, is applied.
        if (savedLanguage != -1) {
            chooseLanguage(savedLanguage);
        }
        MenuScreen.initFooter();
        MenuScreen.initButtons();
        MenuScreen.loadTitle();
        MenuScreen.select(MenuScreen.selected);
        MenuScreen.setTrack(MenuScreen.track);
    }

    public static void resume() {
        canvas.start(TICK, 1);
    }

    public static void pause() {
        canvas.stop();
    }

    public static void destroy() {
        canvas.stop();
        freeResources();
    }

    public static void chooseLanguage(int language) {
        ResourceLoader.setLanguage(language);
    }

    public static DataInputStream openStream(int id) {
        return new DataInputStream(new ByteArrayInputStream(ResourceLoader.getRawData(id)));
    }

    /**
     * Maps a key code to its bit: soft keys, '#', '*', '1', '3', '7', '9', the number pad's
     * 4/6/2/8/5, or else the key's game action.
     */
    private static int keyBit(int key) {
        switch (key) {
        case -6: return 0x20;
        case -7: return 0x40;
        case Canvas.KEY_POUND: return 0x80;
        case Canvas.KEY_STAR: return 0x100;
        case Canvas.KEY_NUM1: return 0x200;
        case Canvas.KEY_NUM3: return 0x400;
        case Canvas.KEY_NUM7: return 0x800;
        case Canvas.KEY_NUM9: return 0x2000;
        // The number keys are matched before game actions, so '4', '6', '2', '8' and '5' give the
        // same bits as LEFT, RIGHT, UP, DOWN and FIRE.
        case Canvas.KEY_NUM4: return 1;
        case Canvas.KEY_NUM6: return 2;
        case Canvas.KEY_NUM2: return 4;
        case Canvas.KEY_NUM8: return 8;
        case Canvas.KEY_NUM5: return 0x10;
        }
        // getGameAction throws IllegalArgumentException for a code that is not a valid key; that
        // case and any action not listed give 0.
        try {
            switch (canvas.getGameAction(key)) {
            case Canvas.LEFT: return 1;
            case Canvas.RIGHT: return 2;
            case Canvas.UP: return 4;
            case Canvas.DOWN: return 8;
            case Canvas.FIRE: return 0x10;
            }
        } catch (Exception e) {}
        return 0;
    }

    public void onKeyPressed(int key) {
        int bit = keyBit(key);
        // The edge bit lasts until GameLogic.tick clears keyState at the end of a tick; the held
        // bit stays until release.
        keyState |= bit;
        keysHeld |= bit;
    }

    public void onKeyReleased(int key) {
        // An unmapped key yields 0 and changes nothing.
        keysHeld &= ~keyBit(key);
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onSizeChanged(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public void onPaint(Graphics g) {
        // GameLogic sets loading one tick before it switches, so this title frame is painted
        // before the new screen loads.
        if (GameLogic.loading || (menuScene == null && levelScreen == null)) {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, screenWidth, screenHeight);
            MenuScreen.paintTitle(g);
        } else if (menuScene != null) {
            menuScene.paint(g);
        } else {
            levelScreen.paint(g);
        }
    }

    public void onTick() {
        // No screen updates while a switch is pending, so the screen being replaced does not move
        // on.
        if (GameLogic.loading) {
            return;
        }
        if (menuScene != null) {
            menuScene.update();
        } else if (levelScreen != null) {
            levelScreen.update();
        }
    }
}

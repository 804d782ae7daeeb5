package Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless host, in this JVM, with its canvas timer stopped:
 * a test steps the ticks itself and presses keys as a player would.
 */
public abstract class MidletHarness {
    /**
     * Key codes as the canvas receives them; the digit, '*' and '#' keys are passed as their
     * characters.
     */
    static final int LEFT = -3, RIGHT = -4, UP = -1, DOWN = -2, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static Graphics screen;

    @BeforeClass
    public static void boot() throws Exception {
        // With the system class loader, the MIDlet uses the same classes whose statics the tests
        // read and set. 360 x 640 matches the offscreen image below.
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "360", "640", "Game.TheIncMachine"});
        // Waits up to 5 s (100 x 50 ms) for the MIDlet to start.
        for (int i = 0; i < 100 && TheIncMachine.game == null; i++) {
            Thread.sleep(50);
        }
        // From here on, only tick() advances frames.
        GameMain.pause();
        screen = Image.createImage(360, 640).getGraphics();
    }

    /** One frame: the engine's tick, the pending switch, then a paint. */
    static void tick() {
        GameScreen.getEngine(BaseGame.canvas).onTick();
        GameLogic.tick();
        BaseGame.canvas.paint(screen);
    }

    static void ticks(int n) {
        for (int i = 0; i < n; i++) {
            tick();
        }
    }

    /** Presses and releases a key around one frame. */
    static void press(int key) {
        BaseGame.canvas.keyPressed(key);
        tick();
        BaseGame.canvas.keyReleased(key);
        tick();
    }

    static void hold(int key) {
        BaseGame.canvas.keyPressed(key);
        tick();
    }

    static void release(int key) {
        BaseGame.canvas.keyReleased(key);
        tick();
    }

    /** A private field of an object, or of a class for a static one. */
    static Object field(Object target, String name) throws Exception {
        // A Class target means a static field, so get is passed null.
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target instanceof Class ? null : target);
    }

    static int levelState() throws Exception {
        return (Integer) field(Engine.levelScreen, "state");
    }

    static boolean started;

    /** The main menu: from the start the first time, then opened as the pause menu does. */
    static void openMainMenu() throws Exception {
        // The splash screens and prompts are passed only once; later calls reopen the menu
        // directly.
        if (!started) {
            toMainMenu();
            started = true;
        }
        // Target screen 7 with state 1, applied over the next two frames.
        Engine.screenTarget = 7;
        Engine.nextState = 1;
        ticks(2);
    }

    /** From the start: the splash screens, the language and the sound prompts. */
    static void toMainMenu() throws Exception {
        waitForScreen(6);
        press(FIRE);
        press(FIRE);
    }

    /** Starts a level the way the menus do, and passes its intro. */
    static LevelScreen startLevel(int index, int mode) throws Exception {
        LevelScreen.levelIndex = index;
        LevelScreen.gameMode = mode;
        Engine.nextState = 2;
        ticks(2);
        press(FIRE);
        return Engine.levelScreen;
    }

    /** The bin parts of the level with the place the level stores for each: x, y, dir. */
    static int[][] solution() {
        java.util.List<int[]> parts = new java.util.ArrayList<int[]>();
        // objectHead is the sentinel of a circular list, and flag 0x40 marks bin parts. The >> 8
        // drops the 8 fraction bits of the positions.
        for (GameObject o = Engine.levelScreen.objectHead.next; o != Engine.levelScreen.objectHead; o = o.next) {
            if ((o.flags & 0x40) != 0) {
                parts.add(new int[] {o.startX >> 8, o.startY >> 8, o.dir});
            }
        }
        return parts.toArray(new int[0][]);
    }

    /** Opens the bin, takes its first part, moves and turns it there, and sets it down. */
    static GameObject place(int x, int y, int dir) throws Exception {
        press('*');
        press(FIRE);
        GameObject part = (GameObject) field(Engine.levelScreen, "selectedObject");
        // x and y must be reachable in grid steps, or these loops do not end.
        while (part.x >> 8 != x) {
            press(part.x >> 8 < x ? RIGHT : LEFT);
        }
        while (part.y >> 8 != y) {
            press(part.y >> 8 < y ? DOWN : UP);
        }
        // A single turn reaches dir only for parts that have two directions.
        if (part.dir != dir) {
            press('1');
        }
        press(FIRE);
        return part;
    }

    /** Starts the machine and ticks until it has been judged. */
    static void runMachine() throws Exception {
        press('#');
        // State 4 is the running machine; the wait is capped at 400 frames.
        for (int i = 0; i < 400 && levelState() == 4; i++) {
            tick();
        }
    }

    /** What the result screen (state 7) says of the run. */
    static boolean solved() throws Exception {
        return (Boolean) field(Engine.levelScreen, "allCleared");
    }

    /** Ticks, in real time, until the menu shows the screen (the splash screens are timed). */
    static void waitForScreen(int menuScreen) throws InterruptedException {
        // At most 400 frames 25 ms apart, about 10 s.
        for (int i = 0; i < 400 && !(Engine.menuScene != null && MenuScene.screen == menuScreen); i++) {
            tick();
            Thread.sleep(25);
        }
        tick();
    }
}

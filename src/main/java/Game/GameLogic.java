package Game;

/**
 * Carries out the screen switch that the frame asked for through Engine.nextState. A request is
 * shown for one frame (the title is painted) before it loads.
 */
public final class GameLogic {
    public static boolean loading;

    /**
     * A new game starts at the first splash screen, also when the MIDlet is started again.
     */
    public GameLogic() {
        loading = false;
        Engine.menuScene = null;
        Engine.levelScreen = null;
        Engine.screenTarget = 1;
        Engine.nextState = 1;
    }

    public static void tick() {
        if (Engine.nextState != 0) {
            if (!loading) {
                loading = true;
            } else {
                int request = Engine.nextState;
                // Cleared before the switch, so a request made while loading is kept for the next
                // tick.
                Engine.nextState = 0;
                switch (request) {
                case 1:
                    // The old screen is let go before the new one loads its assets.
                    Engine.levelScreen = null;
                    Engine.menuScene = new MenuScene();
                    Engine.menuScene.loadAssets();
                    break;
                case 2:
                    Engine.menuScene = null;
                    Engine.levelScreen = new LevelScreen();
                    Engine.levelScreen.loadImages();
                    Engine.levelScreen.startLevel();
                    break;
                case 4:
                    ((TheIncMachine) BaseGame.midlet).quit();
                    break;
                }
                loading = false;
            }
        }
        // Edge bits last exactly one tick, also while a switch is pending.
        Engine.keyState = 0;
    }
}

package Game;

/**
 * Carries out the screen switch that the frame asked for through Engine.nextState. A request is
 * shown for one frame (the title is painted) before it loads.
 */
public final class GameLogic {
    public static boolean loading;

    public static void tick() {
        if (Engine.nextState != 0) {
            if (!loading) {
                loading = true;
            } else {
                int request = Engine.nextState;
                Engine.nextState = 0;
                switch (request) {
                case 1:
                    Engine.objectList = null;
                    Engine.menuScene = new MenuScene();
                    Engine.menuScene.loadAssets();
                    break;
                case 2:
                    Engine.menuScene = null;
                    Engine.objectList = new LevelScreen();
                    Engine.objectList.loadImages();
                    Engine.objectList.startLevel();
                    break;
                case 4:
                    ((TheIncMachine) BaseGame.midlet).quit();
                    break;
                }
                loading = false;
            }
        }
        Engine.keyState = 0;
    }
}

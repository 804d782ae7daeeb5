/*
 * Canvas that forwards key, visibility and resize events to a BaseGame and runs its frame loop.
 * start schedules a timer task that, while the active flag is set, ticks the engine and GameLogic
 * and then repaints synchronously. hideNotify and showNotify flip that flag, so ticks pause
 * without cancelling the timer. Painting goes straight to the screen, or through an off-screen
 * image when the platform does not double-buffer.
 */
package Game;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen
    extends GameCanvas
{
    private BaseGame engine;
    private boolean active;
    private boolean busy;
    private Timer frameTimer;
    private Timer auxTimer;
    private TimerTask frameTask;
    private TimerTask auxTask;
    private int scheduleMode;
    private Image backBuffer;
    private Graphics backGraphics;
    /**
     * Set by the initializer so that the very first paint call draws nothing, not even the back
     * buffer.
     */
    private boolean skipFirstPaint;

    {
        active = false;
        skipFirstPaint = true;
    }

    public GameScreen(BaseGame gameEngine) {
        // Passing false keeps the platform's key events flowing to keyPressed and keyReleased
        // rather than suppressing them.
        super(false);
        if(!isDoubleBuffered()) {
            backBuffer = Image.createImage(getWidth(), getHeight());
            backGraphics = backBuffer.getGraphics();
        }

        engine = gameEngine;
    }

    public final void paint(Graphics g) {
        if(skipFirstPaint) {
            skipFirstPaint = false;
            return;
        }

        if(isDoubleBuffered()) {
            engine.onPaint(g);
            return;
        } else {
            engine.onPaint(backGraphics);

            g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            return;
        }
    }

    public final void keyPressed(int keyCode) {
        try {
            engine.onKeyPressed(keyCode);
            getGameAction(keyCode);
        }
        catch (Exception exception) {}
    }

    public final void keyRepeated(int keyCode) {
    }

    public final void keyReleased(int keyCode) {
        try {
            engine.onKeyReleased(keyCode);
            getGameAction(keyCode);
        }
        catch (Exception exception) {}
    }

    public final void hideNotify() {
        try {
            engine.onHide();
            // The engine is told first and then ticks stop being processed; showNotify uses the
            // reverse order, so onShow runs with the loop already active.
            deactivate();
        }
        catch (Exception exception) {}
    }

    public final void showNotify() {
        try {
            activate();
            engine.onShow();
        }
        catch (Exception e) {}
    }

    public final void sizeChanged(int width, int height) {
        if(!isDoubleBuffered()) {
            backBuffer = Image.createImage(width, height);
            backGraphics = backBuffer.getGraphics();
        }
        engine.onSizeChanged(width, height);
    }

    public final void setFullScreenMode(boolean mode) {
        super.setFullScreenMode(mode);
    }

    public final void start(int period, int mode) {
        // Restarting cancels the previous timer before a new one is made, so the old frame task
        // does not keep running beside the new one.
        if(frameTask != null) {
            stop();
        }

        scheduleMode = mode;

        active = true;
        busy = false;

        frameTask = new TimerTask() {
            public final void run() {
                if(!active) {
                    return;
                }

                if(scheduleMode == 4) {
                    System.currentTimeMillis();
                    scheduledExecutionTime();
                }

                engine.onTick();
                GameLogic.tick();

                // start and stop both reset busy to false. serviceRepaints blocks until paint has
                // run, and timer tasks run one after another, so each frame is drawn before the
                // next tick.
                if(!busy) {
                    repaint();
                    serviceRepaints();
                }
            }
        };

        frameTimer = new Timer();

        // Mode 1 uses fixed-delay scheduling, where a late tick pushes later ones back. Any other
        // mode uses fixed-rate scheduling, which runs extra ticks to catch up after a stall.
        if(mode == 1) {
            frameTimer.schedule(frameTask, 0L, period);
        } else {
            frameTimer.scheduleAtFixedRate(frameTask, 0L, period);
        }
    }

    public final void stop() {
        if(frameTimer != null) {
            frameTimer.cancel();
        }

        if(frameTask != null) {
            frameTask.cancel();
        }

        // The auxiliary timer and task are cancelled only while busy is set, but both references
        // are cleared either way.
        if(busy) {
            if(auxTimer != null) {
                auxTimer.cancel();
            }

            if(auxTask != null) {
                auxTask.cancel();
            }
        }

        auxTask = null;

        active = false;
        busy = false;
        auxTimer = null;

        frameTimer = null;
    }

    private void deactivate() {
        active = false;
    }

    private void activate() {
        active = true;
    }

    public final int getHeight() {
        return super.getHeight();
    }

    public static BaseGame getEngine(GameScreen canvas) {
        return canvas.engine;
    }

    public static boolean isBusy(GameScreen canvas) {
        return canvas.busy;
    }

    public static boolean isActive(GameScreen canvas) {
        return canvas.active;
    }

    public static int getScheduleMode(GameScreen canvas) {
        return canvas.scheduleMode;
    }

}

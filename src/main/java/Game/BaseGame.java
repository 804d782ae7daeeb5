/*
 * Abstract game shell. Construction stores the MIDlet in a static field, builds a GameScreen that
 * calls back into the abstract event methods, creates a GameLogic and makes the screen current.
 */
package Game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class BaseGame {
    public static GameScreen canvas;
    public static MIDlet midlet;
    
    public BaseGame(MIDlet midlet) {
    	BaseGame.midlet = midlet;
        canvas = new GameScreen(this);
        new GameLogic();
        Display.getDisplay(BaseGame.midlet).setCurrent(canvas);
    }
    
    public abstract void onKeyPressed(int key);
    
    public abstract void onKeyReleased(int key);
    
    public abstract void onShow();
    
    public abstract void onHide();
    
    public abstract void onSizeChanged(int width, int height);
    
    public abstract void onPaint(Graphics graphics);
    
    public abstract void onTick();   
}

/*
 * MIDlet entry point: the first startApp creates the GameMain, each startApp resumes it, pauseApp
 * pauses it, and only an unconditional destroy, as quit performs, tears it down.
 */
package Game;

import javax.microedition.midlet.MIDlet;

public final class TheIncMachine extends MIDlet {
	
	public static GameMain game;
	
    public final void startApp() {
    	if(game==null) game = new GameMain(this);
    	
        GameMain.resume();
    }
    
    public final void pauseApp() {
    	if(game!=null) GameMain.pause();
    }
    
    public final void destroyApp(boolean unconditional) {
    	if(unconditional) {
    		GameMain.destroy();
    		game = null;
    	}
    }
    
    public final void quit() {
        destroyApp(true);
        notifyDestroyed();
    }
}

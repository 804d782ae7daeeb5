/*
 * Animated sprite driven by one table of shorts. init reads an animation's header, update steps
 * its frames forward or backward with a per-frame delay and an end-of-loop hold, and drawFrame
 * paints the current frame at its per-frame offset. It does this through loadFrameHeader, which
 * reads a frame's part list, and paintParts, which draws each part's source rectangle via
 * SpriteRenderer. Sprites built from a SpriteDef share that definition's image and table.
 */
package Game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
	/**
	 * Slot 1 holds the start of the rectangle list, slot 3 the start of the frame pointer list,
	 * slot 4 the animation count and slot 5 the start of the animation pointer list.
	 */
	private int[] frameData;  

    public Image image;  
	public int anchor;
	public int srcX;
	public int srcY;
	public int srcW;
	public int srcH;
	public int offsetX;
	public int offsetY;
	public int partCount;
	public int partsOffset;
	
    public int frameIndex = 0;		
    public int frameX;
    public int frameY;
    public int frameCount;			
    public int hold;
    public int interval;
    public int framesOffset; // anim frames offset
    public int frameId;
    public int delay;
    public int delayCounter;
    public int holdDefault;
    public int holdCounter;
    private boolean showDuringHold = true;
    public boolean visible;
    public boolean reverse;
    public int mirror;
	
	public Sprite(int imageId, int dataId) {
        delay = 0;
        delayCounter = 0;
        holdDefault = 0;
        holdCounter = 0;
        visible = true;
        reverse = false;
        frameIndex = -1;
        image = DataReader.loadImage(imageId);
        frameData = loadData(dataId);
	}
	
	public Sprite(Image img, int data[]) {
        delay = 0;
        delayCounter = 0;
        holdDefault = 0;
        holdCounter = 0;
        visible = true;
        reverse = false;
        frameIndex = -1;
        image = img;
        frameData = data;
    }
	
	public static int[] loadData(int dataId) {
        int data[] = null;
        DataInputStream is = null;
        
        try
        {
            is = GameMain.openStream(dataId);
            // The first short is the entry count, and each short is sign-extended into an int; any
            // read failure becomes a RuntimeException.
            data = new int[is.readShort()];
            for(int j = 0; j < data.length; j++) {
                data[j] = is.readShort();
            }
            is.close();
        }
        catch(Exception exception)
        {
            throw new RuntimeException("Unable to load: " + exception);
        }
        
        return data;
    }
	 
    public final void setFrameRect(int i) {
        // Rectangles are four ints (x, y, w, h), so index i starts 4*i past the list start. For
        // example, list start 20 and i = 3 read slots 32 to 35.
        int j = frameData[1] + (i << 2);
        srcX = frameData[j++];
        srcY = frameData[j++];
        srcW = frameData[j++];
        srcH = frameData[j];
    }
    
    public final void paint(Graphics graphics, int cx, int cy) {
    	SpriteRenderer.drawRegion(graphics, image, srcX, srcY, srcW, srcH, mirror, cx, cy, anchor);
    }

    public final void loadFrameHeader(int frame) {
        // The frame pointer list starts at frameData[3]; its entry for this frame gives where the
        // frame's record begins in the same table.
        int ptrPos = frameData[frame + frameData[3]];

        // skip two leading values
        ptrPos++;
        ptrPos++;

        // read frame properties
        offsetX = frameData[ptrPos++];
        offsetY = frameData[ptrPos++];
        partCount = frameData[ptrPos++];
        // skip four trailing values
        ptrPos++;
        ptrPos++;
        ptrPos++;
        ptrPos++;

        partsOffset = ptrPos;
    }
    
    public final void paintParts(Graphics g, int x, int y) {
        // Each part is three ints (x offset, y offset, rectangle index), so off moves forward 3
        // per part.
        int off = partsOffset;
        
        // Check if mirrored horizontally (Mirror == 2)
        if (mirror == 2) {  
            for (int i = 0; i < partCount; i++) {
                setFrameRect(frameData[off + 2]);
                
                // Calculate mirrored X position: x - xOffset - width + 1
                int mirroredX = x - frameData[off] - srcW + 1;
                
                // Example: x 50, part x offset 10 and width 16 give 50 - 10 - 16 + 1 = 25. The
                // part spans 25 to 40, the mirror image about x = 50 of the unmirrored span 60 to
                // 75.
                paint(g, mirroredX, y + frameData[off + 1]);
                off += 3;
            }
        } else {
            // Normal rendering without mirroring
            for (int i = 0; i < partCount; i++) {
                setFrameRect(frameData[off + 2]);
                paint(g, x + frameData[off], y + frameData[off + 1]);
                off += 3;
            }
        }
    }
    
    public final void init(int anim) {
        // An animation index at or beyond the count in frameData[4] is ignored and leaves the
        // sprite's state as it was.
        if(anim < frameData[4]) {
            int animOffset = frameData[frameData[5] + anim];

            // start frame 0
        	frameIndex = 0;

            // skip unneeded
            animOffset++;
            animOffset++;

            // read anim info
            frameX = frameData[animOffset++];
            frameY = frameData[animOffset++];
            frameCount = frameData[animOffset++];
        	// One packed value: the bits above the low 8 are the hold ticks and the low 8 bits are
        	// the per-frame delay. For example, 0x0302 gives hold 3 and interval 2.
        	int i = frameData[animOffset++];
        	
        	hold = i >> 8;
        	interval = i & 255;
        	// The animation's frame list starts here, three ints per entry: x offset, y offset and
        	// frame id.
        	framesOffset = animOffset;
            setFrame(0);
            setDelay(interval);
            setHold(hold, true);
        }
    }
    
    public final void setFrame(int frame) {
    	int off = frame * 3;
        frameIndex = frame;
        frameId = frameData[framesOffset + off + 2];
        loadFrameHeader(frameId);
    }
    
    public final void drawFrame(Graphics g, int x, int y) {
        if (visible) {
            int offset = frameIndex * 3;
            int drawX;
            
            // Mirror horizontally if mirror == 2
            if (mirror == 2) {
                // Mirrored: subtract offset from X
                drawX = x - frameData[framesOffset + offset];
            } else {
                // Normal: add offset to X
                drawX = x + frameData[framesOffset + offset];
            }
            
            int drawY = y + frameData[framesOffset + offset + 1];
            paintParts(g, drawX, drawY);
        }
    }
    
    /**
     * Returns true only on the tick that wraps back to frame 0, after the hold at the last frame
     * and then the delay, i.e. once per completed loop.
     */
    private boolean advanceForward() {
    	// A delay of d shows each frame for d+1 calls. Example: delay 2, hold 3 and 3 frames show
    	// frames 0 and 1 for 3 calls each. The last frame then stays for 3 hold calls plus 3 delay
    	// calls, and the last of these wraps and returns true.
    	if(frameIndex < frameCount - 1) {
			if(delayCounter > 0) {
		    	delayCounter--;
			} else { 
				delayCounter = delay;
				setFrame(frameIndex + 1);
			}
		} else if(holdCounter > 0) {
			holdCounter--;
			visible = showDuringHold;
		} else {
			if(delayCounter > 0) {
				delayCounter--;   	
		    } else { 
		    	holdCounter = holdDefault;
		    	delayCounter = delay;
		    	setFrame(0);
		    	visible = true;
		    	return true;
		    }
		}
		return false;
    }
    
    /**
     * Works like advanceForward in reverse: it steps down to frame 0, holds there, then wraps to
     * the last frame and returns true.
     */
    private boolean advanceBackward() {
    	if(frameIndex > 0) {
			if(delayCounter > 0) {
		    	delayCounter--;
			} else {
				delayCounter = delay;
				setFrame(frameIndex - 1);
			}
		} else if(holdCounter > 0) {
			holdCounter--;
			visible = showDuringHold;
		} else {
			if(delayCounter > 0) {
				delayCounter--;   	
			} else { 
				holdCounter = holdDefault;
				delayCounter = delay;
				setFrame(frameCount - 1);
				visible = true;
				return true;
			}
		}
		return false;
    }
    
    public final boolean update() {
    	if(reverse) {
    		return advanceBackward();
        }
        return advanceForward();
	}
	
    private void setDelay(int speed) {
        delayCounter = speed;
        delay = speed;
    }

    private void setHold(int holdTime, boolean visible) {
        holdCounter = holdTime;
        holdDefault = holdTime;
        showDuringHold = visible;
    }
}

/*
 * Static menu state and drawing helpers. It tracks the selected item and its image, the current
 * music track, and the sprites and footer image drawn at the bottom of the screen. initFooter and
 * loadTitle must run before paintTitle and paintFooter, which read the sprites, image and title
 * those methods set.
 */
package Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
    public static int selected = 0;
    public static Image selectedImage;
    public static int[] imageIds = {389, 390, 391, 392, 393, 394, 395, 396, 397, 398};
    public static Sprite buttonSprite;
    public static int track = 0;
    public static int[] trackIds = {298, 299, 300, 301, 302, 303, 304, 305, 306, 307, 308};
    public static Image footerImage;
    public static Sprite markerSprite;
    public static int footerHeight;
    public static int leftMarker = -1;
    public static int rightMarker = -1;
    private static Sprite overlaySprite;
    private static String title;

    public static void select(int item) {
        selected = item;
        // item indexes imageIds, so it must be 0 to 9; the image loaded for it replaces the
        // previous one.
        selectedImage = DataReader.loadImage(imageIds[item]);
    }

    public static Image getSelectedImage() {
        return selectedImage;
    }

    public static void initButtons() {
        buttonSprite = new Sprite(385, 294);
        // Starts animation 0, so the sprite has a current frame to draw when its data holds at
        // least one animation.
        buttonSprite.init(0);
    }

    /**
     * Old resources are freed before the new track loads, keeping only one track's data in memory
     * at a time.
     */
    public static void setTrack(int newTrack) {
        track = newTrack;
        GameMain.freeResources();
        GameMain.stopMusic();
        GameMain.loadMusic(trackIds[newTrack]);
    }

    public static void initFooter() {
        footerImage = DataReader.loadImage(361);
        footerHeight = footerImage.getHeight();
        markerSprite = new Sprite(384, 293);
        overlaySprite = new Sprite(360, 286);
        overlaySprite.init(0);
    }

    public static void loadTitle() {
    	title = DataReader.loadString(154);
    }
    
    public static void paintTitle(Graphics graphics) {
        overlaySprite.update();
        // Shifting right by 1 halves the screen size, centring the overlay frame and the title.
        // For example, width 240 and text width 100 give x = (240 - 100) >> 1 = 70.
        overlaySprite.drawFrame(graphics, GameMain.screenWidth >> 1, GameMain.screenHeight >> 1);
        GameMain.drawText(graphics, title, (GameMain.screenWidth - GameMain.textWidth(title)) >> 1, GameMain.screenHeight >> 1);
    }
    
    public static void paintFooter(Graphics graphics, boolean status) {
    	// The footer image is tiled left to right from x = 0 until the screen width is covered;
    	// the last tile may overhang the right edge.
    	for (int i = 0; i < GameMain.screenWidth; i += footerImage.getWidth()) {
            graphics.drawImage(footerImage, i, GameMain.screenHeight - footerImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        if (status) {
            // A marker of -1 hides that side. Otherwise it is a rectangle index for markerSprite,
            // placed 1 pixel in from the bottom-left or bottom-right corner using that rectangle's
            // width and height.
            if (leftMarker != -1) {
            	markerSprite.setFrameRect(leftMarker);
                markerSprite.paint(graphics, 1, GameMain.screenHeight - 1 - markerSprite.srcH);
            }
            if (rightMarker != -1) {
            	markerSprite.setFrameRect(rightMarker);
                markerSprite.paint(graphics, GameMain.screenWidth - 1 - markerSprite.srcW, GameMain.screenHeight - 1 - markerSprite.srcH);
            }
        }
    }
}

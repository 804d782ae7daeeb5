package Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteRenderer {
    /**
     * mirror 2 draws the region mirrored horizontally (MIDP's TRANS_MIRROR); anchor 0 is TOP|LEFT.
     */
    public static void drawRegion(Graphics g, Image img, int x, int y, int w, int h, int mirror, int cx, int cy, int anchor) {
        // Other mirror values draw unmirrored, and any anchor but 0 reaches drawRegion as given.
        g.drawRegion(img, x, y, w, h, mirror == 2 ? 2 : 0, cx, cy, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }
}

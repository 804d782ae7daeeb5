/*
 * Static table of sprite definitions, each pairing an image id with a frame-table id for Sprite.
 * load fetches both and keeps them until unload clears them. createSprite builds Sprites that
 * share the loaded image and table, so load must come first or the Sprite gets a null image and
 * table.
 */
package Game;

import javax.microedition.lcdui.Image;

public final class SpriteDef
{
    /**
     * Entries are looked up by position; slot 2 and the last slot are null, so lookups there give
     * no definition.
     */
    public static final SpriteDef[] defs = {
        new SpriteDef(355, 283), 
        new SpriteDef(356, 284), 
        null, 
        new SpriteDef(309, 237), 
        new SpriteDef(310, 238), 
        new SpriteDef(357, 285), 
        new SpriteDef(311, 239), 
        new SpriteDef(312, 240), 
        new SpriteDef(313, 241), 
        new SpriteDef(314, 242), 
        new SpriteDef(315, 243), 
        new SpriteDef(353, 281), 
        new SpriteDef(354, 282), 
        new SpriteDef(349, 277), 
        new SpriteDef(350, 278), 
        new SpriteDef(316, 244), 
        new SpriteDef(317, 245), 
        new SpriteDef(351, 279), 
        new SpriteDef(318, 246), 
        new SpriteDef(319, 247), 
        new SpriteDef(320, 248), 
        new SpriteDef(321, 249), 
        new SpriteDef(331, 259), 
        new SpriteDef(322, 250), 
        new SpriteDef(332, 260), 
        new SpriteDef(346, 274), 
        new SpriteDef(347, 275), 
        new SpriteDef(323, 251), 
        new SpriteDef(324, 252), 
        new SpriteDef(348, 276), 
        new SpriteDef(325, 253), 
        new SpriteDef(333, 261), 
        new SpriteDef(326, 254), 
        new SpriteDef(327, 255), 
        new SpriteDef(334, 262), 
        new SpriteDef(328, 256), 
        new SpriteDef(335, 263), 
        new SpriteDef(336, 264), 
        new SpriteDef(337, 265), 
        new SpriteDef(338, 266), 
        new SpriteDef(339, 267), 
        new SpriteDef(340, 268), 
        new SpriteDef(341, 269), 
        new SpriteDef(342, 270), 
        new SpriteDef(343, 271), 
        new SpriteDef(344, 272), 
        new SpriteDef(345, 273), 
        new SpriteDef(329, 257), 
        new SpriteDef(330, 258), 
        new SpriteDef(352, 280), 
        null
    };

    public final int imageId;
    public final int dataId;
    public Image image;
    public int[] data;

    private SpriteDef(int imageId, int dataId) {
		this.imageId = imageId;
		this.dataId = dataId;
    }
    
    public final void load() {
        // Only the image is checked. If the image load returned null, the next call loads both
        // again.
        if(image == null) {
            image = DataReader.loadImage(imageId);
            data = Sprite.loadData(dataId);
        }
    }

    public final void unload() {
        // Dropping the references lets the memory be reclaimed once no Sprite made from this
        // definition still holds them.
        image = null;
        data = null;
    }

    public final Sprite createSprite() {
        return new Sprite(image, data);
    }
}

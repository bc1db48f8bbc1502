/*
 * Draws one frame by cutting a frameWidth by frameHeight region at the image's left edge, frame *
 * frameHeight down.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames of one size stacked top to bottom in one image.
 */
public final class FrameStrip {
    private final Image image;
    private final int frameWidth;
    private final int frameHeight;

    public FrameStrip(Image image, int frameWidth, int frameHeight) {
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    public final void drawFrame(int frame, int x, int y, int transform, int anchor, Graphics graphics) {
        // Frame 3 with height 15 reads rows 45 to 59; transform and anchor pass straight to
        // drawRegion.
        graphics.drawRegion(this.image, 0, frame * this.frameHeight, this.frameWidth, this.frameHeight, transform, x, y, anchor);
    }
}

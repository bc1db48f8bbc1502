/*
 * Draws one cached image, whose every pixel has the same translucent dark value, over the given
 * area.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A see-through dark layer.
 */
public final class ScreenTint {
    private static Image layer;

    public static void paint(Graphics graphics, int x, int y, int width, int height) {
        // The layer is rebuilt only when the size changes, so repeated frames of one size reuse
        // it.
        if (layer == null || layer.getWidth() != width || layer.getHeight() != height) {
            int[] argb = new int[width * height];
            for (int i = 0; i < argb.length; ++i) {
                argb[i] = -2147483648;
            }
            layer = Image.createRGBImage(argb, width, height, true);
        }
        graphics.drawImage(layer, x, y, 0);
    }
}

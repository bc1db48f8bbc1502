package unnamed;

import coreLG.GameCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The sky behind the terrain, one colour per theme.
 */
public final class MapBackground {
    public static byte theme;
    private static final int[] SKY_COLORS = new int[]{8309999, 12632256, 5597999, 16247203};

    /**
     * Game mode 2 has no terrain: the world is two screens wide and one high.
     */
    public static void init() {
        Terrain.pixels = null;
        Terrain.pieces.removeAllElements();
        Terrain.width = GameCanvas.screenWidth * 2;
        Terrain.height = GameCanvas.screenHeight;
        Terrain.overlayVisible = false;
    }

    public static void drawOverlay(Image overlay, Graphics graphics) {
        graphics.drawImage(overlay, 0, 0, 0);
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(SKY_COLORS[theme % SKY_COLORS.length]);
        graphics.fillRect(Camera.x, Camera.y, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }
}

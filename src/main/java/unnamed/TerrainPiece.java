/*
 * Keeps a tile's image in step with Terrain.pixels. The constructor and rebuild copy the tile's
 * rows out of the map, and Terrain.explode sets dirty so that Terrain.update rebuilds the tile.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One tile of the terrain, with its own image cut from the map's pixels.
 */
public final class TerrainPiece {
    final int x;
    final int y;
    final int width;
    final int height;
    boolean dirty;
    private Image image;

    TerrainPiece(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.rebuild();
    }

    final void rebuild() {
        int[] rgb = new int[this.width * this.height];
        for (int row = 0; row < this.height; ++row) {
            // Each row starts at (y + row) * map width + x: in a 200-wide map, row 1 of the tile
            // at x 64, y 0 starts at 264.
            System.arraycopy(Terrain.pixels, (this.y + row) * Terrain.width + this.x, rgb, row * this.width, this.width);
        }
        this.image = Image.createRGBImage(rgb, this.width, this.height, true);
        this.dirty = false;
    }

    public final void paint(Graphics graphics) {
        graphics.drawImage(this.image, this.x, this.y, 0);
    }
}

/*
 * Keeps one of two battle weather effects. start chooses the kind and resets its state, update
 * advances it once a frame, and the two paint methods draw whichever kind is set. Drops are kept
 * in screen coordinates and offset by the camera when drawn, so they stay in view wherever the
 * camera moves.
 */
package unnamed;

import coreLG.GameCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * Kind 0: drops falling across the view, behind the terrain. Kind 1: a band of water that rises
 * from the bottom of the map until it is level pixels high, in front of the terrain.
 */
public final class WeatherEffect {
    /**
     * How far the band rises above the map's bottom. With a map height of 430 and level 50, the
     * band stops at y 380.
     */
    public int level = 50;
    private int kind;
    /**
     * Starts at the map's bottom, so the band has no height until update raises it.
     */
    private int bandTop;
    private final int[] dropX = new int[30];
    private final int[] dropY = new int[30];

    public final void start(int kind) {
        this.kind = kind;
        this.bandTop = Terrain.height;
        for (int i = 0; i < this.dropX.length; ++i) {
            this.dropX[i] = MathUtil.random(0, GameCanvas.screenWidth);
            this.dropY[i] = MathUtil.random(0, GameCanvas.screenHeight);
        }
    }

    public final void update() {
        if (this.kind == 0) {
            for (int i = 0; i < this.dropY.length; ++i) {
                // Drops fall 9 pixels a frame. One that passes the bottom restarts at the top at a
                // new random x, so there are always 30 drops.
                if ((this.dropY[i] += 9) > GameCanvas.screenHeight) {
                    this.dropY[i] = 0;
                    this.dropX[i] = MathUtil.random(0, GameCanvas.screenWidth);
                }
            }
        } else if (this.bandTop > Terrain.height - this.level) {
            // Rises one pixel a frame. From 430 to 380 takes 50 updates, and then it holds.
            --this.bandTop;
        }
    }

    public final void paintBack(Graphics graphics) {
        if (this.kind == 0) {
            graphics.setColor(11059429);
            for (int i = 0; i < this.dropX.length; ++i) {
                graphics.drawLine(Camera.x + this.dropX[i], Camera.y + this.dropY[i], Camera.x + this.dropX[i] - 2, Camera.y + this.dropY[i] + 6);
            }
        }
    }

    public final void paintFront(Graphics graphics) {
        if (this.kind == 1) {
            graphics.setColor(3050463);
            graphics.fillRect(0, this.bandTop, Terrain.width, Terrain.height - this.bandTop);
        }
    }
}

package unnamed;

import coreLG.GameCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * The turn clock: 30 seconds a turn. Seconds in pending, granted while the message thread
 * waits for the battle, are spent before the turn's own.
 */
public final class TurnInfo {
    public byte type;
    public int pending;
    public boolean active;
    private int seconds;
    private int frames;

    final void restart() {
        this.active = true;
        this.seconds = 30;
        this.pending = 0;
        this.frames = 0;
    }

    public final void update() {
        if (!this.active || ++this.frames < 20) {
            return;
        }
        this.frames = 0;
        if (this.pending > 0) {
            --this.pending;
        } else if (this.seconds > 0) {
            --this.seconds;
        }
    }

    public final void paint(Graphics graphics) {
        if (this.active) {
            Fonts.title.draw(graphics, String.valueOf(this.seconds), 5, GameCanvas.isTouch ? 30 : 5, 0);
        }
    }
}

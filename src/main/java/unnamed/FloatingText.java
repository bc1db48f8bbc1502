package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A damage figure over a player. BattleScreen starts it, moves it up and drops it.
 */
public final class FloatingText {
    public boolean started;
    public int age;
    public int y;
    private final int x;
    private final String text;

    FloatingText(int x, int y, String text) {
        this.x = x;
        this.y = y;
        this.text = text;
    }

    public final void paint(Graphics graphics) {
        if (this.started) {
            Fonts.red.draw(graphics, this.text, this.x, this.y, 2);
        }
    }
}

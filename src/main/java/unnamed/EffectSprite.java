package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A short blast animation. The sheet holds 28 x 15 frames top to bottom: 0 and 1 are the mine,
 * 2 to 5 the blast, which every sprite type plays.
 */
public final class EffectSprite {
    public static Image sheet = new ImagePack("/gui/gui").get("effect.png");
    private final int x;
    private final int y;
    private int age;

    public EffectSprite(int x, int y, byte type) {
        this.x = x;
        this.y = y;
        BattleScreen.sprites.addElement(this);
    }

    public final void update() {
        if (++this.age == 8) {
            BattleScreen.sprites.removeElement(this);
        }
    }

    public final void paint(Graphics graphics) {
        graphics.drawRegion(sheet, 0, (2 + this.age / 2) * 15, 28, 15, Sprite.TRANS_NONE, this.x, this.y, Graphics.BOTTOM | Graphics.HCENTER);
    }
}

package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The view on the world. Mode 0 is free look, 1 follows a player, 2 follows a bullet; modes 3 to
 * 8 serve weapons that aim the view at targetX, targetY or BulletManager's focus.
 */
public final class Camera {
    public static int mode;
    public static int x;
    public static int y;
    public static int dx;
    public static int dy;
    public static int prevX;
    public static int prevY;
    // 0 none, 1 light, 2 hard, 3 vertical bounce
    public static int shakeType;
    public int followIndex;
    public Bullet bullet;
    public int targetX;
    public int targetY;
    public int shakeAmount = 20;
    public int shakeTick;

    /**
     * Covers 1/speed of the way to the point; speed 1 jumps there.
     */
    public static void moveTo(int targetX, int targetY, int speed) {
        x += (targetX - x) / speed;
        y += (targetY - y) / speed;
    }

    public static void apply(Graphics graphics) {
        graphics.translate(-x, -y);
    }

    public final void followPlayer(int index) {
        mode = 1;
        this.followIndex = index;
    }

    public final void followObject(Bullet bullet) {
        mode = 2;
        this.bullet = bullet;
    }
}

package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The bullets in flight. When the last one has ended, the turn may end.
 */
public final class BulletManager {
    public static boolean active;
    public static boolean turnEnding;
    public static int focusX;
    public static int focusY;
    public Vector bullets = new Vector();

    /**
     * Moves each bullet one step; at the end of its path a bullet that hit something explodes,
     * with a flash, or a blast for the special shot.
     */
    public final void update() {
        for (int i = this.bullets.size() - 1; i >= 0; --i) {
            Bullet bullet = (Bullet)this.bullets.elementAt(i);
            if (bullet.step < bullet.length - 1) {
                ++bullet.step;
                continue;
            }
            this.bullets.removeElementAt(i);
            int x = bullet.pathX[bullet.step];
            int y = bullet.pathY[bullet.step];
            if (bullet.hit) {
                Terrain.explode(x, y, bullet.type);
                if (bullet.type == 0) {
                    BattleScreen.flashActive = true;
                    BattleScreen.flashX = x;
                    BattleScreen.flashY = y;
                } else {
                    BattleScreen.blastActive = true;
                    BattleScreen.blastX = x;
                    BattleScreen.blastY = y;
                }
            }
            if (this.bullets.size() == 0) {
                active = false;
                turnEnding = true;
                if (Camera.mode == 2) {
                    BattleScreen.camera.followPlayer(PlayerManager.turnIndex);
                }
            }
        }
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(2105376);
        for (int i = 0; i < this.bullets.size(); ++i) {
            Bullet bullet = (Bullet)this.bullets.elementAt(i);
            graphics.fillArc(bullet.pathX[bullet.step] - 3, bullet.pathY[bullet.step] - 3, 6, 6, 0, 360);
        }
    }
}

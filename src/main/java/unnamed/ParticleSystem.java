/*
 * Keeps dirt particles in a list: burst adds ten at a point with random sideways and upward
 * speeds, update moves and ages them, and paint draws each one as a 3-pixel square.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Dirt thrown up by explosions. Each particle is {x, y, speed x, speed y, frames left}.
 */
public final class ParticleSystem {
    private final Vector particles = new Vector();

    final void burst(int x, int y) {
        for (int i = 0; i < 10; ++i) {
            this.particles.addElement(new int[]{x, y, MathUtil.random(-5, 5), MathUtil.random(-9, -3), 20});
        }
    }

    public final void update() {
        for (int i = this.particles.size() - 1; i >= 0; --i) {
            int[] particle = (int[])this.particles.elementAt(i);
            particle[0] += particle[2];
            // The y speed grows by one after each move. A particle starting at -9 rises less each
            // frame, stops on the tenth and then falls; it is removed after 20 frames.
            particle[1] += particle[3]++;
            if (--particle[4] == 0) {
                this.particles.removeElementAt(i);
            }
        }
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(7031339);
        for (int i = 0; i < this.particles.size(); ++i) {
            int[] particle = (int[])this.particles.elementAt(i);
            graphics.fillRect(particle[0], particle[1], 3, 3);
        }
    }
}

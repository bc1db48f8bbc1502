/*
 * Static helpers for angles, integer square roots, random ranges and point-in-rectangle tests.
 */
package unnamed;

import java.util.Random;

public final class MathUtil {
    private static final Random random = new Random();

    /**
     * The direction of (dx, dy) in degrees 0..359, counter-clockwise from the right, with dy up.
     */
    public static int angleOf(int dx, int dy) {
        // Adding 0.5 before floor rounds to the nearest degree; e.g. (0, -1) gives -90, normalised
        // to 270.
        return normalizeAngle((int)Math.floor(Math.toDegrees(Math.atan2(dy, dx)) + 0.5));
    }

    public static int normalizeAngle(int angle) {
        return (angle % 360 + 360) % 360;
    }

    public static int sqrt(int value) {
        return (int)Math.sqrt(value);
    }

    public static int random(int min, int max) {
        // Both ends are included: random(1, 3) returns 1, 2 or 3.
        return min + random.nextInt(max - min + 1);
    }

    public static boolean inRect(int px, int py, int x, int y, int width, int height) {
        // The left and top edges count as inside, the right and bottom edges do not.
        return px >= x && px < x + width && py >= y && py < y + height;
    }
}

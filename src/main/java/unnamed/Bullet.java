package unnamed;

/**
 * A shot. Its whole path is worked out when it is fired, from the angle, the power, gravity and
 * the wind (BattleScreen.windX, windY), up to the first ground hit, a player other than the
 * shooter, the map's edge or timeLimit steps; it then moves one step a frame.
 */
public final class Bullet {
    public static int timeLimit = 200;
    public byte type;
    public int angle;
    public int[] pathX;
    public int[] pathY;
    public int step;
    // the number of points in the path
    int length;
    // true when the path ends on the ground or a player, which explodes
    boolean hit;

    Bullet(Player owner, int power, byte type) {
        this.type = type;
        this.angle = owner.angle;
        this.pathX = new int[timeLimit + 1];
        this.pathY = new int[timeLimit + 1];
        double x = owner.x;
        double y = owner.y - 10;
        double speedX = Math.cos(Math.toRadians(this.angle)) * power / 2.0;
        double speedY = -Math.sin(Math.toRadians(this.angle)) * power / 2.0;
        this.pathX[0] = owner.x;
        this.pathY[0] = owner.y - 10;
        this.length = 1;
        do {
            speedX += BattleScreen.windX / 1000.0;
            speedY += 0.5 + BattleScreen.windY / 1000.0;
            x += speedX;
            y += speedY;
            int[] ground = findHit(this.pathX[this.length - 1], this.pathY[this.length - 1], (int)x, (int)y);
            this.pathX[this.length] = ground != null ? ground[0] : (int)x;
            this.pathY[this.length] = ground != null ? ground[1] : (int)y;
            this.hit = ground != null || hitsPlayer(owner, this.pathX[this.length], this.pathY[this.length]);
            ++this.length;
        } while (!this.hit && x >= 0.0 && x < Terrain.width && y <= Terrain.height && this.length <= timeLimit);
    }

    private static boolean hitsPlayer(Player owner, int x, int y) {
        for (int i = 0; i < PlayerManager.players.length; ++i) {
            Player player = PlayerManager.players[i];
            if (player != null && player != owner && player.visible && Math.abs(player.x - x) <= 8 && y > player.y - 22 && y <= player.y) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first solid point on the segment from (x1, y1) to (x2, y2), or null.
     */
    public static int[] findHit(int x1, int y1, int x2, int y2) {
        int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        for (int i = 0; i <= steps; ++i) {
            int x = steps == 0 ? x1 : x1 + (x2 - x1) * i / steps;
            int y = steps == 0 ? y1 : y1 + (y2 - y1) * i / steps;
            if (Terrain.isSolid(x, y)) {
                return new int[]{x, y};
            }
        }
        return null;
    }
}

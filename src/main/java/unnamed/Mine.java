package unnamed;

/**
 * A mine the server placed. BattleScreen drops it to the ground and blows it up.
 */
public final class Mine {
    public int id;
    public int x;
    public int y;
    public boolean exploding;
    public boolean needsGroundCheck = true;
    public boolean falling;
    public int fallSpeed;

    public Mine(int id, int x, int y) {
        this.id = id;
        this.x = x;
        this.y = y;
    }
}

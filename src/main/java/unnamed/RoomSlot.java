package unnamed;

/**
 * A place in the room; playerId is -1 while it is empty.
 */
public final class RoomSlot {
    public int playerId = -1;
    public String name = "";
    public byte type;
    public byte team;
}

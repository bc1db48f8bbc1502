/*
 * Static state shared by the battle and the message thread: the player array, the start points,
 * whose turn it is and the blink wave that celebrating players jump with. setup fills the arrays
 * for a new match.
 */
package unnamed;

/**
 * The players of the match, indexed as the server indexes them.
 */
public final class PlayerManager {
    public static Player[] players;
    public static int[] visibleIndices;
    public static short[] startX;
    public static short[] startY;
    public static int maxPlayers;
    public static int turnIndex;
    public static int blinkTick;
    public static int blinkOffset;

    public static boolean isMyTurn() {
        // False until a match has created the player array.
        return players != null && turnIndex == BattleScreen.localPlayerIndex;
    }

    public static Player getTurnPlayer() {
        return players == null || turnIndex >= players.length ? null : players[turnIndex];
    }

    public static String getName(int id) {
        for (int i = 0; i < players.length; ++i) {
            if (players[i] != null && players[i].id == id) {
                return players[i].name;
            }
        }
        // An unknown id gives an empty name; players must not be null when this is called.
        return "";
    }

    /**
     * Name, type and team come from the room slot of each id; in training the second player is
     * the computer's target.
     */
    public final void setup(short[] ids, short[] xs, short[] ys) {
        // startX, startY and players must already hold at least ids.length entries. A missing room
        // slot gives an empty name, type 0 and the blue team, since only team 0 is red.
        for (int i = 0; i < ids.length; ++i) {
            startX[i] = xs[i];
            startY[i] = ys[i];
            Player player;
            if (BattleScreen.computerPlaying && i == 1) {
                player = new AiPlayer(ids[i], Texts.trainingTarget());
            } else {
                RoomSlot slot = RoomScreen.instance.getSlot(ids[i]);
                player = new Player(ids[i], slot == null ? "" : slot.name);
                if (slot != null) {
                    player.type = slot.type;
                    player.isRedTeam = slot.team == 0;
                }
            }
            player.x = xs[i];
            player.y = ys[i];
            player.updateAim();
            players[i] = player;
        }
    }
}

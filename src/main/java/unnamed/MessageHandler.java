/*
 * Runs on its own thread. run opens the connection to address() and then reads frames until the
 * link fails. Each frame is one command byte, an unsigned 16-bit payload length and the payload.
 * The command and a reader over that payload go to handle, which writes straight into the static
 * state of the room, the battle and the players. A read failure or end of stream ends the loop and
 * the thread quietly. A shot from the server blocks this thread in BattleScreen.waitForInput, so
 * no later frame is handled until the battle has played the shot out.
 */
package unnamed;

import coreLG.GameCanvas;
import coreLG.TerrainMidlet;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The thread that connects to the server and handles what it sends. Battle events wait in
 * BattleScreen.waitForInput, on lock, until the battle has played them out.
 */
public final class MessageHandler
implements Runnable {
    public static final Object lock = new Object();

    /**
     * The server's host:port: the MIDlet property Server-Address, else the system property
     * server.address, else this machine.
     */
    static String address() {
        String address = TerrainMidlet.instance.getAppProperty("Server-Address");
        return address != null ? address : System.getProperty("server.address", "localhost:7001");
    }

    public final void run() {
        try {
            DataInputStream input = GameService.getInstance().connection.open(address());
            while (true) {
                byte command = input.readByte();
                // The length is read unsigned, 0 to 65535, and readFully blocks until the whole
                // payload is in or throws at end of stream. For example, the bytes 5, 0, 4 and
                // four more give command 5 with a four-byte payload: the two shorts of the wind.
                byte[] payload = new byte[input.readUnsignedShort()];
                input.readFully(payload);
                Message message = new Message(command, payload);
                // handle reads only from the payload's reader, so however many bytes it takes, the
                // next readByte on input starts the next frame.
                handle(command, message.reader);
                message.cleanup();
            }
        }
        catch (IOException iOException) {
            // No server, or the link is gone: the room stays, and training still plays.
        }
    }

    private static void handle(byte command, DataInputStream input) throws IOException {
        BattleScreen battle = BattleScreen.instance;
        switch (command) {
            case 1: {
                TerrainMidlet.localPlayer.id = input.readInt();
                TerrainMidlet.localPlayer.name = input.readUTF();
                break;
            }
            case 2: {
                // Exactly eight slots follow, matched by position to the eight that RoomScreen's
                // constructor adds; a battle on screen is ended so that the room shows the new
                // layout.
                RoomScreen.gameType = input.readByte();
                for (int i = 0; i < 8; ++i) {
                    RoomSlot slot = (RoomSlot)RoomScreen.instance.slots.elementAt(i);
                    slot.playerId = input.readInt();
                    slot.name = input.readUTF();
                    slot.type = input.readByte();
                    slot.team = input.readByte();
                }
                if (GameCanvas.currentScreen == battle) {
                    RoomScreen.instance.returnToRoom();
                }
                break;
            }
            case 3: {
                // The fields must be read in the server's order: mode, map id, theme, match type,
                // local index and player count; then that many id, x, y triples, eight item bytes,
                // and as many lock bytes as itemLocked holds.
                BattleScreen.gameMode = input.readByte();
                BattleScreen.terrain = new Terrain(input.readShort());
                MapBackground.theme = input.readByte();
                byte matchType = input.readByte();
                BattleScreen.localPlayerIndex = input.readByte();
                int count = input.readByte();
                short[] ids = new short[count];
                short[] xs = new short[count];
                short[] ys = new short[count];
                for (int i = 0; i < count; ++i) {
                    ids[i] = input.readShort();
                    xs[i] = input.readShort();
                    ys[i] = input.readShort();
                }
                int[] items = new int[8];
                for (int i = 0; i < 8; ++i) {
                    items[i] = input.readByte();
                }
                input.readFully(BattleScreen.itemLocked);
                // Holding the canvas lock, which RoomScreen.returnToRoom also takes, keeps the
                // frame thread from seeing a half-built match.
                synchronized (TerrainMidlet.canvas) {
                    PlayerManager.maxPlayers = count;
                    battle.startMatch(matchType, ids, xs, ys, 0);
                    PlayerManager.players[BattleScreen.localPlayerIndex].items = items;
                    battle.setNextScreen(RoomScreen.instance);
                }
                break;
            }
            case 4: {
                int index = input.readByte();
                PlayerManager.turnIndex = index;
                PlayerManager.players[index].startTurn();
                BattleScreen.turnState.restart();
                BattleScreen.camera.followPlayer(index);
                break;
            }
            case 5: {
                BattleScreen.setWind(input.readShort(), input.readShort());
                break;
            }
            case 6: {
                Player player = PlayerManager.players[input.readByte()];
                player.x = input.readShort();
                player.y = input.readShort();
                int angle = input.readShort();
                // An angle over 90 points left: 120 gives direction 0, while 45 and 90 give 2.
                player.direction = angle > 90 ? 0 : 2;
                player.shoot(angle, input.readByte(), input.readByte(), input.readByte());
                BattleScreen.waitForInput();
                break;
            }
            case 7: {
                battle.addMessage(input.readInt(), input.readUTF());
                break;
            }
            case 8: {
                BattleScreen.addMine(new Mine(input.readInt(), input.readShort(), input.readShort()));
                break;
            }
            case 9: {
                BattleScreen.detonateMine(input.readInt());
                break;
            }
            case 10: {
                // The id goes into a local first because showMoneyText takes the amount first;
                // Java evaluates arguments left to right, so reading both inline would take the
                // fields in the wrong order.
                int playerId = input.readInt();
                battle.showMoneyText(input.readInt(), playerId);
                break;
            }
            case 11: {
                // gameOver stops handleAimInput from taking any more keys.
                Player.gameOver = true;
                battle.showStatus(input.readByte(), input.readInt());
                break;
            }
            case 12: {
                BattleScreen.setVisibilityFor(input.readByte(), input.readByte());
                break;
            }
            case 13: {
                BattleScreen.focusOnPlayer(input.readByte());
                break;
            }
            case 14: {
                BattleScreen.centerCameraOn(input.readByte());
                break;
            }
            case 15: {
                BattleScreen.setPlayerActive(input.readByte(), input.readByte());
                break;
            }
            case 16: {
                BattleScreen.markPlayerActed(input.readByte());
            }
        }
    }
}

/*
 * The single instance builds each outgoing message with a command byte from 24 to 29 and writes
 * its fields through the message's writer. It then hands the message to the connection and closes
 * its streams. The writer fills an in-memory buffer that Connection reads as the payload.
 */
package unnamed;

import java.io.IOException;

/**
 * What the client sends to the server.
 */
public final class GameService {
    private static final GameService instance = new GameService();
    public final Connection connection = new Connection();

    public static GameService getInstance() {
        return instance;
    }

    final void sendChat(String text) {
        Message message = new Message((byte)24);
        try {
            // writeUTF puts a two-byte length before the modified UTF-8 bytes.
            message.writer.writeUTF(text);
        }
        catch (IOException iOException) {}
        this.send(message);
    }

    final void leaveBattle() {
        this.send(new Message((byte)25));
    }

    final void requestRoomInfo() {
        this.send(new Message((byte)26));
    }

    /**
     * The payload is nine bytes: x, y and angle as two-byte shorts, then power, power2 and
     * bulletType as single bytes.
     */
    final void sendShot(int x, int y, int angle, int power, int power2, byte bulletType) {
        Message message = new Message((byte)27);
        try {
            message.writer.writeShort(x);
            message.writer.writeShort(y);
            message.writer.writeShort(angle);
            message.writer.writeByte(power);
            message.writer.writeByte(power2);
            message.writer.writeByte(bulletType);
        }
        catch (IOException iOException) {}
        this.send(message);
    }

    final void sendItem(int item) {
        Message message = new Message((byte)28);
        try {
            message.writer.writeByte(item);
        }
        catch (IOException iOException) {}
        this.send(message);
    }

    final void skipTurn() {
        this.send(new Message((byte)29));
    }

    private void send(Message message) {
        this.connection.send(message);
        // Closing after send is fine, because Connection already copied the payload through
        // toByteArray.
        message.cleanup();
    }
}

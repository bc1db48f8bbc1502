package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The socket to the game server. A message goes out as one command byte, a short payload
 * length and the payload; nothing goes out before the link is open.
 */
public final class Connection {
    private DataOutputStream output;

    final DataInputStream open(String address) throws IOException {
        StreamConnection socket = (StreamConnection)Connector.open(new StringBuffer().append("socket://").append(address).toString());
        this.output = socket.openDataOutputStream();
        return socket.openDataInputStream();
    }

    public final synchronized void send(Message message) {
        if (this.output == null) {
            return;
        }
        try {
            byte[] payload = message.payload();
            this.output.writeByte(message.command);
            this.output.writeShort(payload.length);
            this.output.write(payload);
            this.output.flush();
        }
        catch (IOException iOException) {
            this.output = null;
        }
    }
}

/*
 * Each message serves one direction. The one-argument constructor sets up a buffer and writer for
 * sending. The two-argument one wraps a received payload in a reader and leaves buffer null, so
 * payload is only for outgoing messages. cleanup closes whichever of writer and reader exists.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One message: a command byte and its payload, written through writer for sending, read
 * through reader when received.
 */
public final class Message {
    public final byte command;
    DataOutputStream writer;
    DataInputStream reader;
    private ByteArrayOutputStream buffer;

    public Message(byte command) {
        this.command = command;
        this.buffer = new ByteArrayOutputStream();
        this.writer = new DataOutputStream(this.buffer);
    }

    Message(byte command, byte[] payload) {
        this.command = command;
        this.reader = new DataInputStream(new ByteArrayInputStream(payload));
    }

    final byte[] payload() {
        // Returns a new array of everything written so far.
        return this.buffer.toByteArray();
    }

    public final void cleanup() {
        try {
            if (this.writer != null) {
                this.writer.close();
            }
            if (this.reader != null) {
                this.reader.close();
            }
        }
        catch (IOException iOException) {}
    }
}

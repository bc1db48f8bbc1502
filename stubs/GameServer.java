/*
 * STAND-IN for the game's server, which is not part of this project and is not rebuilt here.
 * It knows no game rules and answers nothing by itself: it listens on this machine, takes one
 * client, prints each message the client sends, and sends each line typed on standard input as
 * one message.
 *
 *   java stubs/GameServer.java [port]          (port 7001 by default)
 *
 * Printed:  recv <command> <payload as hex>
 * Typed:    <command> <field> ...   fields b:N byte, s:N short, i:N int, u:TEXT UTF string (_ is a space)
 * Framing, both ways: one byte command, one short payload length, the payload.
 */
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class GameServer {
    public static void main(String[] args) throws IOException {
        ServerSocket server = new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 7001, 1, InetAddress.getLoopbackAddress());
        System.out.println("listening on " + server.getLocalPort());
        Socket client = server.accept();
        System.out.println("client connected");
        DataInputStream in = new DataInputStream(client.getInputStream());
        DataOutputStream out = new DataOutputStream(client.getOutputStream());
        Thread reader = new Thread(() -> {
            try {
                while (true) {
                    int command = in.readUnsignedByte();
                    byte[] payload = new byte[in.readUnsignedShort()];
                    in.readFully(payload);
                    StringBuilder hex = new StringBuilder();
                    for (byte b : payload) {
                        hex.append(String.format("%02x", b));
                    }
                    System.out.println("recv " + command + " " + hex);
                }
            } catch (IOException e) {
                System.out.println("client gone");
                System.exit(0);
            }
        });
        reader.setDaemon(true);
        reader.start();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = console.readLine()) != null; ) {
            String[] parts = line.trim().split("\\s+");
            if (parts[0].isEmpty()) {
                continue;
            }
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                DataOutputStream payload = new DataOutputStream(buffer);
                for (int i = 1; i < parts.length; ++i) {
                    String value = parts[i].substring(2);
                    switch (parts[i].substring(0, 2)) {
                        case "b:": payload.writeByte(Integer.parseInt(value)); break;
                        case "s:": payload.writeShort(Integer.parseInt(value)); break;
                        case "i:": payload.writeInt(Integer.parseInt(value)); break;
                        case "u:": payload.writeUTF(value.replace('_', ' ')); break;
                        default: throw new IllegalArgumentException("unknown field " + parts[i]);
                    }
                }
                out.writeByte(Integer.parseInt(parts[0]));
                out.writeShort(buffer.size());
                buffer.writeTo(out);
                out.flush();
            } catch (RuntimeException e) {
                System.out.println("not sent: " + e.getMessage());
            }
        }
    }
}

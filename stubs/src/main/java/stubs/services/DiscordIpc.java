// Stand-in for the Discord client's IPC socket: listens on $XDG_RUNTIME_DIR/discord-ipc-0, answers
// the handshake with READY and each command with a reply carrying its nonce, and prints each
// activity it is sent.
package stubs.services;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class DiscordIpc {

    private DiscordIpc() {
    }

    public static void main(String[] args) throws IOException {
        String dir = System.getenv("XDG_RUNTIME_DIR");
        Path socket = Path.of(dir != null && !dir.isEmpty() ? dir : "/tmp", "discord-ipc-0");
        Files.deleteIfExists(socket);
        ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        server.bind(UnixDomainSocketAddress.of(socket));
        System.out.println("discord: listening on " + socket);
        while (true) {
            SocketChannel client = server.accept();
            new Thread(() -> serve(client), "discord-ipc").start();
        }
    }

    private static void serve(SocketChannel client) {
        try (client) {
            while (true) {
                ByteBuffer header = read(client, 8);
                int opcode = header.getInt(0);
                JsonObject frame = JsonParser.parseString(StandardCharsets.UTF_8.decode(read(client, header.getInt(4))).toString()).getAsJsonObject();
                if (opcode == 0) {
                    System.out.println("discord: handshake client_id=" + frame.get("client_id").getAsString());
                    write(client, 1, "{\"cmd\":\"DISPATCH\",\"evt\":\"READY\",\"data\":{\"v\":1}}");
                } else if (opcode == 1) {
                    JsonObject reply = new JsonObject();
                    reply.add("cmd", frame.get("cmd"));
                    reply.add("nonce", frame.get("nonce"));
                    if ("SET_ACTIVITY".equals(frame.get("cmd").getAsString())) {
                        JsonObject activity = frame.getAsJsonObject("args").getAsJsonObject("activity");
                        JsonObject button = activity.getAsJsonArray("buttons").get(0).getAsJsonObject();
                        System.out.println("discord: activity details=" + activity.get("details").getAsString()
                                + " state=" + (activity.has("state") ? activity.get("state").getAsString() : "")
                                + " button=" + button.get("label").getAsString() + " (" + button.get("url").getAsString() + ")");
                        reply.add("data", activity);
                    }
                    write(client, 1, reply.toString());
                } else {
                    return;
                }
                System.out.flush();
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("discord: connection closed");
        }
    }

    private static ByteBuffer read(SocketChannel channel, int length) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.hasRemaining()) {
            if (channel.read(buffer) < 0) throw new IOException("closed");
        }
        return buffer.flip();
    }

    private static void write(SocketChannel channel, int opcode, String json) throws IOException {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        ByteBuffer buffer = ByteBuffer.allocate(8 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(opcode).putInt(data.length).put(data).flip();
        while (buffer.hasRemaining()) channel.write(buffer);
    }
}

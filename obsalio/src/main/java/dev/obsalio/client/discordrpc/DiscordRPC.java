package dev.obsalio.client.discordrpc;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.obsalio.ObsaLio;
import dev.obsalio.FrostVariant;

import java.io.Closeable;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Minimal, dependency-free Discord Rich Presence client.
 *
 * <p>This speaks Discord's IPC wire format directly:
 * <ul>
 *   <li>Windows: the named pipe {@code \\.\pipe\discord-ipc-0..9}</li>
 *   <li>Linux/macOS: a Unix socket in {@code $XDG_RUNTIME_DIR} (or the temp
 *       dir) named {@code discord-ipc-0..9}</li>
 * </ul>
 * Frames are {@code opcode (LE int) | length (LE int) | JSON payload}.</p>
 *
 * <p>The Discord application id is fixed here ({@link #CLIENT_ID}).
 * Everything runs on one background daemon thread and fails quietly when
 * Discord is not running.</p>
 */
@Environment(EnvType.CLIENT)
public final class DiscordRPC {

    /** Discord application id of the rich-presence app. */
    private static final String CLIENT_ID =
        FrostVariant.LITE ? "YOUR_LITE_DISCORD_APP_ID" : "YOUR_DISCORD_APP_ID";

    /** Call-to-action button on the presence card. */
    private static final String BUTTON_LABEL = FrostVariant.LITE ? "Get Lite" : "Download ObsaLio";
    private static final String BUTTON_URL = FrostVariant.LITE
        ? "https://client-site.example/lite"
        : "https://client-site.example";

    /** Session start - anchors the "Elapsed" timer on the presence card. */
    private static final long START_TIMESTAMP = System.currentTimeMillis();

    /**
     * Wait between connection attempts while Discord is unreachable, and after a dropped
     * connection.
     */
    private static final long RECONNECT_DELAY_MS = 15_000;

    /** Current presence text - written by {@link #setStatus}, read by the
     * IPC thread. */
    private static volatile String details = "In main menu";
    private static volatile String state = "";

    private static volatile boolean stopped;
    private static Thread worker;
    /**
     * Read and written only by the single worker thread, so it has no synchronization.
     */
    private static long nonce;

    private DiscordRPC() {}

    /** Starts the IPC daemon thread (idempotent). */
    public static synchronized void start() {
        // The synchronized null check makes repeat calls harmless; a stopped worker is never
        // replaced, so start after shutdown does nothing.
        if (worker != null) {
            return;
        }
        worker = new Thread(DiscordRPC::run, "ObsaLio-DiscordRPC");
        worker.setDaemon(true);
        worker.start();
    }

    /** Stops the IPC thread on game exit. */
    public static void shutdown() {
        stopped = true;
        Thread t = worker;
        if (t != null) {
            // The interrupt wakes the worker out of either sleep, and the InterruptedException
            // handlers end the thread; stopped covers a check that falls between sleeps.
            t.interrupt();
        }
    }

    /**
     * Updates the two presence lines. A null state clears the second line.
     */
    public static void setStatus(String newDetails, String newState) {
        details = newDetails;
        state = newState == null ? "" : newState;
    }

    /** Daemon loop: connect, keep the activity fresh, reconnect as needed. */
    private static void run() {
        boolean failureLogged = false;
        while (!stopped) {
            try (IpcConnection ipc = IpcConnection.open()) {
                handshake(ipc);
                ObsaLio.LOGGER.info("Discord Rich Presence connected");
                // Resetting after a successful connect means the next outage is logged once again.
                failureLogged = false;

                String lastSent = null;
                long lastUpdate = 0;
                while (!stopped) {
                    long now = System.currentTimeMillis();
                    // A single string holding both lines, so a change to either one triggers a
                    // resend.
                    String current = details + "\n" + state;
                    // Re-send on change, and at least every 10s.
                    if (!current.equals(lastSent) || now - lastUpdate >= 10_000) {
                        sendActivity(ipc);
                        lastSent = current;
                        lastUpdate = now;
                    }
                    Thread.sleep(1_000);
                }
            } catch (InterruptedException e) {
                // Interrupts come only from shutdown, so the thread exits instead of reconnecting.
                return; // shutdown
            } catch (Throwable t) {
                // Discord not running / pipe gone: log once, retry quietly.
                if (!failureLogged) {
                    ObsaLio.LOGGER.info("Discord not reachable, Rich Presence idle ({})",
                        t.toString());
                    failureLogged = true;
                }
            }
            try {
                Thread.sleep(RECONNECT_DELAY_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    // ------------------------------------------------------------------
    // Protocol
    // ------------------------------------------------------------------

    private static void handshake(IpcConnection ipc) throws IOException {
        JsonObject handshake = new JsonObject();
        handshake.addProperty("v", 1);
        handshake.addProperty("client_id", CLIENT_ID);
        ipc.writeFrame(0, handshake.toString());
        // Blocks until Discord answers the handshake; a closed pipe throws and sends the loop into
        // reconnect.
        ipc.readFrame(); // READY - content ignored
    }

    private static void sendActivity(IpcConnection ipc) throws IOException {
        JsonObject activity = new JsonObject();
        activity.addProperty("details", details);
        String stateLine = state;
        // An empty state is left out of the payload entirely rather than sent as an empty string.
        if (!stateLine.isEmpty()) {
            activity.addProperty("state", stateLine);
        }

        JsonObject timestamps = new JsonObject();
        timestamps.addProperty("start", START_TIMESTAMP);
        activity.add("timestamps", timestamps);

        JsonObject assets = new JsonObject();
        assets.addProperty("large_image", "logo");
        assets.addProperty("large_text", FrostVariant.LITE ? "Frost Client Lite" : "Frost Client");
        activity.add("assets", assets);

        JsonObject button = new JsonObject();
        button.addProperty("label", BUTTON_LABEL);
        button.addProperty("url", BUTTON_URL);
        JsonArray buttons = new JsonArray();
        buttons.add(button);
        activity.add("buttons", buttons);

        JsonObject args = new JsonObject();
        // Discord ties the activity to this process id.
        args.addProperty("pid", ProcessHandle.current().pid());
        args.add("activity", activity);

        JsonObject frame = new JsonObject();
        frame.addProperty("cmd", "SET_ACTIVITY");
        frame.add("args", args);
        // Sequential nonce, one per request.
        frame.addProperty("nonce", Long.toString(++nonce));

        ipc.writeFrame(1, frame.toString());
        // Each request waits for its reply, so replies cannot pile up unread on the pipe.
        ipc.readFrame(); // ack - ignored
    }

    // ------------------------------------------------------------------
    // Platform connections (both blocking, driven by the single daemon
    // thread)
    // ------------------------------------------------------------------

    @Environment(EnvType.CLIENT)
    private interface IpcConnection extends Closeable {

        void writeFrame(int opcode, String json) throws IOException;

        void readFrame() throws IOException;

        /** Opens the first reachable Discord IPC pipe, Windows or Unix. */
        static IpcConnection open() throws IOException {
            boolean windows = System.getProperty("os.name", "")
                .toLowerCase(Locale.ROOT).contains("win");
            IOException last = null;
            // Tries discord-ipc-0 through 9 in order and returns the first one that opens.
            for (int i = 0; i < 10; i++) {
                try {
                    if (windows) {
                        return new WindowsPipe("\\\\.\\pipe\\discord-ipc-" + i);
                    }
                    Path socket = unixSocketBase().resolve("discord-ipc-" + i);
                    // A missing socket file is skipped without an exception, so if no file exists
                    // the generic "not found" error is thrown.
                    if (Files.exists(socket)) {
                        return new UnixSocket(socket);
                    }
                } catch (IOException e) {
                    last = e;
                }
            }
            throw last != null ? last : new IOException("Discord IPC pipe not found");
        }

        private static Path unixSocketBase() {
            // The first non-empty variable wins, and /tmp is used when none is set.
            for (String env : new String[] { "XDG_RUNTIME_DIR", "TMPDIR", "TMP", "TEMP" }) {
                String value = System.getenv(env);
                if (value != null && !value.isEmpty()) {
                    return Paths.get(value);
                }
            }
            return Paths.get("/tmp");
        }
    }

    /** Windows named pipe, opened as a file so plain
     * {@link RandomAccessFile} reads/writes speak the protocol directly. */
    @Environment(EnvType.CLIENT)
    private static final class WindowsPipe implements IpcConnection {
        private final RandomAccessFile pipe;

        WindowsPipe(String path) throws IOException {
            pipe = new RandomAccessFile(path, "rw");
        }

        @Override
        public void writeFrame(int opcode, String json) throws IOException {
            pipe.write(encodeFrame(opcode, json));
        }

        @Override
        public void readFrame() throws IOException {
            byte[] header = new byte[8];
            pipe.readFully(header);
            pipe.readFully(new byte[frameLength(header)]);
        }

        @Override
        public void close() throws IOException {
            pipe.close();
        }
    }

    /** Unix domain socket via {@link SocketChannel} and
     * {@link UnixDomainSocketAddress}. */
    @Environment(EnvType.CLIENT)
    private static final class UnixSocket implements IpcConnection {
        private final SocketChannel channel;

        UnixSocket(Path path) throws IOException {
            channel = SocketChannel.open(UnixDomainSocketAddress.of(path));
        }

        @Override
        public void writeFrame(int opcode, String json) throws IOException {
            ByteBuffer buffer = ByteBuffer.wrap(encodeFrame(opcode, json));
            // A single channel write may send only part of the buffer, so this loops until it is
            // drained.
            while (buffer.hasRemaining()) {
                channel.write(buffer);
            }
        }

        @Override
        public void readFrame() throws IOException {
            byte[] header = readFully(8);
            readFully(frameLength(header));
        }

        private byte[] readFully(int length) throws IOException {
            ByteBuffer buffer = ByteBuffer.allocate(length);
            while (buffer.hasRemaining()) {
                // A negative read means end of stream; without this check the loop would spin
                // forever on a closed socket.
                if (channel.read(buffer) < 0) {
                    throw new IOException("Discord IPC connection closed");
                }
            }
            return buffer.array();
        }

        @Override
        public void close() throws IOException {
            channel.close();
        }
    }

    /** Encodes one frame: opcode and payload length as little-endian ints,
     * then the UTF-8 JSON payload. */
    private static byte[] encodeFrame(int opcode, String json) {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        ByteBuffer buffer = ByteBuffer.allocate(8 + data.length)
            .order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(opcode);
        buffer.putInt(data.length);
        buffer.put(data);
        return buffer.array();
    }

    /** Reads the payload length out of a frame header, bounded to 1 MiB so a
     * corrupt stream can't make us attempt a huge read. */
    private static int frameLength(byte[] header) throws IOException {
        int length = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getInt(4);
        // Also rejects negative lengths, which a corrupt header read as a signed int can produce;
        // 1 << 20 is 1,048,576 bytes.
        if (length < 0 || length > 1 << 20) {
            throw new IOException("Invalid Discord IPC frame length: " + length);
        }
        return length;
    }
}

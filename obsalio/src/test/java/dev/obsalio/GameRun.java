package dev.obsalio;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The README's start, run as a child process: the stand-in game with a game dir, fed commands one
 * a line, its output (standard output and the log) collected.
 */
final class GameRun implements AutoCloseable {

    /**
     * If either property is unset, Path.of throws and every test that uses GameRun fails to load.
     */
    static final Path FULL = Path.of(System.getProperty("obsalio.jar"));
    static final Path LITE = Path.of(System.getProperty("obsalio.liteJar"));

    private final Process process;
    private final Writer in;
    /**
     * A StringBuffer, because the reader thread appends while the test thread searches.
     */
    private final StringBuffer out = new StringBuffer();
    /**
     * Where the last await ended; send does not move it.
     */
    private int read;

    /** A new game dir holding the given jar in mods/. */
    static Path gameDir(Path parent, Path jar) throws IOException {
        Path dir = Files.createTempDirectory(parent, "game");
        Files.createDirectories(dir.resolve("mods"));
        // The jar is always stored under FULL's file name, so the Lite jar sits in mods/ under
        // that same name.
        Files.copy(jar, dir.resolve("mods").resolve(FULL.getFileName()));
        return dir;
    }

    GameRun(Path gameDir, Map<String, String> env, String... properties) throws Exception {
        // Both services default to port 9 on loopback. A test passes its own URL through
        // properties, which follow on the command line and take effect over these.
        List<String> command = new ArrayList<>(List.of("java",
                "-Dobsalio.heartbeatUrl=http://127.0.0.1:9", "-Dobsalio.authUrl=http://127.0.0.1:9"));
        command.addAll(List.of(properties));
        command.addAll(List.of("-jar", System.getProperty("obsalio.launcher"), "--gameDir", gameDir.toString(), "--username", "Alex"));
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        // obsalio.bin comes first, so its commands win over same-named ones on the system PATH.
        builder.environment().put("PATH", System.getProperty("obsalio.bin") + ":" + System.getenv("PATH"));
        builder.environment().put("XDG_RUNTIME_DIR", gameDir.toString());
        builder.environment().remove("DISPLAY");
        // This comes last, so a test's env replaces the XDG_RUNTIME_DIR default or brings DISPLAY
        // back.
        builder.environment().putAll(env);
        process = builder.start();
        in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        // The reader has to run before the wait, since the wait only searches what it has
        // collected.
        collect(process, out);
        // The constructor returns only after the first prompt, or fails after 60 s.
        awaitFrom(0, "> ready\n", 60);
    }

    GameRun(Path gameDir) throws Exception {
        this(gameDir, Map.of());
    }

    /** Types one command and returns what the game printed until it is ready again. */
    String send(String command) throws Exception {
        // Taken before typing, so the answer holds all of this command's output and nothing
        // earlier.
        int from = out.length();
        type(command);
        int end = awaitFrom(from, "> ready\n", 120);
        return out.substring(from, end);
    }

    /** Types one command without waiting for the game. */
    void type(String command) throws IOException {
        in.write(command + "\n");
        in.flush();
    }

    /** Sends the command (again) until its answer holds the text. */
    String sendUntil(String command, String text, int seconds) throws Exception {
        long deadline = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            String answer = send(command);
            if (answer.contains(text)) return answer;
            // The deadline is checked only after a full answer, so a run can exceed it by one
            // send.
            if (System.currentTimeMillis() > deadline) fail("'" + command + "' never showed " + text + "; last:\n" + answer);
            Thread.sleep(200);
        }
    }

    /** Waits until the output from the last wait on holds the text. */
    String await(String text, int seconds) throws Exception {
        int end = awaitFrom(read, text, seconds);
        String seen = out.substring(read, end);
        read = end;
        return seen;
    }

    private int awaitFrom(int from, String text, int seconds) throws Exception {
        long deadline = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            int at = out.indexOf(text, from);
            if (at >= 0) return at + text.length();
            // Ended is read before the sleep, so output printed just before exit still gets 300 ms
            // to arrive before the final search.
            boolean ended = !process.isAlive();
            Thread.sleep(ended ? 300 : 50);
            if ((ended || System.currentTimeMillis() > deadline) && out.indexOf(text, from) < 0) {
                fail("never saw " + text.strip() + "; output:\n" + out);
            }
        }
    }

    String output() {
        return out.toString();
    }

    boolean waitForExit(int seconds) throws InterruptedException {
        return process.waitFor(seconds, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Override
    public void close() {
        process.destroyForcibly();
    }

    /** A stand-in service from stubs/, run as its own process; its output collected. */
    static final class Service implements AutoCloseable {
        private final Process process;
        private final StringBuffer out = new StringBuffer();

        Service(Map<String, String> env, String mainClass, String... args) throws Exception {
            List<String> command = new ArrayList<>(List.of("java", "-cp", System.getProperty("obsalio.launcher"), mainClass));
            command.addAll(List.of(args));
            ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
            builder.environment().putAll(env);
            process = builder.start();
            collect(process, out);
            // The service counts as up once its output holds "on ".
            await("on ", 30);
        }

        /** Waits until the service's output holds the text, and returns it all. */
        String await(String text, int seconds) throws Exception {
            long deadline = System.currentTimeMillis() + seconds * 1000L;
            while (out.indexOf(text) < 0) {
                if (System.currentTimeMillis() > deadline) fail("service never printed " + text + "; output:\n" + out);
                Thread.sleep(50);
            }
            return out.toString();
        }

        @Override
        public void close() {
            process.destroyForcibly();
        }
    }

    /** Appends the process's output to out, line by line, until it ends. */
    private static void collect(Process process, StringBuffer out) {
        Thread reader = new Thread(() -> {
            try (BufferedReader lines = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = lines.readLine()) != null; ) out.append(line).append('\n');
            } catch (IOException ignored) {
                // the process has ended
            }
        });
        // Daemon, so a reader still blocked on a stream does not keep the test JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    static int freePort() throws IOException {
        // The socket is closed on return, so the port is free for the service to bind.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }
}

// Stand-in for the game's options (Options, intermediary class_315), read from options.txt.
package net.minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class class_315 {

    // The game's own default when options.txt names none.
    private final class_7172<Integer> maxFps = new class_7172<>(120);
    public class_5498 perspective = class_5498.FIRST_PERSON;

    public class_315(Path file) throws IOException {
        // Reads only maxFps and perspective; the game reads many more keys.
        if (!Files.exists(file)) return;
        for (String line : Files.readAllLines(file)) {
            String[] kv = line.split(":", 2);
            if (kv.length < 2) continue;
            if (kv[0].equals("maxFps")) maxFps.set(Integer.parseInt(kv[1].trim()));
            if (kv[0].equals("perspective")) perspective = kv[1].trim().equals("first") ? class_5498.FIRST_PERSON : class_5498.THIRD_PERSON_BACK;
        }
    }

    public class_7172<Integer> method_42524() {
        return maxFps;
    }

    public class_5498 method_31044() {
        return perspective;
    }
}

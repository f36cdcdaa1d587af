// Stand-in for Fabric Loader: the mod containers read from each mod jar's fabric.mod.json, the
// minecraft container and the game directory.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.zip.ZipFile;

import net.fabricmc.loader.api.metadata.CustomValue;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoader {

    private static FabricLoader instance;

    private final Path gameDir;
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    // Each mod's fabric.mod.json, in load order.
    public final List<JsonObject> descriptors = new ArrayList<>();

    private FabricLoader(Path gameDir) {
        this.gameDir = gameDir;
    }

    public static FabricLoader getInstance() {
        // Null until load() runs, whereas Fabric always returns the running loader.
        return instance;
    }

    /** Reads every mod jar's fabric.mod.json. */
    public static FabricLoader load(Path gameDir, List<Path> modJars, String gameVersion) throws IOException {
        instance = new FabricLoader(gameDir);
        instance.mods.put("minecraft", new ModContainer(new ModMetadata(new Version(gameVersion), Map.of()), List.of()));
        for (Path jar : modJars) {
            JsonObject json;
            try (ZipFile zip = new ZipFile(jar.toFile());
                 InputStreamReader in = new InputStreamReader(zip.getInputStream(zip.getEntry("fabric.mod.json")), StandardCharsets.UTF_8)) {
                json = JsonParser.parseReader(in).getAsJsonObject();
            }
            Map<String, CustomValue> custom = new LinkedHashMap<>();
            if (json.has("custom")) {
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("custom").entrySet()) {
                    custom.put(e.getKey(), new CustomValue(e.getValue()));
                }
            }
            ModMetadata metadata = new ModMetadata(new Version(json.get("version").getAsString()), custom);
            // A later jar with the same id silently replaces the earlier one, where Fabric refuses
            // to start with duplicate mod ids.
            instance.mods.put(json.get("id").getAsString(), new ModContainer(metadata, List.of(jar)));
            instance.descriptors.add(json);
        }
        return instance;
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    public Path getGameDir() {
        return gameDir;
    }
}

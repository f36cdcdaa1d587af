// Stand-in for Fabric Loader's launcher: finds the mods in DIR/mods, sets up Mixin with its own
// service, and starts the stand-in game in a child-first class loader that runs Mixin's transformer.
package stubs.launcher;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Launcher {

    private Launcher() {
    }

    public static void main(String[] args) throws Throwable {
        Path gameDir = Path.of(".");
        String username = "Player";
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--gameDir")) gameDir = Path.of(args[i + 1]);
            if (args[i].equals("--username")) username = args[i + 1];
        }
        System.setProperty("java.awt.headless", "true");
        gameDir = gameDir.toAbsolutePath().normalize();
        Files.createDirectories(gameDir);

        List<Path> mods = new ArrayList<>();
        List<String> mixinConfigs = new ArrayList<>();
        Path modsDir = gameDir.resolve("mods");
        if (Files.isDirectory(modsDir)) {
            try (Stream<Path> files = Files.list(modsDir)) {
                for (Path jar : files.filter(p -> p.toString().endsWith(".jar")).sorted().toList()) {
                    try (ZipFile zip = new ZipFile(jar.toFile())) {
                        ZipEntry entry = zip.getEntry("fabric.mod.json");
                        if (entry == null) continue;
                        JsonObject json = JsonParser.parseReader(new InputStreamReader(zip.getInputStream(entry), StandardCharsets.UTF_8)).getAsJsonObject();
                        mods.add(jar);
                        if (json.has("mixins")) {
                            for (JsonElement config : json.getAsJsonArray("mixins")) mixinConfigs.add(config.getAsString());
                        }
                        System.out.println("mod: " + json.get("id").getAsString() + " " + json.get("version").getAsString() + " from " + jar.getFileName());
                    } catch (java.util.zip.ZipException notAJar) {
                        // Not a mod: the loader passes it over.
                    }
                }
            }
        }

        List<URL> urls = new ArrayList<>();
        for (Path jar : mods) urls.add(jar.toUri().toURL());
        urls.add(Launcher.class.getProtectionDomain().getCodeSource().getLocation());
        GameClassLoader loader = new GameClassLoader(urls.toArray(new URL[0]), Launcher.class.getClassLoader());
        MixinLaunchService.loader = loader;

        MixinBootstrap.init();
        mixinConfigs.forEach(Mixins::addConfiguration);
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        Thread.currentThread().setContextClassLoader(loader);
        try {
            Class.forName("stubs.game.Game", true, loader)
                    .getMethod("main", Path.class, String.class, List.class)
                    .invoke(null, gameDir, username, mods);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause();
        }
    }
}

// Stand-in for Fabric Loader's mod container.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.ModOrigin;

public final class ModContainer {

    private final ModMetadata metadata;
    private final ModOrigin origin;

    ModContainer(ModMetadata metadata, List<Path> paths) {
        this.metadata = metadata;
        this.origin = new ModOrigin(paths);
    }

    public ModMetadata getMetadata() {
        return metadata;
    }

    public ModOrigin getOrigin() {
        return origin;
    }
}

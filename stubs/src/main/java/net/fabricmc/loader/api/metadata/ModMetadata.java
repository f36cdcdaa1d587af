// Stand-in for Fabric Loader's mod metadata.
package net.fabricmc.loader.api.metadata;

import java.util.Map;

import net.fabricmc.loader.api.Version;

public final class ModMetadata {

    private final Version version;
    private final Map<String, CustomValue> custom;

    public ModMetadata(Version version, Map<String, CustomValue> custom) {
        this.version = version;
        this.custom = custom;
    }

    public CustomValue getCustomValue(String key) {
        return custom.get(key);
    }

    public Version getVersion() {
        return version;
    }
}

// Stand-in for Fabric Loader's version.
package net.fabricmc.loader.api;

public final class Version {

    private final String text;

    public Version(String text) {
        this.text = text;
    }

    public String getFriendlyString() {
        return text;
    }
}

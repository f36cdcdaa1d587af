// Stand-in for the game's render pipelines (RenderPipelines, intermediary class_10799), each named.
package net.minecraft;

public final class class_10799 {

    public static final String field_56883 = "gui_textured";

    private class_10799() {
    }
}

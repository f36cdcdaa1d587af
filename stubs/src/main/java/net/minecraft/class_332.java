// Stand-in for the game's GUI drawing context (GuiGraphics, intermediary class_332): records what
// is drawn, one line an item.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {

    public final List<String> drawn = new ArrayList<>();

    public void method_25300(class_327 font, String text, int x, int y, int color) {
        drawn.add(String.format("text \"%s\" at %d,%d color=0x%08X", text, x, y, color));
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        drawn.add(String.format("fill %d,%d to %d,%d color=0x%08X", x1, y1, x2, y2, color));
    }

    public void method_25290(String pipeline, class_2960 texture, int x, int y, float u, float v, int width,
                             int height, int textureWidth, int textureHeight) {
        drawn.add(String.format("image %s at %d,%d size %dx%d (%s)", texture, x, y, width, height, pipeline));
    }
}

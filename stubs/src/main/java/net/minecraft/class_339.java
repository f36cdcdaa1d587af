// Stand-in for the game's widget (AbstractWidget, intermediary class_339).
package net.minecraft;

public abstract class class_339 {

    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final class_2561 message;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    protected abstract void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick);

    public void method_25348(class_11909 event, boolean doubled) {
    }

    protected abstract void method_47399(class_6382 output);

    /**
     * The game's widget skips hidden widgets and tracks hover before drawing; this stub does
     * neither.
     */
    public void render(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        method_48579(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Fixed false here; the game's widget reports whether it is hovered or focused.
     */
    public boolean method_25367() {
        return false;
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    public int method_25368() {
        return width;
    }

    public int method_25364() {
        return height;
    }

    public class_2561 method_25369() {
        return message;
    }

    @Override
    public String toString() {
        return String.format("widget \"%s\" at %d,%d size %dx%d", message.getString(), x, y, width, height);
    }
}

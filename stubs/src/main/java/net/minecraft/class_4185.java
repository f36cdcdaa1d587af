// Stand-in for the game's button (Button, intermediary class_4185) and its builder.
package net.minecraft;

public class class_4185 extends class_339 {

    private final OnPress onPress;

    private class_4185(int x, int y, int width, int height, class_2561 message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder method_46430(class_2561 message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    @Override
    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // A flat fill and a plain label stand in for the game's textured button sprite and its
        // scrolled label.
        graphics.method_25294(method_46426(), method_46427(), method_46426() + method_25368(),
                method_46427() + method_25364(), 0xFF404040);
        graphics.method_25300(class_310.method_1551().field_1772, method_25369().getString(),
                method_46426() + method_25368() / 2, method_46427() + (method_25364() - 8) / 2, 0xFFFFFFFF);
    }

    @Override
    public void method_25348(class_11909 event, boolean doubled) {
        onPress.onPress(this);
    }

    @Override
    protected void method_47399(class_6382 output) {
        output.method_37034(class_6381.field_33788, method_25369());
    }

    public interface OnPress {
        void onPress(class_4185 button);
    }

    public static final class Builder {
        private final class_2561 message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        private Builder(class_2561 message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public class_4185 method_46431() {
            return new class_4185(x, y, width, height, message, onPress);
        }
    }
}

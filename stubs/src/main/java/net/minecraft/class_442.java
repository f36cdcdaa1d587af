// Stand-in for the game's title screen (TitleScreen, intermediary class_442).
package net.minecraft;

public class class_442 extends class_437 {

    public class_442() {
        super(class_2561.method_43470("Title Screen"));
    }

    @Override
    protected void method_25426() {
        int x = field_22789 / 2 - 100;
        int y = field_22790 / 4 + 48;
        // Pressing does nothing here; the game's button opens the world selection screen.
        method_37063(class_4185.method_46430(class_2561.method_43470("Singleplayer"), b -> { })
                .method_46434(x, y, 200, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Multiplayer"),
                b -> field_22787.method_1507(new class_500())).method_46434(x, y + 24, 200, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Quit Game"),
                b -> field_22787.method_1592()).method_46434(x, y + 48, 200, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        method_25420(graphics, mouseX, mouseY, partialTick);
        graphics.method_25300(field_22793, "MINECRAFT", field_22789 / 2, 30, 0xFFFFFFFF);
        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }
}

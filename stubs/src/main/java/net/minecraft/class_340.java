// Stand-in for the game's debug (F3) overlay (DebugScreenOverlay, intermediary class_340).
package net.minecraft;

import java.util.List;

public class class_340 {

    public void method_51745(class_332 graphics, List<String> lines, boolean leftSide) {
        for (int i = 0; i < lines.size(); i++) {
            graphics.method_25300(class_310.method_1551().field_1772, lines.get(i), leftSide ? 2 : 852, 2 + 9 * i, 0xFFE0E0E0);
        }
    }
}

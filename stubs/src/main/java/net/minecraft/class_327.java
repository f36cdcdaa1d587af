// Stand-in for the game's font (Font, intermediary class_327): a draw prints what it drew.
package net.minecraft;

import org.joml.Matrix4f;

public class class_327 {

    public void method_27522(class_2561 text, float x, float y, int color, boolean shadow, Matrix4f pose,
                             class_4597 buffers, class_6415 mode, int backgroundColor, int light) {
        System.out.printf("draw %s %s color=0x%08X shadow=%b background=0x%08X%n",
                mode, text, color, shadow, backgroundColor);
    }

    /** How a text is drawn in the world. */
    public enum class_6415 {
        NORMAL,
        SEE_THROUGH
    }
}

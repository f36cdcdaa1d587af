// Stand-in for the game's submit node storage (SubmitNodeStorage, intermediary class_11661).
package net.minecraft;

import org.joml.Matrix4f;

public class class_11661 {

    /** One stored nametag. */
    public record class_11672(Matrix4f pose, float x, float y, class_2561 text, int lightCoords, int color,
                              int backgroundColor, double distanceToCameraSq) {
    }
}

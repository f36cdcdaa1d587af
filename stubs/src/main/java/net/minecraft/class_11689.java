// Stand-in for the game's nametag feature renderer (NameTagFeatureRenderer, intermediary class_11689)
// and its nametag storage.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;

public class class_11689 {

    // The game's translucent black behind a nametag.
    static final int BACKGROUND = 0x40000000;

    /** Draws the stored nametags: the see-through pass, then the normal pass. */
    public void method_73014(class_12050 storage, class_4597 buffers, class_327 font) {
        for (class_11661.class_11672 tag : storage.seeThrough) {
            font.method_27522(tag.text(), tag.x(), tag.y(), tag.color(), false, tag.pose(), buffers,
                    class_327.class_6415.SEE_THROUGH, tag.backgroundColor(), tag.lightCoords());
        }
        for (class_11661.class_11672 tag : storage.normal) {
            font.method_27522(tag.text(), tag.x(), tag.y(), tag.color(), false, tag.pose(), buffers,
                    class_327.class_6415.NORMAL, tag.backgroundColor(), tag.lightCoords());
        }
    }

    /** The nametags submitted for one frame. */
    public static class class_12050 {

        final List<class_11661.class_11672> seeThrough = new ArrayList<>();
        final List<class_11661.class_11672> normal = new ArrayList<>();

        /** A visible tag is drawn faint through walls with a background and in full without; a
         * discreet one only faint with a background. */
        public void method_74829(Matrix4f pose, float x, float y, class_2561 text, boolean discreet, int light,
                                 double distanceToCameraSq) {
            if (!discreet) {
                seeThrough.add(new class_11661.class_11672(pose, x, y, text, light, 0x20FFFFFF, BACKGROUND, distanceToCameraSq));
                normal.add(new class_11661.class_11672(pose, x, y, text, light, 0xFFFFFFFF, 0, distanceToCameraSq));
            } else {
                normal.add(new class_11661.class_11672(pose, x, y, text, light, 0x20FFFFFF, BACKGROUND, distanceToCameraSq));
            }
        }
    }
}

// Stand-in for the game's font description (FontDescription, intermediary class_11719).
package net.minecraft;

public interface class_11719 {

    /** A font given by its resource id. */
    record class_11721(class_2960 id) implements class_11719 {
    }
}

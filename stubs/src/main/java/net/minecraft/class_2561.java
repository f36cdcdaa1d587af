// Stand-in for the game's text component (Component, intermediary class_2561).
package net.minecraft;

public interface class_2561 {

    static class_5250 method_43473() {
        return new class_5250("");
    }

    static class_5250 method_43470(String text) {
        return new class_5250(text);
    }

    /** A copy of this text, its style and its siblings. */
    class_5250 method_27661();

    String getString();
}

// Stand-in for the game's text style (Style, intermediary class_2583): a font and a colour.
package net.minecraft;

public record class_2583(class_11719 font, class_124 color) {

    public static final class_2583 EMPTY = new class_2583(null, null);

    public class_2583 method_27704(class_11719 font) {
        return new class_2583(font, color);
    }

    class_2583 withColor(class_124 color) {
        return new class_2583(font, color);
    }

    /** This style with the unset parts taken from the parent. */
    class_2583 inherit(class_2583 parent) {
        class_2583 merged = new class_2583(font != null ? font : parent.font, color != null ? color : parent.color);
        return merged.equals(EMPTY) ? EMPTY : merged;
    }

    @Override
    public String toString() {
        String f = font instanceof class_11719.class_11721 r ? "font " + r.id() : "";
        String c = color != null ? color.name : "";
        return (f + " " + c).trim();
    }
}

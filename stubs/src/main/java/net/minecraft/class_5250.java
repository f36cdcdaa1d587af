// Stand-in for the game's mutable text (MutableComponent, intermediary class_5250): text, style and
// appended siblings; toString shows each styled run as {style}text{}.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public final class class_5250 implements class_2561 {

    private final String text;
    private class_2583 style = class_2583.EMPTY;
    private final List<class_2561> siblings = new ArrayList<>();

    class_5250(String text) {
        this.text = text;
    }

    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    public class_5250 method_27694(UnaryOperator<class_2583> restyle) {
        style = restyle.apply(style);
        return this;
    }

    public class_5250 method_27692(class_124 formatting) {
        style = style.withColor(formatting);
        return this;
    }

    @Override
    public class_5250 method_27661() {
        class_5250 copy = new class_5250(text);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(text);
        siblings.forEach(s -> out.append(s.getString()));
        return out.toString();
    }

    @Override
    public String toString() {
        // Prints each styled run as {style}text{} and private-use characters as U+ codes; the
        // game's text instead prints its contents, then its siblings and any style.
        StringBuilder out = new StringBuilder();
        describe(class_2583.EMPTY, out);
        return out.toString();
    }

    private void describe(class_2583 parent, StringBuilder out) {
        class_2583 own = style.inherit(parent);
        if (!text.isEmpty()) {
            String shown = text.codePoints().mapToObj(c -> c >= 0xE000 && c <= 0xF8FF
                    ? String.format("U+%04X", c) : Character.toString(c)).reduce("", String::concat);
            out.append(own == class_2583.EMPTY ? shown : "{" + own + "}" + shown + "{}");
        }
        for (class_2561 sibling : siblings) {
            ((class_5250) sibling).describe(own, out);
        }
    }
}

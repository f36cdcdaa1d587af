// Stand-in for the game's chat formatting enum (ChatFormatting, intermediary class_124).
package net.minecraft;

public enum class_124 {
    field_1076("light_purple");

    final String name;

    class_124(String name) {
        this.name = name;
    }
}

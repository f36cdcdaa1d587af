// Stand-in for the game's narration part type (NarratedElementType, intermediary class_6381).
package net.minecraft;

public enum class_6381 {
    field_33788
}

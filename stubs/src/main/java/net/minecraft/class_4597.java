// Stand-in for the game's buffer source (MultiBufferSource, intermediary class_4597).
package net.minecraft;

public interface class_4597 {
}

// Stand-in for the game's mouse click event (MouseButtonEvent, intermediary class_11909).
package net.minecraft;

public record class_11909(double x, double y, int button) {
}

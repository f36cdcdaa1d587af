// Stand-in for the game's multiplayer server list (JoinMultiplayerScreen, intermediary class_500).
package net.minecraft;

public class class_500 extends class_437 {

    public class_500() {
        super(class_2561.method_43470("Play Multiplayer"));
    }
}

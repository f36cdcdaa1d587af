// Stand-in for the game's client level (ClientLevel, intermediary class_638): the players in it.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_638 {

    public final List<class_1657> players = new CopyOnWriteArrayList<>();
}

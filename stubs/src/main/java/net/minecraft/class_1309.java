// Stand-in for the game's living entity (LivingEntity, intermediary class_1309).
package net.minecraft;

import java.util.UUID;

public class class_1309 extends class_1297 {

    public class_1309(UUID uuid) {
        super(uuid);
    }
}

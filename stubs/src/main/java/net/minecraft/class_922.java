// Stand-in for the game's living-entity renderer (LivingEntityRenderer, intermediary class_922).
package net.minecraft;

public class class_922 {

    /** The camera entity's own nametag is not drawn. */
    public boolean method_4055(class_1309 entity, double distanceToCameraSq) {
        class_310 client = class_310.method_1551();
        return entity != client.method_1560() && distanceToCameraSq < 64 * 64;
    }
}

// Stand-in for Fabric API's channel registration events: the server announced channels the client
// may send on.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.List;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;

public final class C2SPlayChannelEvents {

    public static final Event<Register> REGISTER = new Event<>();

    private C2SPlayChannelEvents() {
    }

    public interface Register {
        void onChannelRegister(class_634 handler, Object sender, class_310 client, List<class_2960> channels);
    }
}

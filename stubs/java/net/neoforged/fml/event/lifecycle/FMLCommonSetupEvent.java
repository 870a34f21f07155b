// Stand-in for FML's FMLCommonSetupEvent: common setup on the mod bus; enqueued work runs afterwards on the main thread.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLCommonSetupEvent extends Event implements IModBusEvent {
    private final List<Runnable> work = new ArrayList<>();

    /**
     * Returns nothing here; FML's enqueueWork returns a CompletableFuture for the work.
     */
    public void enqueueWork(Runnable runnable) {
        work.add(runnable);
    }

    /** The host runs these once every listener has returned. */
    public List<Runnable> getEnqueuedWork() {
        return work;
    }
}

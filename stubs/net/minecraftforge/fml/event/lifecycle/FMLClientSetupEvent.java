// Stand-in for Forge's net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent: only the members this mod calls, worked out from its callers.
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

/** Fired on the mod bus once when the client starts. */
public class FMLClientSetupEvent extends net.minecraftforge.eventbus.api.Event {
    /** Runs the work on the calling (main) thread, as setup runs single-threaded here. */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        // Forge instead queues this work for later on the main thread.
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}

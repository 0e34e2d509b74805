// Stand-in for Forge's net.minecraftforge.eventbus.api.Event: only the members this mod calls, worked out from its callers.
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;

    /** Events that may be cancelled override this to return true. */
    public boolean isCancelable() {
        return false;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean cancel) {
        // Throws IllegalStateException here, while Forge's Event throws
        // UnsupportedOperationException when setCanceled is called on an event that is not
        // cancelable.
        if (!isCancelable())
            throw new IllegalStateException("Event " + getClass().getName() + " cannot be cancelled");
        canceled = cancel;
    }
}

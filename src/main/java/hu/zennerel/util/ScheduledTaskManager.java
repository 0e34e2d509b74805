/*
 * Runs delayed actions on the server a set number of level ticks later, counting each one down
 * only on the end-of-tick pass of the level it was scheduled for, after DoorAutoClose.tick has run
 * for that level.
 */
package hu.zennerel.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class ScheduledTaskManager {
    private static final List<Object[]> ACTIONS = new ArrayList<>();
    private static boolean ticking;

    public static void schedule(ServerLevel level, int ticks, Runnable action) {
        Object[] entry = { level, ticks, action };
        // Actions scheduled during the loop wait in PENDING and join ACTIONS afterwards, so the
        // iterator is not invalidated; they start counting on the next tick.
        if (ticking) PENDING.add(entry);
        else ACTIONS.add(entry);
    }

    private static final List<Object[]> PENDING = new ArrayList<>();

    @SubscribeEvent
    public void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level))
            return;
        DoorAutoClose.tick(level);
        ticking = true;
        try {
            Iterator<Object[]> it = ACTIONS.iterator();
            while (it.hasNext()) {
                Object[] action = it.next();
                if (action[0] != level) continue;
                // A delay of 0 or 1 runs on the first end tick reached.
                int ticks = (int) action[1] - 1;
                action[1] = ticks;
                if (ticks <= 0) {
                    ((Runnable) action[2]).run();
                    it.remove();
                }
            }
        } finally {
            ticking = false;
        }
        if (!PENDING.isEmpty()) {
            ACTIONS.addAll(PENDING);
            PENDING.clear();
        }
    }
}

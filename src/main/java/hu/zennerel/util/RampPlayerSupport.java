/*
 * Keeps the locally controlled client player on a ramp while it closes. It stores one Contact per
 * player in a weak map, taken from the nearby ramp surface. beforeTick moves the player to follow
 * the pose change since the last tick, the player then moves, and afterTick follows the surface
 * again and drops the contact once no surface is near the feet. While the ramp opens, the contact
 * is dropped.
 */
package hu.zennerel.util;

import hu.zennerel.block.RampBlock;
import hu.zennerel.blockentity.RampBlockEntity;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps the local player standing on a ramp's surface while the ramp moves.
 */
public final class RampPlayerSupport {
    /**
     * Keyed weakly by player, so an unloaded player does not keep its entry alive.
     */
    private static final Map<Player, Contact> CONTACTS = new WeakHashMap<>();

    private static final class Contact {
        /**
         * Held weakly and compared by identity, so a dimension change makes the contact invalid.
         */
        final WeakReference<Level> level;
        final BlockPos main;
        final Direction facing;
        /**
         * The last PROGRESS the player was matched against, and the player's box in coordinates
         * relative to main at that pose.
         */
        int pose;
        AABB body;
        /**
         * Set by beforeTick and read by afterTick in the same tick.
         */
        boolean closing;

        Contact(Level level, BlockPos main, Direction facing, int pose, AABB body) {
            this.level = new WeakReference<>(level);
            this.main = main.m_7949_();
            this.facing = facing;
            this.pose = pose;
            this.body = body;
        }
    }

    private RampPlayerSupport() {}

    private static boolean local(Player player) {
        // Only the client-side instance of a player controlled on this machine is handled.
        return player.m_9236_().m_5776_() && player.m_6109_();
    }

    private static boolean excluded(Player player) {
        return player.m_5833_() || player.f_19794_ || player.m_20159_()
                || player.m_150110_().f_35935_;
    }

    public static void beforeTick(Player player) {
        if (!local(player)) return;
        if (excluded(player)) {
            CONTACTS.remove(player);
            return;
        }
        Level level = player.m_9236_();
        Contact contact = CONTACTS.get(player);
        // A stored contact is dropped when the level changed, its controller is unloaded or gone,
        // or its facing changed. A new search follows at once.
        if (contact != null && (contact.level.get() != level || !level.m_46805_(contact.main)
                || !(level.m_7702_(contact.main) instanceof RampBlockEntity)
                || level.m_8055_(contact.main).m_61143_(RampBlock.FACING) != contact.facing)) {
            contact = null;
        }
        if (contact == null) contact = find(player);
        if (contact == null) {
            CONTACTS.remove(player);
            return;
        }

        BlockState state = level.m_8055_(contact.main);
        int pose = state.m_61143_(RampBlock.PROGRESS);
        int phase = state.m_61143_(RampBlock.ANIMATION);
        // Phase 1 (opening) is left to the collision override in RampManager, so no client contact
        // is kept.
        if (phase == 1) {
            CONTACTS.remove(player);
            return;
        }
        // Closing also covers a falling pose seen while the phase is not 3. Contacts are followed
        // only while closing.
        boolean closing = phase == 3 || pose < contact.pose;
        if (closing) {
            AABB current = relative(player.m_20191_(), contact.main);
            // Moving upward faster than 0.08 is passed as a flag to follow.
            double target = RampSurfaceContact.follow(contact.facing, contact.pose, pose,
                    contact.body, current, player.m_20184_().f_82480_ > 0.08);
            // A non-finite target means no surface to follow. A blocked correction also ends the
            // contact, rather than pushing the player through a block.
            if (!Double.isFinite(target) || !correct(player, target - current.f_82289_)) {
                CONTACTS.remove(player);
                return;
            }
        }
        contact.pose = pose;
        contact.body = relative(player.m_20191_(), contact.main);
        contact.closing = closing;
        CONTACTS.put(player, contact);
    }

    public static void afterTick(Player player) {
        if (!local(player)) return;
        Contact contact = CONTACTS.get(player);
        if (contact == null) return;
        if (excluded(player) || contact.level.get() != player.m_9236_()) {
            CONTACTS.remove(player);
            return;
        }
        AABB body = relative(player.m_20191_(), contact.main);
        // While the ramp closes, keep the player on the moving surface.
        if (contact.closing) {
            double target = RampSurfaceContact.follow(contact.facing, contact.pose, contact.pose,
                    contact.body, body,
                    player.m_20184_().f_82480_ > 0.08 && body.f_82289_ > contact.body.f_82289_ + 0.05);
            if (!Double.isFinite(target) || !correct(player, target - body.f_82289_)) {
                CONTACTS.remove(player);
                return;
            }
            body = relative(player.m_20191_(), contact.main);
        }
        // Drop the contact once no ramp surface lies close to the player's feet.
        if (!Double.isFinite(RampSurfaceContact.surface(contact.facing, contact.pose, body,
                body.f_82289_ - 0.13, body.f_82289_ + 0.13))) {
            CONTACTS.remove(player);
            return;
        }
        // The stored contact object is changed in place, so nothing needs to be put back into the
        // map.
        contact.body = body;
    }

    private static AABB relative(AABB body, BlockPos main) {
        return body.m_82386_(-main.m_123341_(), -main.m_123342_(), -main.m_123343_());
    }

    private static Contact find(Player player) {
        Level level = player.m_9236_();
        AABB body = player.m_20191_();
        Set<BlockPos> mains = new HashSet<>();
        // Scans every block from 0.25 below to 0.25 above the feet, with 0.01 extra on each
        // horizontal side, so cells right under the edge of the box are included.
        for (BlockPos pos : BlockPos.m_121940_(BlockPos.m_274561_(body.f_82288_ - 0.01,
                body.f_82289_ - 0.25, body.f_82290_ - 0.01), BlockPos.m_274561_(body.f_82291_ + 0.01,
                body.f_82289_ + 0.25, body.f_82293_ + 0.01))) {
            if (!level.m_46805_(pos)) continue;
            BlockPos main = RampManager.findController(level, pos);
            // Each controller is tested once, even when several of its cells fall inside the scan.
            if (main == null || !mains.add(main) || !level.m_46805_(main)) continue;
            BlockState state = level.m_8055_(main);
            // Ramps that are opening are skipped, just as in beforeTick.
            if (state.m_61143_(RampBlock.ANIMATION) == 1) continue;
            Direction facing = state.m_61143_(RampBlock.FACING);
            int pose = state.m_61143_(RampBlock.PROGRESS);
            AABB local = relative(body, main);
            // Prefer the pose the client showed before, falling back to the current one.
            int previous = level.m_7702_(main) instanceof RampBlockEntity ramp
                    ? ramp.previousClientProgress() : pose;
            // If the earlier client pose has no surface within 0.13 of the feet, the current pose
            // is tried instead. If neither has one, the scan moves on.
            if (!Double.isFinite(RampSurfaceContact.surface(facing, previous, local,
                    local.f_82289_ - 0.13, local.f_82289_ + 0.13)))
                previous = pose;
            if (Double.isFinite(RampSurfaceContact.surface(facing, previous, local,
                    local.f_82289_ - 0.13, local.f_82289_ + 0.13)))
                return new Contact(level, main, facing, previous, local);
        }
        return null;
    }

    private static boolean correct(Player player, double displacement) {
        // Moves of 1e-7 or less skip the move but still run the grounding steps below.
        if (Math.abs(displacement) > 1.0e-7) {
            Vec3 wanted = new Vec3(0.0, displacement, 0.0);
            Vec3 allowed = Entity.m_198894_(player, wanted, player.m_20191_(),
                    player.m_9236_(), player.m_9236_().m_183134_(player,
                            player.m_20191_().m_82369_(wanted)));
            // The move happens only if collision allows it in full, within 1e-4. A partial move
            // returns false and leaves the player where it was.
            if (Math.abs(allowed.f_82480_ - displacement) > 1.0e-4) return false;
            player.m_6034_(player.m_20185_(), player.m_20186_() + allowed.f_82480_, player.m_20189_());
        }
        // Downward velocity is cleared, f_19789_ is reset and true is passed to m_6853_, so the
        // player is not left falling while resting on the ramp.
        Vec3 velocity = player.m_20184_();
        if (velocity.f_82480_ < 0.0) player.m_20334_(velocity.f_82479_, 0.0, velocity.f_82481_);
        player.f_19789_ = 0.0F;
        player.m_6853_(true);
        return true;
    }
}

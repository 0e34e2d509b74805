/*
 * Keeps the saved and animated state of a door block whose ANIMATION property runs through 0
 * (closed), 1 (opening), 2 (opened) and 3 (closing). On load, onLoad turns an interrupted
 * transition into a stable value. It prefers the last stable value recorded through
 * onAnimationTriggered or setPersistedStableAnimation, then has ShipDoorManager place or remove
 * the open-collision proxies to match. Two GeckoLib controllers read the same block property: one
 * loops the stable poses, the other plays the one-shot open and close clips, using prevAnim so
 * each clip starts once per transition. Redstone flags, an interaction lock and a collision box
 * and facing for each half round-trip through NBT.
 */
package hu.zennerel.blockentity;

import hu.zennerel.block.ShipDoorBlock;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.util.ShipDoorManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class ShipDoorBlockEntity extends TimedDoorBlockEntity implements GeoBlockEntity {

    /**
     * Key for the last stable animation; when the key is missing, the value loads back as -1.
     */
    private static final String TAG_PERSISTED_STABLE_ANIMATION = "PersistedStableAnimation";

    private static final RawAnimation CLOSED  = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation OPENED  = RawAnimation.begin().thenLoop("opened");
    /**
     * OPEN and CLOSE use thenPlay, so each clip runs once instead of looping like CLOSED and
     * OPENED.
     */
    private static final RawAnimation OPEN    = RawAnimation.begin().thenPlay("open");
    private static final RawAnimation CLOSE   = RawAnimation.begin().thenPlay("close");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Last ANIMATION value the transition controller acted on; -1 means none, so the next
     * transition value restarts its clip.
     */
    private int prevAnim = -1;
    private boolean redstoneControlled;
    private boolean lastPowered;
    /**
     * Absolute tick until which interaction stays locked; -1 keeps the lock off for any
     * non-negative tick count.
     */
    private long interactionLockedUntilTick = -1;
    /**
     * Collision boxes for the lower and upper halves while open; null means none is stored, and
     * then neither the box nor its facing is written to NBT.
     */
    private DebugShape lowerOpenCollisionShape;
    private DebugShape upperOpenCollisionShape;
    private Direction lowerOpenCollisionFacing = Direction.NORTH;
    private Direction upperOpenCollisionFacing = Direction.NORTH;
    /**
     * Last stable value (0 or 2) recorded for this door, or -1 if none; onLoad trusts it over the
     * block state.
     */
    private int persistedStableAnimation = -1;

    public ShipDoorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SHIP_DOOR.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Runs only when f_58857_ is set and m_5776_() is false.
        if (f_58857_ != null && !f_58857_.m_5776_()) {
            BlockState state = m_58900_();
            int expected = state.m_61143_(ShipDoorBlock.ANIMATION);
            // Example: a state of 1 with no persisted value becomes 2. A state of 3 with persisted
            // 2 becomes 2, because a persisted stable value wins over the guess from the
            // transition direction.
            int repaired = expected;
            // Settle an interrupted transition (1 = opening, 3 = closing) into its stable end state
            if (persistedStableAnimation == 0 || persistedStableAnimation == 2) {
                repaired = persistedStableAnimation;
            } else if (expected == 1 || expected == 3) {
                repaired = expected == 1 ? 2 : 0;
            }
            // Writes back only when the value changed. prevAnim is set to the repaired value so
            // the transition controller sees a stable value, and the lock is reset.
            if (state.m_61143_(ShipDoorBlock.ANIMATION) != repaired) {
                f_58857_.m_7731_(f_58858_, state.m_61124_(ShipDoorBlock.ANIMATION, repaired), 3);
                prevAnim = repaired;
                interactionLockedUntilTick = -1;
                m_6596_();
            }
            // Proxies follow the repaired value, so this step runs even when the block state
            // needed no change.
            if (repaired == 2) {
                ShipDoorManager.placeOpenCollisionProxies(f_58857_, f_58858_);
            } else {
                ShipDoorManager.saveAndRemoveOpenCollisionProxies(f_58857_, f_58858_);
            }
        }
    }

    /**
     * Loops CLOSED on 0 and OPENED on 2, and stops on 1 and 3 so only the transition controller
     * animates during a move.
     */
    private software.bernie.geckolib.core.object.PlayState idlePredicate(AnimationState<ShipDoorBlockEntity> state) {
        int anim = m_58900_().m_61143_(ShipDoorBlock.ANIMATION);
        if (anim == 0) {
            state.getController().setAnimation(CLOSED);
            return software.bernie.geckolib.core.object.PlayState.CONTINUE;
        }
        if (anim == 2) {
            state.getController().setAnimation(OPENED);
            return software.bernie.geckolib.core.object.PlayState.CONTINUE;
        }
        return software.bernie.geckolib.core.object.PlayState.STOP;
    }

    /**
     * Starts OPEN or CLOSE with a forced reset only when prevAnim differs from the current
     * transition value, then keeps it running. Example: prevAnim 2 and anim 3 resets and plays
     * CLOSE, setting prevAnim to 3; the next call with anim 3 just continues. Stable values are
     * copied into prevAnim and stop this controller.
     */
    private software.bernie.geckolib.core.object.PlayState transitionPredicate(AnimationState<ShipDoorBlockEntity> state) {
        int anim = m_58900_().m_61143_(ShipDoorBlock.ANIMATION);
        if (anim == 1) {
            if (prevAnim != 1) {
                state.getController().forceAnimationReset();
                state.getController().setAnimation(OPEN);
            }
            prevAnim = 1;
            return software.bernie.geckolib.core.object.PlayState.CONTINUE;
        } else if (anim == 3) {
            if (prevAnim != 3) {
                state.getController().forceAnimationReset();
                state.getController().setAnimation(CLOSE);
            }
            prevAnim = 3;
            return software.bernie.geckolib.core.object.PlayState.CONTINUE;
        }
        prevAnim = anim;
        return software.bernie.geckolib.core.object.PlayState.STOP;
    }

    /**
     * For 1 or 3, prevAnim becomes -1, so the next transitionPredicate call restarts the clip even
     * when the previous value was the same transition. Stable values go into both prevAnim and
     * persistedStableAnimation.
     */
    public void onAnimationTriggered(int anim) {
        prevAnim = (anim == 1 || anim == 3) ? -1 : anim;
        if (anim == 0 || anim == 2) {
            persistedStableAnimation = anim;
        }
        m_6596_();
    }

    public void setPersistedStableAnimation(int anim) {
        persistedStableAnimation = anim;
        m_6596_();
    }

    public boolean isRedstoneControlled() { return redstoneControlled; }

    public void setRedstoneControlled(boolean controlled) {
        this.redstoneControlled = controlled;
        m_6596_();
    }

    public boolean wasLastPowered() { return lastPowered; }

    public void setLastPowered(boolean powered) {
        this.lastPowered = powered;
        m_6596_();
    }

    /**
     * Stores an absolute tick: m_46467_() plus ticks. For example, 1000 plus 20 stays locked while
     * the tick is below 1020. Does nothing when f_58857_ is null.
     */
    public void lockInteractionForTicks(int ticks) {
        if (f_58857_ == null) return;
        interactionLockedUntilTick = f_58857_.m_46467_() + ticks;
        m_6596_();
    }

    public boolean isInteractionLocked() {
        // Returns false when f_58857_ is null.
        return f_58857_ != null && f_58857_.m_46467_() < interactionLockedUntilTick;
    }

    public DebugShape getOpenCollisionShape(boolean top) {
        return top ? upperOpenCollisionShape : lowerOpenCollisionShape;
    }

    public Direction getOpenCollisionFacing(boolean top) {
        return top ? upperOpenCollisionFacing : lowerOpenCollisionFacing;
    }

    /**
     * The box and facing of the chosen half are always set together, matching how they are saved.
     */
    public void setOpenCollisionShape(boolean top, DebugShape shape, Direction facing) {
        if (top) {
            upperOpenCollisionShape = shape;
            upperOpenCollisionFacing = facing;
        } else {
            lowerOpenCollisionShape = shape;
            lowerOpenCollisionFacing = facing;
        }
        m_6596_();
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // DebugShape.load returns null for a tag on which m_128456_() is true, so a shape that was
        // never saved stays null.
        redstoneControlled = tag.m_128471_("RedstoneControlled");
        lastPowered = tag.m_128471_("LastPowered");
        interactionLockedUntilTick = tag.m_128454_("InteractionLockedUntilTick");
        persistedStableAnimation = tag.m_128441_(TAG_PERSISTED_STABLE_ANIMATION) ? tag.m_128451_(TAG_PERSISTED_STABLE_ANIMATION) : -1;
        lowerOpenCollisionShape = DebugShape.load(tag.m_128469_("LowerOpenCollisionShape"));
        upperOpenCollisionShape = DebugShape.load(tag.m_128469_("UpperOpenCollisionShape"));
        // loadFacing falls back to NORTH, which covers a facing that was skipped because its shape
        // was null.
        lowerOpenCollisionFacing = loadFacing(tag.m_128461_("LowerOpenCollisionFacing"));
        upperOpenCollisionFacing = loadFacing(tag.m_128461_("UpperOpenCollisionFacing"));
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128379_("RedstoneControlled", redstoneControlled);
        tag.m_128379_("LastPowered", lastPowered);
        tag.m_128356_("InteractionLockedUntilTick", interactionLockedUntilTick);
        // Written on every save, including -1, so the key exists on the next load and -1
        // round-trips.
        tag.m_128405_(TAG_PERSISTED_STABLE_ANIMATION, persistedStableAnimation);
        // A half's box and facing are written only when its box is non-null.
        if (lowerOpenCollisionShape != null) {
            tag.m_128365_("LowerOpenCollisionShape", lowerOpenCollisionShape.save());
            tag.m_128359_("LowerOpenCollisionFacing", lowerOpenCollisionFacing.m_122433_());
        }
        if (upperOpenCollisionShape != null) {
            tag.m_128365_("UpperOpenCollisionShape", upperOpenCollisionShape.save());
            tag.m_128359_("UpperOpenCollisionFacing", upperOpenCollisionFacing.m_122433_());
        }
    }

    @Override
    public net.minecraft.world.phys.AABB getRenderBoundingBox() {
        // The box spans 6 by 5 by 6 blocks around the position: x and z run from 2.5 before to 3.5
        // past it, and y from 1 below to 4 above.
        BlockPos p = this.f_58858_;
        return new net.minecraft.world.phys.AABB(
                p.m_123341_() - 2.5, p.m_123342_() - 1, p.m_123343_() - 2.5,
                p.m_123341_() + 3.5, p.m_123342_() + 4, p.m_123343_() + 3.5);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Both controllers use a transition length of 0 and run side by side, each reading
        // ANIMATION on every call.
        controllers.add(new AnimationController<>(this, "idle_controller", 0, this::idlePredicate));
        controllers.add(new AnimationController<>(this, "transition_controller", 0, this::transitionPredicate));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    /**
     * Returns NORTH when m_122402_ gives null or the direction's axis reports true from
     * m_122478_().
     */
    private static Direction loadFacing(String name) {
        Direction direction = Direction.m_122402_(name);
        return direction == null || direction.m_122434_().m_122478_() ? Direction.NORTH : direction;
    }

    /**
     * Box corners stored as six doubles under the keys MinX through MaxZ.
     */
    public record DebugShape(
            double minX,
            double minY,
            double minZ,
            double maxX,
            double maxY,
            double maxZ
    ) {
        public static DebugShape load(CompoundTag tag) {
            // Returns null for a tag on which m_128456_() is true, so an absent shape stays null
            // instead of becoming a zero box.
            if (tag.m_128456_()) return null;
            return new DebugShape(
                    tag.m_128459_("MinX"), tag.m_128459_("MinY"), tag.m_128459_("MinZ"),
                    tag.m_128459_("MaxX"), tag.m_128459_("MaxY"), tag.m_128459_("MaxZ")
            );
        }

        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128347_("MinX", minX);
            tag.m_128347_("MinY", minY);
            tag.m_128347_("MinZ", minZ);
            tag.m_128347_("MaxX", maxX);
            tag.m_128347_("MaxY", maxY);
            tag.m_128347_("MaxZ", maxZ);
            return tag;
        }
    }
}

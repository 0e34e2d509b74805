/*
 * Holds the per-block state of a large animated door whose block carries a four-value ANIMATION
 * property: 1 and 3 are the moving phases and 0 and 2 the resting ones. Two GeckoLib controllers
 * read that value, while fields keep a frame material string, a texture variant with a cooldown,
 * redstone flags and an interaction lock. onAnimationTriggered records the latest resting value so
 * that onLoad can put the block back into a resting state. Every field is written by m_183515_ and
 * read by m_142466_, and both client update hooks pass received tags through that same read path.
 */
package hu.zennerel.blockentity;

import hu.zennerel.block.BigODoorBlock;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.util.BigODoorManager;
import hu.zennerel.util.BigOFrameMaterial;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class BigODoorBlockEntity extends TimedDoorBlockEntity implements GeoBlockEntity {
  private static final String TAG_PERSISTED_STABLE_ANIMATION = "PersistedStableAnimation";

  private static final RawAnimation OPENED = RawAnimation.begin().thenPlayAndHold("opened");
  private static final RawAnimation OPEN = RawAnimation.begin().thenPlay("open");
  private static final RawAnimation CLOSE = RawAnimation.begin().thenPlay("close");

  private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
  /**
   * Last ANIMATION value seen by transitionPredicate; -1 matches no real value, so the next moving
   * phase always counts as newly entered.
   */
  private int previousAnimationState = -1;
  private boolean redstoneControlled;
  private boolean lastPowered;
  /**
   * At -1 the door is unlocked at any non-negative tick, since isInteractionLocked needs the
   * current tick to be below this value.
   */
  private long interactionLockedUntilTick = -1L;
  /**
   * Last resting value (0 or 2) recorded by onAnimationTriggered, or -1 when none is known; onLoad
   * prefers it over the block's own ANIMATION value.
   */
  private int persistedStableAnimation = -1;

  private String frameMaterial = "";
  private boolean originalTexture;
  // Game-tick timestamp when the texture toggle becomes available again (60s cooldown)
  private long textureChangeReadyAt;

  /**
   * Gives the ticks left before a toggle is allowed again, clamped at zero: with ready at 2200,
   * tick 1000 gives 1200 and tick 2500 gives 0. Returns 0 when f_58857_ is null.
   */
  public long textureCooldownRemaining() {
    if (f_58857_ == null)
      return 0L;
    return Math.max(0L, textureChangeReadyAt - f_58857_.m_46467_());
  }

  /**
   * Toggle the texture variant, with a 60s cooldown unless ignoreCooldown is set.
   * Returns false on the client or while still on cooldown.
   */
  public boolean tryToggleTexture(boolean ignoreCooldown) {
    if (f_58857_ == null || f_58857_.m_5776_())
      return false;
    // With ignoreCooldown the check is skipped and no new cooldown starts, so a forced toggle
    // leaves any running cooldown as it was.
    if (!ignoreCooldown && textureCooldownRemaining() > 0L)
      return false;
    if (!ignoreCooldown)
      textureChangeReadyAt = f_58857_.m_46467_() + 20L * 60L;
    toggleTexture();
    return true;
  }

  /** Per-block texture variant. */
  public boolean usesOriginalTexture() {
    return originalTexture;
  }

  public void toggleTexture() {
    // Has the same guard as tryToggleTexture but no cooldown check, so a direct call here skips
    // the cooldown.
    if (f_58857_ == null || f_58857_.m_5776_())
      return;
    originalTexture = !originalTexture;
    m_6596_();
    f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
  }

  /** The frame material's block state, or null when none is set. */
  public BlockState getFrameMaterial() {
    return BigOFrameMaterial.decode(this.frameMaterial);
  }

  public void setFrameMaterial(String frameMaterial) {
    // Decodes first and stores the empty string when decode returns null, so this setter keeps
    // only strings that decode successfully.
    this.frameMaterial = BigOFrameMaterial.decode(frameMaterial) == null ? "" : frameMaterial;
    m_6596_();
    if (f_58857_ != null && !f_58857_.m_5776_()) {
      f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
    }
  }

  public BigODoorBlockEntity(BlockPos pos, BlockState state) {
    super(ModBlockEntities.BIGO.get(), pos, state);
  }

  @Override
  public void onLoad() {
    super.onLoad();
    // Normalisation runs only when f_58857_ is present and m_5776_ is false; otherwise the entity
    // keeps the state it loaded.
    if (f_58857_ == null || f_58857_.m_5776_()) {
      return;
    }
    BlockState state = m_58900_();
    int animationState = state.m_61143_(BigODoorBlock.ANIMATION);
    // A recorded resting value wins. Otherwise a moving phase is rounded to where it was heading
    // (1 becomes 2, 3 becomes 0), and a resting value passes through. Example: persisted -1 with
    // the block at 1 gives 2; persisted 0 with the block at 2 gives 0.
    int normalized = persistedStableAnimation == 0 || persistedStableAnimation == 2
        ? persistedStableAnimation
        : animationState == 1 || animationState == 3
            ? animationState == 1 ? 2 : 0
            : animationState;
    // The block is rewritten only on a change, and then the transition memory and the interaction
    // lock are cleared, so the door is usable right away in its resting state.
    if (state.m_61143_(BigODoorBlock.ANIMATION) != normalized) {
      f_58857_.m_7731_(f_58858_, state.m_61124_(BigODoorBlock.ANIMATION, normalized), 3);
      previousAnimationState = normalized;
      interactionLockedUntilTick = -1L;
      m_6596_();
    }
    // Runs even when nothing changed, passing whether the resting value is 2.
    BigODoorManager.syncProxiesForState(f_58857_, f_58858_, normalized == 2);
  }

  /**
   * Holds the "opened" pose only at value 2 and stops for every other value, so at 0 this
   * controller plays nothing.
   */
  private PlayState idlePredicate(AnimationState<BigODoorBlockEntity> state) {
    int animationState = m_58900_().m_61143_(BigODoorBlock.ANIMATION);
    if (animationState == 2) {
      state.getController().setAnimation(OPENED);
      return PlayState.CONTINUE;
    }
    return PlayState.STOP;
  }

  /**
   * Resets and starts "open" or "close" only on the first call after entering 1 or 3; later calls
   * in the same phase let the clip keep running instead of restarting it on each call.
   */
  private PlayState transitionPredicate(AnimationState<BigODoorBlockEntity> state) {
    int animationState = m_58900_().m_61143_(BigODoorBlock.ANIMATION);
    if (animationState == 1) {
      if (previousAnimationState != 1) {
        state.getController().forceAnimationReset();
        state.getController().setAnimation(OPEN);
      }
      previousAnimationState = 1;
      return PlayState.CONTINUE;
    }
    if (animationState == 3) {
      if (previousAnimationState != 3) {
        state.getController().forceAnimationReset();
        state.getController().setAnimation(CLOSE);
      }
      previousAnimationState = 3;
      return PlayState.CONTINUE;
    }
    // Any other value is remembered, so a later return to 1 or 3 counts as a new phase.
    previousAnimationState = animationState;
    return PlayState.STOP;
  }

  /**
   * Storing -1 for a moving phase makes transitionPredicate restart the clip even when
   * previousAnimationState already held that phase. Resting values are also kept for onLoad.
   */
  public void onAnimationTriggered(int animationState) {
    previousAnimationState = animationState == 1 || animationState == 3 ? -1 : animationState;
    if (animationState == 0 || animationState == 2) {
      persistedStableAnimation = animationState;
    }
    m_6596_();
  }

  /**
   * Stores any value unchecked; onLoad honours only 0 and 2 and falls back to the block's value
   * for anything else.
   */
  public void setPersistedStableAnimation(int animationState) {
    persistedStableAnimation = animationState;
    m_6596_();
  }

  public boolean isRedstoneControlled() {
    return redstoneControlled;
  }

  public void setRedstoneControlled(boolean redstoneControlled) {
    this.redstoneControlled = redstoneControlled;
    m_6596_();
  }

  public boolean wasLastPowered() {
    return lastPowered;
  }

  public void setLastPowered(boolean lastPowered) {
    this.lastPowered = lastPowered;
    m_6596_();
  }

  /**
   * Locks until the current tick plus ticks: 20 at tick 1000 keeps isInteractionLocked true for
   * ticks 1000 to 1019. Does nothing when f_58857_ is null.
   */
  public void lockInteractionForTicks(int ticks) {
    if (f_58857_ == null)
      return;
    interactionLockedUntilTick = f_58857_.m_46467_() + ticks;
    m_6596_();
  }

  public boolean isInteractionLocked() {
    return f_58857_ != null && f_58857_.m_46467_() < interactionLockedUntilTick;
  }

  @Override
  public void m_142466_(CompoundTag tag) {
    super.m_142466_(tag);
    // FrameMaterial is taken as stored, without the decode check that setFrameMaterial applies.
    frameMaterial = tag.m_128461_("FrameMaterial");
    originalTexture = tag.m_128471_("OriginalTexture");
    textureChangeReadyAt = tag.m_128454_("TextureChangeReadyAt");
    redstoneControlled = tag.m_128471_("RedstoneControlled");
    lastPowered = tag.m_128471_("LastPowered");
    interactionLockedUntilTick = tag.m_128454_("InteractionLockedUntilTick");
    persistedStableAnimation = tag.m_128441_(TAG_PERSISTED_STABLE_ANIMATION)
        ? tag.m_128451_(TAG_PERSISTED_STABLE_ANIMATION)
        : -1;
  }

  @Override
  protected void m_183515_(CompoundTag tag) {
    super.m_183515_(tag);
    tag.m_128359_("FrameMaterial", frameMaterial);
    tag.m_128379_("OriginalTexture", originalTexture);
    tag.m_128356_("TextureChangeReadyAt", textureChangeReadyAt);
    tag.m_128379_("RedstoneControlled", redstoneControlled);
    tag.m_128379_("LastPowered", lastPowered);
    tag.m_128356_("InteractionLockedUntilTick", interactionLockedUntilTick);
    tag.m_128405_(TAG_PERSISTED_STABLE_ANIMATION, persistedStableAnimation);
  }

  @Override
  public AABB getRenderBoundingBox() {
    BlockPos pos = m_58899_();
    // Large bounding box so the frame survives culling.
    return new AABB(pos.m_123341_() - 64.0, pos.m_123342_() - 8.0, pos.m_123343_() - 64.0,
        pos.m_123341_() + 64.0 + 1.0, pos.m_123342_() + 32.0, pos.m_123343_() + 64.0 + 1.0);
  }

  /**
   * Builds the packet from this entity with m_195640_; m_58483_ returns it, and m_5995_ supplies
   * the tag from m_187482_.
   */
  public ClientboundBlockEntityDataPacket getUpdatePacket() {
    return ClientboundBlockEntityDataPacket.m_195640_(this);
  }

  @Override
  public Packet m_58483_() {
    return getUpdatePacket();
  }

  @Override
  public CompoundTag m_5995_() {
    return m_187482_();
  }

  @Override
  public void handleUpdateTag(CompoundTag tag) {
    // Both client entry points feed the received tag into m_142466_, so the client holds the same
    // fields the server saves, including the texture variant and the frame material.
    m_142466_(tag);
  }

  @Override
  public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
    handleUpdateTag(packet.m_131708_());
  }

  @Override
  public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    // Both controllers read ANIMATION and their CONTINUE cases do not overlap: idle only at 2,
    // transition only at 1 and 3. The transition controller's sound keyframe handler is empty, so
    // it does nothing with sound keyframes.
    controllers.add(new AnimationController<>(this, "idle_controller", 0, this::idlePredicate));
    controllers.add(new AnimationController<>(this, "transition_controller", 0, this::transitionPredicate)
        .setSoundKeyframeHandler(event -> {
        }));
  }

  @Override
  public AnimatableInstanceCache getAnimatableInstanceCache() {
    return cache;
  }
}

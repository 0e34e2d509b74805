package hu.zennerel.blockentity;

import hu.zennerel.util.DoorAutoClose;
import hu.zennerel.util.DoorTimerState;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Door block entity that owns an auto-close timer and registers itself with DoorAutoClose while
 * loaded.
 */
public abstract class TimedDoorBlockEntity extends BlockEntity {
	private final DoorTimerState autoClose = new DoorTimerState();

	protected TimedDoorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
	}

	public final DoorTimerState autoClose() {
		return this.autoClose;
	}

	@Override
	public void onLoad() {
		super.onLoad();
		// The timer is reset before tracking so registration never starts from leftover in-memory
		// state.
		this.autoClose.reset();
		DoorAutoClose.track(this);
	}

	@Override
	public void m_7651_() {
		// Untracks before handing off to the superclass, so DoorAutoClose no longer sees this
		// entity once it goes.
		DoorAutoClose.untrack(this);
		super.m_7651_();
	}

	@Override
	protected void m_183515_(CompoundTag tag) {
		super.m_183515_(tag);
		this.autoClose.save(tag);
	}

	@Override
	public void m_142466_(CompoundTag tag) {
		super.m_142466_(tag);
		this.autoClose.load(tag);
		DoorAutoClose.track(this);
	}
}

package hu.zennerel.internal.api;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/**
 * Read view that throws Unloaded instead of reading a position the predicate reports as not
 * loaded.
 */
final class LoadedDoorView implements BlockGetter {
	private final BlockGetter level;
	private final Predicate<BlockPos> loaded;

	LoadedDoorView(ServerLevel level) {
		this(level, level::m_46805_);
	}

	LoadedDoorView(BlockGetter level, Predicate<BlockPos> loaded) {
		this.level = level;
		this.loaded = loaded;
	}

	private void requireLoaded(BlockPos pos) {
		// Positions outside the height range skip the check and go straight to the wrapped getter.
		if (pos.m_123342_() >= m_141937_()
				&& pos.m_123342_() < m_141937_() + m_141928_()
				&& !loaded.test(pos)) {
			throw new Unloaded();
		}
	}

	@Override
	public BlockState m_8055_(BlockPos pos) {
		requireLoaded(pos);
		return level.m_8055_(pos);
	}

	@Override
	public FluidState m_6425_(BlockPos pos) {
		requireLoaded(pos);
		return level.m_6425_(pos);
	}

	@Override
	public BlockEntity m_7702_(BlockPos pos) {
		requireLoaded(pos);
		return level.m_7702_(pos);
	}

	@Override
	public int m_141928_() {
		return level.m_141928_();
	}

	@Override
	public int m_141937_() {
		return level.m_141937_();
	}

	static final class Unloaded extends RuntimeException {
		Unloaded() {
			// No message, cause, suppression or stack trace, so throwing it costs little when used
			// to abort a read.
			super(null, null, false, false);
		}
	}
}

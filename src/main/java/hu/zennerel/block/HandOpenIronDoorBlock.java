/*
 * A door that players open and close by hand, and which pistons, fluids and entities cannot move,
 * replace or destroy. Rotation and mirroring also leave its state as it is.
 */
package hu.zennerel.block;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;

public class HandOpenIronDoorBlock extends DoorBlock {

    /**
     * Kept so that use can pick the set's open or close sound.
     */
    private final BlockSetType soundSetType;

    public HandOpenIronDoorBlock(BlockBehaviour.Properties properties, BlockSetType blockSetType) {
        super(properties, blockSetType);
        this.soundSetType = blockSetType;
    }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Spectators pass. On the server the door is set to the opposite of its current open value
        // through the standard door setter. The matching sound from the set is then played at
        // volume 2.8125.
        if (player.m_5833_()) {
            return InteractionResult.PASS;
        }
        if (!level.f_46443_) {
            boolean open = !state.m_61143_(f_52727_);
            this.m_153165_(player, level, state, pos, open);
            level.m_5594_(null, pos, open ? this.soundSetType.f_271141_() : this.soundSetType.f_271502_(), SoundSource.BLOCKS, 2.8125f, 1.0f);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    public boolean canEntityDestroy(BlockState state, net.minecraft.world.level.BlockGetter level, BlockPos pos, Entity entity) {
        return false;
    }

    /**
     * No fluid may replace the door; the answer is false for every fluid.
     */
    public boolean m_5946_(BlockState state, Fluid fluid) {
        return false;
    }

    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state;
    }

    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state;
    }

    public PushReaction getPistonPushReaction(BlockState state) {
        return PushReaction.BLOCK;
    }
}

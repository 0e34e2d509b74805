/*
 * Marks a block that belongs to a ramp and remembers the position of the ramp block that controls
 * it. configure sets that position, which is saved as a long under the Controller key and sent to
 * clients in the update tag. On server load, onLoad asks RampManager to remove the proxy in two
 * cases: when the controller is no longer a RampBlock, or, for a resting ramp, when the proxy's
 * offset from the controller is not among the cells RampGeometry gives for its facing and
 * PROGRESS.
 */
package hu.zennerel.blockentity;

import hu.zennerel.block.RampBlock;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.util.RampGeometry;
import hu.zennerel.util.RampManager;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class RampProxyBlockEntity extends BlockEntity
{
    /**
     * Null until configure runs or a tag with the Controller key is loaded; onLoad does nothing
     * while it is null.
     */
    private BlockPos controller;

    public RampProxyBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RAMP_PROXY.get(), pos, state);
    }

    public BlockPos controller() {
        return controller;
    }

    @Override
    public void onLoad()
    {
        super.onLoad();
        // A controller that isn't loaded can't be checked, so the proxy is kept as it is.
        if (f_58857_ == null || f_58857_.m_5776_() || controller == null
                || !f_58857_.m_46805_(controller)) {
            return;
        }

        BlockState controlling = f_58857_.m_8055_(controller);
        if (!(controlling.m_60734_() instanceof RampBlock)) {
            RampManager.removeObsoleteProxy(f_58857_, f_58858_, controller);
            return;
        }

        // Leave proxies alone while the ramp is moving
        int animation = controlling.m_61143_(RampBlock.ANIMATION);
        if (animation == 1 || animation == 3) return;

        int progress = controlling.m_61143_(RampBlock.PROGRESS);
        // Cells are keyed by offset from the controller, so this looks up the proxy position minus
        // the controller position.
        if (!RampGeometry.cells(controlling.m_61143_(RampBlock.FACING), progress)
                .containsKey(f_58858_.m_121996_(controller))) {
            RampManager.removeObsoleteProxy(f_58857_, f_58858_, controller);
        }
    }

    public void configure(BlockPos controller)
    {
        this.controller = controller.m_7949_();
        m_6596_();
        if (f_58857_ != null) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }

    @Override
    protected void m_183515_(CompoundTag tag)
    {
        super.m_183515_(tag);
        // Without a controller, no key is written, and m_142466_ then reads the value back as
        // null.
        if (controller != null) tag.m_128356_("Controller", controller.m_121878_());
    }

    @Override
    public void m_142466_(CompoundTag tag)
    {
        super.m_142466_(tag);
        controller = tag.m_128441_("Controller") ? BlockPos.m_122022_(tag.m_128454_("Controller")) : null;
    }

    @Override
    public CompoundTag m_5995_() {
        return m_187482_();
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public Packet m_58483_() {
        return this.getUpdatePacket();
    }
}

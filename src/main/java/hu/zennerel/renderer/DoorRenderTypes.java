/*
 * Builds a textured render type from state shards defined on RenderStateShard. Extending that
 * class gives access to its protected shard fields, which are used unqualified. Each call creates
 * a new render type; nothing is cached.
 */
package hu.zennerel.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public final class DoorRenderTypes extends RenderStateShard {
    private DoorRenderTypes() {
        super("g3project_door_render_types", () -> {}, () -> {});
    }

    public static RenderType glassNoDepthWrite(ResourceLocation texture) {
        RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
                .m_173292_(f_173066_)
                .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                .m_110685_(f_110139_)
                .m_110661_(f_110110_)
                .m_110671_(f_110152_)
                .m_110677_(f_110154_)
                .m_110687_(f_110115_)
                .m_110691_(true);
        // QUADS mode groups vertices four per face; 256 is the buffer size passed to the builder.
        return RenderType.m_173215_(
                "g3project_glass_no_depth_write",
                DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS,
                256,
                true,
                true,
                state
        );
    }
}

// Stand-in for Minecraft's net.minecraft.world.phys.shapes.CollisionContext: who asks for a shape.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    /** A query without an entity. */
    static CollisionContext m_82749_() {
        return EntityCollisionContext.EMPTY;
    }

    static CollisionContext m_82750_(Entity entity) {
        return new EntityCollisionContext(entity);
    }
}

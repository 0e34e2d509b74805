// Stand-in for Minecraft's net.minecraft.world.phys.shapes.EntityCollisionContext: a shape query made for an entity (or for none: the empty context is one too, as in the game).
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public class EntityCollisionContext implements CollisionContext {
    static final CollisionContext EMPTY = new EntityCollisionContext(null);

    private final Entity entity;

    public EntityCollisionContext(Entity entity) {
        this.entity = entity;
    }

    public Entity m_193113_() {
        return entity;
    }
}

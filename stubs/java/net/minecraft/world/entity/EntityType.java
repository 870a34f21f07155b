// Stand-in for Minecraft's EntityType: an entity kind with its factory and size (written from this mod's calls).
package net.minecraft.world.entity;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    /** Players are made by the server or client, not through the type. */
    public static final EntityType<Player> PLAYER = new EntityType<>(null, 0.6F, 1.8F);

    private final EntityFactory<T> factory;
    final float width;
    final float height;

    public EntityType(EntityFactory<T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    /** A new entity of this type in the level (not yet added to it). */
    public T create(Level level) {
        return factory.create(this, level);
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}

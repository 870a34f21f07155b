// Stand-in for Minecraft's BaseEntityBlock: a block with a block entity (written from this mod's calls).
package net.minecraft.world.level.block;

public abstract class BaseEntityBlock extends Block implements EntityBlock {
    protected BaseEntityBlock(Properties properties) {
        super(properties);
    }
}

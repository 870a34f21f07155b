// Stand-in for Minecraft's BlockPlaceContext: who places a block where, from a hit on a block face.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class BlockPlaceContext {
    private final Level level;
    private final Player player;
    private final BlockHitResult hitResult;

    public BlockPlaceContext(Level level, Player player, BlockHitResult hitResult) {
        this.level = level;
        this.player = player;
        this.hitResult = hitResult;
    }

    public Level getLevel() {
        return level;
    }

    /** The placing player, or null when something else places. */
    public Player getPlayer() {
        return player;
    }

    /** The clicked block when it can be replaced, otherwise the block next to the clicked face. */
    public BlockPos getClickedPos() {
        BlockPos clicked = hitResult.getBlockPos();
        // Worked out on each call from the block there now; Minecraft's context decides once, when
        // it is made.
        return level.getBlockState(clicked).canBeReplaced() ? clicked : clicked.relative(hitResult.getDirection());
    }
}

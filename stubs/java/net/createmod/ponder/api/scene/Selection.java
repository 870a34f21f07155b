// Stand-in for Ponder's Selection: a set of scene positions, given as a test.
package net.createmod.ponder.api.scene;

import java.util.function.Predicate;
import net.minecraft.core.BlockPos;

public class Selection implements Predicate<BlockPos> {
    private final Predicate<BlockPos> contains;

    public Selection(Predicate<BlockPos> contains) {
        this.contains = contains;
    }

    @Override
    public boolean test(BlockPos pos) {
        return contains.test(pos);
    }

    /** The positions of this selection that are not in the other. */
    public Selection substract(Selection other) {
        return new Selection(pos -> test(pos) && !other.test(pos));
    }
}

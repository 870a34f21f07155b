// Stand-in for Create's AllTags: Create's block tags this mod checks, with Create's own members.
package com.simibubi.create;

import java.util.List;
import net.minecraft.world.level.block.state.BlockState;

public final class AllTags {
    private AllTags() {
    }

    public enum AllBlockTags {
        /**
         * Fixed members here, not loaded from tag data as Create's tags are.
         */
        TRACKS(AllBlocks.TRACK);

        private final List<AllBlocks.BlockEntry<?>> members;

        AllBlockTags(AllBlocks.BlockEntry<?>... members) {
            this.members = List.of(members);
        }

        public boolean matches(BlockState state) {
            return members.stream().anyMatch(m -> m.has(state));
        }
    }
}

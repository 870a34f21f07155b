// Stand-in for TetraChordLib's MDUtils: block positions as three-dimensional points (written from this mod's calls).
package com.hexagram2021.tetrachordlib.vanilla;

import com.hexagram2021.tetrachordlib.core.container.IMultidimensional;
import net.minecraft.core.BlockPos;

public final class MDUtils {
    private MDUtils() {
    }

    public static IMultidimensional<Integer> vec3i(BlockPos pos) {
        int x = pos.getX();
        int y = pos.getY();
        int z = pos.getZ();
        return index -> switch (index) {
            case 0 -> x;
            case 1 -> y;
            case 2 -> z;
            default -> throw new IndexOutOfBoundsException("A block position has 3 axes, not " + (index + 1));
        };
    }
}

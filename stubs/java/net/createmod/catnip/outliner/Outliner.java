// Stand-in for Catnip's Outliner: keeps the outlines (boxes and lines) to draw, one per key; drawing is not modelled.
package net.createmod.catnip.outliner;

import java.util.HashMap;
import java.util.Map;
import net.createmod.catnip.theme.Color;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Outliner {
    private static final Outliner INSTANCE = new Outliner();
    private final Map<Object, OutlineParams> outlines = new HashMap<>();

    public static Outliner getInstance() {
        return INSTANCE;
    }

    /** The outlines to draw, by key. */
    public Map<Object, OutlineParams> getOutlines() {
        return outlines;
    }

    public OutlineParams chaseAABB(Object key, AABB box) {
        return put(key, new OutlineParams(box, null, null));
    }

    public OutlineParams showLine(Object key, Vec3 start, Vec3 end) {
        return put(key, new OutlineParams(null, start, end));
    }

    private OutlineParams put(Object key, OutlineParams params) {
        // Entries stay until replaced in this stub; Catnip's expire a few ticks after they were
        // last set unless renewed.
        outlines.put(key, params);
        return params;
    }

    public static class OutlineParams {
        public final AABB box;
        public final Vec3 start;
        public final Vec3 end;
        public Color color;
        public float lineWidth = 1 / 32f;
        public boolean lineNormals = true;

        OutlineParams(AABB box, Vec3 start, Vec3 end) {
            this.box = box;
            this.start = start;
            this.end = end;
        }

        public OutlineParams colored(Color color) {
            this.color = color;
            return this;
        }

        public OutlineParams lineWidth(float width) {
            this.lineWidth = width;
            return this;
        }

        public OutlineParams disableLineNormals() {
            this.lineNormals = false;
            return this;
        }
    }
}

// Stand-in for TetraChordLib's IMultidimensional: a point read one axis at a time (written from this mod's calls).
package com.hexagram2021.tetrachordlib.core.container;

@FunctionalInterface
public interface IMultidimensional<D> {
    D getDimension(int index);
}

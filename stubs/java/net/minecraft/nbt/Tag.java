// Stand-in for Minecraft's NBT Tag: a typed NBT value, with the game's type ids.
package net.minecraft.nbt;

public interface Tag {
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_FLOAT = 5;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;
    /** Matches any numeric tag in CompoundTag.contains(name, type). */
    int TAG_ANY_NUMERIC = 99;

    byte getId();

    /** A deep copy (immutable tags may return themselves). */
    Tag copy();
}

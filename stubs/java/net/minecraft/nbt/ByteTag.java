// Stand-in for Minecraft's ByteTag: an NBT byte (booleans are stored as 0/1).
package net.minecraft.nbt;

public record ByteTag(byte value) implements NumericTag {
    @Override
    public byte getId() {
        return TAG_BYTE;
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }
}

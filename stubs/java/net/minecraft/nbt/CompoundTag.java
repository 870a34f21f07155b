// Stand-in for Minecraft's CompoundTag: an NBT map from names to tags. Missing or mistyped keys read as 0, "" or empty.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag implements Tag {
    /**
     * Keeps insertion order, which Minecraft's tag, backed by a plain hash map, does not promise.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    /** Stores tag under name and returns the tag it replaced, or null. */
    public Tag put(String name, Tag tag) {
        if (tag == null) {
            throw new NullPointerException("Invalid null NBT value with key " + name);
        }
        return tags.put(name, tag);
    }

    public void putInt(String name, int value) {
        tags.put(name, new IntTag(value));
    }

    public void putFloat(String name, float value) {
        tags.put(name, new FloatTag(value));
    }

    public void putString(String name, String value) {
        tags.put(name, new StringTag(value));
    }

    public void putBoolean(String name, boolean value) {
        tags.put(name, new ByteTag((byte) (value ? 1 : 0)));
    }

    public Tag get(String name) {
        return tags.get(name);
    }

    public boolean contains(String name) {
        return tags.containsKey(name);
    }

    /** True if name holds a tag of the given type id (99 accepts any number). */
    public boolean contains(String name, int type) {
        Tag tag = tags.get(name);
        if (tag == null) {
            return false;
        }
        return tag.getId() == type || (type == TAG_ANY_NUMERIC && tag instanceof NumericTag);
    }

    public int getInt(String name) {
        return tags.get(name) instanceof NumericTag n ? n.getAsNumber().intValue() : 0;
    }

    public float getFloat(String name) {
        return tags.get(name) instanceof NumericTag n ? n.getAsNumber().floatValue() : 0.0F;
    }

    public boolean getBoolean(String name) {
        return tags.get(name) instanceof NumericTag n && n.getAsNumber().byteValue() != 0;
    }

    public String getString(String name) {
        return tags.get(name) instanceof StringTag s ? s.value() : "";
    }

    /** The stored compound, or a new empty one (not stored) when absent. */
    public CompoundTag getCompound(String name) {
        return tags.get(name) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The stored list if its elements have the given type (or it is empty), else a new empty list. */
    public ListTag getList(String name, int elementType) {
        if (tags.get(name) instanceof ListTag list && (list.isEmpty() || list.getElementType() == elementType)) {
            return list;
        }
        return new ListTag();
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public void remove(String name) {
        tags.remove(name);
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((name, tag) -> copy.tags.put(name, tag.copy()));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        // Prints the map's Java form, not the SNBT text that Minecraft's tag gives.
        return tags.toString();
    }
}

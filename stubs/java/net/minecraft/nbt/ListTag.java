// Stand-in for Minecraft's ListTag: an NBT list whose elements all have one tag type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte elementType = 0;

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    /** Type id of the elements; 0 while the list has never held any. */
    byte getElementType() {
        return elementType;
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public Tag set(int index, Tag tag) {
        checkType(tag);
        return list.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        checkType(tag);
        list.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        Tag removed = list.remove(index);
        if (list.isEmpty()) {
            elementType = 0;
        }
        return removed;
    }

    private void checkType(Tag tag) {
        if (elementType != 0 && !list.isEmpty() && tag.getId() != elementType) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + elementType);
        }
        elementType = tag.getId();
    }

    /** The compound at index, or a new empty compound if there is none. */
    public CompoundTag getCompound(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : list) {
            copy.add(tag.copy());
        }
        copy.elementType = elementType;
        return copy;
    }
}

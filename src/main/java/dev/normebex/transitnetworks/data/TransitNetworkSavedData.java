/*
 * Persists transit network data in the level's data storage under the id "transitnetwork", as one
 * compound per colony inside a "Networks" compound keyed by the colony id in decimal. getOrCreate
 * returns the stored instance, using load for saved data or the empty constructor otherwise.
 * getNetworkTag and setNetworkTag read and replace single colony entries, and setNetworkTag marks
 * the data dirty so it gets saved. save writes a copy of the map, and all three synchronize on the
 * same lock.
 */
package dev.normebex.transitnetworks.data;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Saved data that stores transit network data per colony, keyed by colony id.
 */
public final class TransitNetworkSavedData extends SavedData
{
    private static final String DATA_ID = "transitnetwork";
    private static final String KEY_NETWORKS = "Networks";

    private CompoundTag networksTag = new CompoundTag();
    private final Object lock = new Object();

    public TransitNetworkSavedData() {}

    public static TransitNetworkSavedData getOrCreate(final ServerLevel level)
    {
        return level.getDataStorage().computeIfAbsent(
            new SavedData.Factory<>(TransitNetworkSavedData::new, TransitNetworkSavedData::load),
            DATA_ID
        );
    }

    public static TransitNetworkSavedData load(final CompoundTag nbt, final HolderLookup.Provider provider)
    {
        final TransitNetworkSavedData data = new TransitNetworkSavedData();
        // A missing or non-compound entry leaves the data empty.
        if (nbt.contains(KEY_NETWORKS, Tag.TAG_COMPOUND))
        {
            // An entry present with another tag type is ignored, just like a missing one.
            data.networksTag = nbt.getCompound(KEY_NETWORKS);
        }
        return data;
    }

    public CompoundTag getNetworkTag(final int colonyId)
    {
        synchronized (lock)
        {
            // Colony ids become string keys, so colony 7 is stored under "7".
            final String key = Integer.toString(colonyId);
            if (!networksTag.contains(key, Tag.TAG_COMPOUND))
            {
                // Null means there is no compound stored for that colony, including when a
                // non-compound value sits under the key.
                return null;
            }
            return networksTag.getCompound(key);
        }
    }

    public void setNetworkTag(final int colonyId, final CompoundTag tag)
    {
        synchronized (lock)
        {
            final String key = Integer.toString(colonyId);
            // A null or empty tag removes the colony's entry. The data is marked dirty only when
            // an entry actually existed, so clearing an absent colony triggers no save.
            if (tag == null || tag.isEmpty())
            {
                if (networksTag.contains(key))
                {
                    networksTag.remove(key);
                    setDirty();
                }
                return;
            }
            // Any earlier entry for the colony is replaced by the given tag.
            networksTag.put(key, tag);
            setDirty();
        }
    }

    @Override
    public CompoundTag save(final CompoundTag nbt, final HolderLookup.Provider provider)
    {
        synchronized (lock)
        {
            // A copy is taken while holding the lock, so the written tag shares no structure with
            // later changes made by setNetworkTag.
            final CompoundTag networksCopy = networksTag == null ? new CompoundTag() : networksTag.copy();
            nbt.put(KEY_NETWORKS, networksCopy);
        }
        return nbt;
    }

    @Override
    public String toString()
    {
        // The colony count is read without the lock.
        return "TransitNetworkSavedData{colonies=" + (networksTag == null ? 0 : networksTag.getAllKeys().size()) + "}";
    }
}

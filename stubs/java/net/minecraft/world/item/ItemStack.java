// Stand-in for Minecraft's ItemStack: a count of one item (no data components; written from this mod's calls).
package net.minecraft.world.item;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    /** Wire form: count as a VarInt (0 = empty), then the item id. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ItemStack decode(RegistryFriendlyByteBuf buf) {
            int count = buf.readVarInt();
            if (count <= 0) {
                return EMPTY;
            }
            // The item travels as its id text here; Minecraft's codec sends the registry entry and
            // then the stack's data components.
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(buf.readUtf()));
            return item == null ? EMPTY : new ItemStack(item, count);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, ItemStack stack) {
            if (stack.isEmpty()) {
                buf.writeVarInt(0);
                return;
            }
            buf.writeVarInt(stack.getCount());
            buf.writeUtf(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        }
    };

    // Item tags, read once each from data/<namespace>/tags/item/<path>.json on the classpath.
    private static final Map<ResourceLocation, Set<String>> TAG_VALUES = new ConcurrentHashMap<>();
    private static final Pattern TAG_ENTRY = Pattern.compile("\"(#?[a-z0-9_.-]+:[a-z0-9_./-]+)\"");

    private final Item item;
    private int count;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count);
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    /** Whether the item's id is listed in the item tag's data file (nested #tags included). */
    public boolean is(TagKey<Item> tag) {
        // Tags come from JSON files on the classpath here, not from the item registry as in
        // Minecraft.
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(getItem());
        return id != null && tagContains(tag.location(), id.toString(), new HashSet<>());
    }

    /** Same item; stacks carry no components here. */
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    /** Saves id and count; an empty stack cannot be saved. */
    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) {
            throw new IllegalStateException("Cannot encode empty ItemStack");
        }
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        return tag;
    }

    /** Reads a stack saved by save; an empty or unknown tag gives EMPTY. */
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        if (tag.isEmpty() || !tag.contains("id")) {
            return EMPTY;
        }
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(tag.getString("id")));
        int count = tag.contains("count") ? tag.getInt("count") : 1;
        return item == null ? EMPTY : new ItemStack(item, count);
    }

    private static boolean tagContains(ResourceLocation tag, String id, Set<ResourceLocation> seen) {
        if (!seen.add(tag)) {
            return false;
        }
        for (String entry : TAG_VALUES.computeIfAbsent(tag, ItemStack::readTag)) {
            if (entry.equals(id) || entry.startsWith("#") && tagContains(ResourceLocation.parse(entry.substring(1)), id, seen)) {
                return true;
            }
        }
        return false;
    }

    private static Set<String> readTag(ResourceLocation tag) {
        String path = "data/" + tag.getNamespace() + "/tags/item/" + tag.getPath() + ".json";
        Set<String> values = new HashSet<>();
        // Only the first classpath file with this path is read, and a replace flag is ignored;
        // Minecraft merges that tag's files from every data pack.
        try (InputStream in = ItemStack.class.getClassLoader().getResourceAsStream(path)) {
            if (in != null) {
                Matcher matcher = TAG_ENTRY.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                while (matcher.find()) {
                    values.add(matcher.group(1));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read item tag " + path, e);
        }
        return values;
    }

    @Override
    public String toString() {
        return getCount() + " " + BuiltInRegistries.ITEM.getKey(getItem());
    }
}

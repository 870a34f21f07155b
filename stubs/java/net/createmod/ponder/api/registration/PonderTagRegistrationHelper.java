// Stand-in for Ponder's PonderTagRegistrationHelper: registers Ponder tags and which components (by id) belong to them.
package net.createmod.ponder.api.registration;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class PonderTagRegistrationHelper<T> {
    private final Function<T, ResourceLocation> keyFunction;
    private final Map<ResourceLocation, TagBuilder> tags;
    private final Map<ResourceLocation, Set<ResourceLocation>> members;

    /** keyFunction turns a component into its id. */
    public PonderTagRegistrationHelper(Function<T, ResourceLocation> keyFunction) {
        this(keyFunction, new LinkedHashMap<>(), new HashMap<>());
    }

    private PonderTagRegistrationHelper(Function<T, ResourceLocation> keyFunction,
            Map<ResourceLocation, TagBuilder> tags, Map<ResourceLocation, Set<ResourceLocation>> members) {
        this.keyFunction = keyFunction;
        this.tags = tags;
        this.members = members;
    }

    /** A helper over the same tags that takes components of another type. */
    public <R> PonderTagRegistrationHelper<R> withKeyFunction(Function<R, T> function) {
        return new PonderTagRegistrationHelper<>(function.andThen(keyFunction), tags, members);
    }

    public TagBuilder registerTag(ResourceLocation id) {
        return new TagBuilder(id, tags);
    }

    public TagAdder addToTag(ResourceLocation tag) {
        return new TagAdder(tag);
    }

    /** Registered tags by id. */
    public Map<ResourceLocation, TagBuilder> getTags() {
        return tags;
    }

    /** Ids of the components in a tag. */
    public Set<ResourceLocation> getComponents(ResourceLocation tag) {
        return members.getOrDefault(tag, Set.of());
    }

    public static class TagBuilder {
        private final Map<ResourceLocation, TagBuilder> registry;
        public final ResourceLocation id;
        public Item item;
        public boolean addToIndex;

        TagBuilder(ResourceLocation id, Map<ResourceLocation, TagBuilder> registry) {
            this.id = id;
            this.registry = registry;
        }

        public TagBuilder addToIndex() {
            addToIndex = true;
            return this;
        }

        /** The English title and description are what Ponder's data generation writes; see getTitle. */
        public TagBuilder title(String title) {
            return this;
        }

        public TagBuilder description(String description) {
            return this;
        }

        /**
         * useAsIcon and useAsMainItem are ignored in this stub, while Ponder uses them to make the
         * item the tag's icon and its main item.
         */
        public TagBuilder item(Item item, boolean useAsIcon, boolean useAsMainItem) {
            this.item = item;
            return this;
        }

        public void register() {
            registry.put(id, this);
        }

        /** The tag's name as Ponder shows it: the language entry of <namespace>.ponder.tag.<id>. */
        public String getTitle() {
            return PonderIndex.shown(id.getNamespace() + ".ponder.tag." + id.getPath());
        }

        public String getDescription() {
            return PonderIndex.shown(id.getNamespace() + ".ponder.tag." + id.getPath() + ".description");
        }
    }

    public class TagAdder {
        private final ResourceLocation tag;

        TagAdder(ResourceLocation tag) {
            this.tag = tag;
        }

        public TagAdder add(T component) {
            members.computeIfAbsent(tag, t -> new LinkedHashSet<>()).add(keyFunction.apply(component));
            return this;
        }
    }
}

// Stand-in for NeoForge's Tags: the shared "c" namespace tags this mod checks (written from this mod's calls).
package net.neoforged.neoforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public final class Tags {
    private Tags() {
    }

    public static final class Items {
        /** Wrenches of every mod (Create's wrench among them). */
        public static final TagKey<Item> TOOLS_WRENCH =
                TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", "tools/wrench"));

        private Items() {
        }
    }
}

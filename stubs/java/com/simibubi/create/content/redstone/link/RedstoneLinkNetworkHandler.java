// Stand-in for Create's RedstoneLinkNetworkHandler: per level, the links sharing a frequency pair form a network;
// listeners receive the strongest strength its transmitters send (link range is not modelled).
package com.simibubi.create.content.redstone.link;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import net.createmod.catnip.data.Couple;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

public class RedstoneLinkNetworkHandler {
    private final Map<LevelAccessor, Map<Couple<Frequency>, Set<IRedstoneLinkable>>> networks =
            Collections.synchronizedMap(new WeakHashMap<>());

    public void addToNetwork(LevelAccessor level, IRedstoneLinkable actor) {
        networksIn(level).computeIfAbsent(actor.getNetworkKey(), k -> new LinkedHashSet<>()).add(actor);
        updateNetworkOf(level, actor);
    }

    public void removeFromNetwork(LevelAccessor level, IRedstoneLinkable actor) {
        Map<Couple<Frequency>, Set<IRedstoneLinkable>> byKey = networksIn(level);
        Set<IRedstoneLinkable> network = byKey.get(actor.getNetworkKey());
        if (network == null || !network.remove(actor)) {
            return;
        }
        if (network.isEmpty()) {
            byKey.remove(actor.getNetworkKey());
        } else {
            updateNetworkOf(level, actor);
        }
    }

    /** The links on the frequency pair (empty when none). */
    public Set<IRedstoneLinkable> getNetworkOf(LevelAccessor level, Couple<Frequency> key) {
        return networksIn(level).getOrDefault(key, Set.of());
    }

    /** Drops dead links, then gives every listener of actor's network the strongest transmitted strength. */
    public void updateNetworkOf(LevelAccessor level, IRedstoneLinkable actor) {
        Set<IRedstoneLinkable> network = networksIn(level).get(actor.getNetworkKey());
        if (network == null) {
            return;
        }
        network.removeIf(link -> !link.isAlive());
        List<IRedstoneLinkable> links = List.copyOf(network);
        int power = 0;
        for (IRedstoneLinkable link : links) {
            if (!link.isListening()) {
                power = Math.max(power, link.getTransmittedStrength());
            }
        }
        for (IRedstoneLinkable link : links) {
            if (link.isListening()) {
                link.setReceivedStrength(power);
            }
        }
    }

    private Map<Couple<Frequency>, Set<IRedstoneLinkable>> networksIn(LevelAccessor level) {
        return networks.computeIfAbsent(level, l -> new HashMap<>());
    }

    /** One frequency: an item (a single one, compared by item and components), or empty. */
    public static class Frequency {
        public static final Frequency EMPTY = new Frequency(ItemStack.EMPTY);

        private final ItemStack stack;

        private Frequency(ItemStack stack) {
            this.stack = stack;
        }

        public static Frequency of(ItemStack stack) {
            if (stack.isEmpty()) {
                return EMPTY;
            }
            ItemStack one = stack.copy();
            one.setCount(1);
            return new Frequency(one);
        }

        public ItemStack getStack() {
            return stack;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Frequency f && ItemStack.isSameItemSameComponents(stack, f.stack);
        }

        @Override
        public int hashCode() {
            return stack.isEmpty() ? 0 : stack.getItem().hashCode();
        }

        @Override
        public String toString() {
            return stack.isEmpty() ? "empty" : stack.toString();
        }
    }
}

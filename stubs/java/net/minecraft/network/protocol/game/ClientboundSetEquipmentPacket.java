// Stand-in for Minecraft's ClientboundSetEquipmentPacket: tells clients what an entity holds in which slot.
package net.minecraft.network.protocol.game;

import com.mojang.datafixers.util.Pair;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * Unlike the game's packet, this stub has no codec or handle method, so it only holds its values.
 */
public class ClientboundSetEquipmentPacket implements Packet<Object> {
    private final int entity;
    private final List<Pair<EquipmentSlot, ItemStack>> slots;

    public ClientboundSetEquipmentPacket(int entity, List<Pair<EquipmentSlot, ItemStack>> slots) {
        this.entity = entity;
        this.slots = List.copyOf(slots);
    }

    public int getEntity() {
        return entity;
    }

    public List<Pair<EquipmentSlot, ItemStack>> getSlots() {
        return slots;
    }
}

// Stand-in for MineColonies' Permissions: the colony's owner may take every action, any other player none.
package com.minecolonies.core.colony.permissions;

import com.minecolonies.api.colony.permissions.Action;
import com.minecolonies.api.colony.permissions.IPermissions;
import java.util.UUID;
import net.minecraft.world.entity.player.Player;

public class Permissions implements IPermissions {
    private UUID owner;

    /** The player becomes the colony's owner, in place of any other. */
    public void setOwner(Player player) {
        owner = player.getUUID();
    }

    @Override
    public boolean hasPermission(Player player, Action action) {
        // The owner gets every action; MineColonies instead checks the player's colony rank.
        return player != null && player.getUUID().equals(owner);
    }
}

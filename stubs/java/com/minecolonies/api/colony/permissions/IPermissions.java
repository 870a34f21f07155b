// Stand-in for MineColonies' IPermissions: a colony's rights, asked whether a player may take an action (written from
// this mod's calls).
package com.minecolonies.api.colony.permissions;

import net.minecraft.world.entity.player.Player;

public interface IPermissions {
    boolean hasPermission(Player player, Action action);
}

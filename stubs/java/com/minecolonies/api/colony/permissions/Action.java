// Stand-in for MineColonies' Action: what a colony's permissions allow or deny a player (the action this mod asks about).
package com.minecolonies.api.colony.permissions;

public enum Action {
    RIGHTCLICK_BLOCK
}

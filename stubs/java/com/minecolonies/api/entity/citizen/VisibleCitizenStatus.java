// Stand-in for MineColonies' VisibleCitizenStatus: a status shown above a citizen (icon, translation key, a flag).
package com.minecolonies.api.entity.citizen;

import net.minecraft.resources.ResourceLocation;

public class VisibleCitizenStatus {
    private final ResourceLocation icon;
    private final String translationKey;
    /** The third constructor flag (the mod passes true); not interpreted here. */
    private final boolean flag;

    public VisibleCitizenStatus(ResourceLocation icon, String translationKey, boolean flag) {
        this.icon = icon;
        this.translationKey = translationKey;
        this.flag = flag;
    }

    @Override
    public String toString() {
        return "VisibleCitizenStatus{" + translationKey + ", " + icon + ", " + flag + "}";
    }
}

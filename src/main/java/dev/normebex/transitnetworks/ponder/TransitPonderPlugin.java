/*
 * Connects this mod's Ponder content to the Ponder library: it supplies the mod id and forwards
 * scene and tag registration to TransitPonderScenes and TransitPonderTags when Ponder calls these
 * methods.
 */
package dev.normebex.transitnetworks.ponder;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
import net.minecraft.resources.ResourceLocation;

public class TransitPonderPlugin implements PonderPlugin
{
    @Override
    public String getModId()
    {
        return "minecoloniestransitnetworks";
    }

    @Override
    public void registerScenes(PonderSceneRegistrationHelper<ResourceLocation> helper)
    {
        TransitPonderScenes.register(helper);
    }

    @Override
    public void registerTags(PonderTagRegistrationHelper<ResourceLocation> helper)
    {
        TransitPonderTags.register(helper);
    }
}

// Stand-in for Create's CreateSceneBuilder: Create's scene builder, wrapping Ponder's and building into the same scene.
package com.simibubi.create.foundation.ponder;

import net.createmod.ponder.api.scene.SceneBuilder;

/**
 * Adds none of Create's extra instruction groups.
 */
public class CreateSceneBuilder extends SceneBuilder {
    public CreateSceneBuilder(SceneBuilder builder) {
        super(builder);
    }
}

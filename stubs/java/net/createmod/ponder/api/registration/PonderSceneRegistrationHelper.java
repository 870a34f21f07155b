// Stand-in for Ponder's PonderSceneRegistrationHelper: collects one mod's storyboards for components (items/blocks by
// key); the scenes' ids are in the mod's namespace.
package net.createmod.ponder.api.registration;

import java.util.ArrayList;
import java.util.List;
import net.createmod.ponder.api.scene.PonderStoryBoard;

public class PonderSceneRegistrationHelper<T> {
    /** A storyboard registered for one component; schematicPath names the scene's structure file. */
    public record StoryBoardEntry<T>(String namespace, T component, String schematicPath, PonderStoryBoard storyBoard) {
    }

    private final String namespace;
    private final List<StoryBoardEntry<T>> entries = new ArrayList<>();

    public PonderSceneRegistrationHelper(String namespace) {
        this.namespace = namespace;
    }

    public List<StoryBoardEntry<T>> getEntries() {
        return entries;
    }

    @SafeVarargs
    public final MultiSceneBuilder forComponents(T... components) {
        return new MultiSceneBuilder(List.of(components));
    }

    public class MultiSceneBuilder {
        private final List<T> components;

        MultiSceneBuilder(List<T> components) {
            this.components = components;
        }

        public MultiSceneBuilder addStoryBoard(String schematicPath, PonderStoryBoard storyBoard) {
            for (T component : components) {
                entries.add(new StoryBoardEntry<>(namespace, component, schematicPath, storyBoard));
            }
            return this;
        }
    }
}

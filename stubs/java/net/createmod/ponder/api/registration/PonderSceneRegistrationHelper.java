// Stand-in for Ponder's PonderSceneRegistrationHelper: collects storyboards for components (items/blocks by key).
package net.createmod.ponder.api.registration;

import java.util.ArrayList;
import java.util.List;
import net.createmod.ponder.api.scene.PonderStoryBoard;

public class PonderSceneRegistrationHelper<T> {
    /** A storyboard registered for one component; schematicPath names the scene's structure file. */
    public record StoryBoardEntry<T>(T component, String schematicPath, PonderStoryBoard storyBoard) {
    }

    private final List<StoryBoardEntry<T>> entries = new ArrayList<>();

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
                entries.add(new StoryBoardEntry<>(component, schematicPath, storyBoard));
            }
            return this;
        }
    }
}

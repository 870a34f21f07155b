// Stand-in for Ponder's EntityElement: the scene element type of an entity shown in a scene.
package net.createmod.ponder.api.element;

public interface EntityElement {
}

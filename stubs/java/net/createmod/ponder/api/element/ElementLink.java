// Stand-in for Ponder's ElementLink: a handle to an element placed in a scene (compared by identity).
package net.createmod.ponder.api.element;

public class ElementLink<T> {
}

/*
 * Attaches transit data, meaning an edge, node info and the side used, to arbitrary objects
 * without changing their classes. The objects are weak keys in one shared map and are compared by
 * identity, so an entry can be dropped once its key is no longer referenced elsewhere.
 */
package dev.normebex.transitnetworks;

import com.google.common.collect.MapMaker;

import dev.normebex.transitnetworks.transit.TransitNetwork;
import dev.normebex.transitnetworks.transit.TransitSide;

import java.util.Map;

public class TransitNodeData {

    private static final Map<Object, TransitNodeData> DATA = new MapMaker().weakKeys().makeMap();

    private TransitNetwork.TransitEdge transitEdge;
    private TransitNetwork.TransitNodeInfo transitNodeInfo;
    private TransitSide usedSide;

    /**
     * Creates and stores an empty entry on first access; getIfPresent looks an entry up without
     * creating one.
     */
    public static TransitNodeData get(Object node) {
        return DATA.computeIfAbsent(node, k -> new TransitNodeData());
    }

    public static TransitNodeData getIfPresent(Object node) {
        return DATA.get(node);
    }

    public static boolean exists(Object node) {
        return DATA.containsKey(node);
    }

    public TransitNetwork.TransitEdge getTransitEdge() {
        return transitEdge;
    }

    public void setTransitEdge(TransitNetwork.TransitEdge transitEdge) {
        this.transitEdge = transitEdge;
    }

    public TransitNetwork.TransitNodeInfo getTransitNodeInfo() {
        return transitNodeInfo;
    }

    public void setTransitNodeInfo(TransitNetwork.TransitNodeInfo transitNodeInfo) {
        this.transitNodeInfo = transitNodeInfo;
    }

    public TransitSide getUsedSide() {
        return usedSide;
    }

    public void setUsedSide(TransitSide usedSide) {
        this.usedSide = usedSide;
    }

    /**
     * Only the node info decides this; an entry that holds just an edge or a side does not count
     * as a transit node.
     */
    public boolean isTransitNode() {
        return transitNodeInfo != null;
    }

    /**
     * Shallow copy: both entries end up sharing the same edge, node info and side references.
     */
    public void copyFrom(TransitNodeData other) {
        this.transitEdge = other.transitEdge;
        this.transitNodeInfo = other.transitNodeInfo;
        this.usedSide = other.usedSide;
    }
}

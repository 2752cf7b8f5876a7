// Stand-in for Minecraft's VertexSorting: how translucent vertices are ordered.
package com.mojang.blaze3d.vertex;

/**
 * Holds a name only, where Minecraft's version computes a draw order.
 */
public final class VertexSorting {
    public static final VertexSorting f_276450_ = new VertexSorting("distance_to_origin");
    public static final VertexSorting f_276633_ = new VertexSorting("orthographic_z");

    private final String name;

    private VertexSorting(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

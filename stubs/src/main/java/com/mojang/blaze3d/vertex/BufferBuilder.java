// Stand-in for Minecraft's BufferBuilder: collects the vertices of one batch.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder {
    private final List<double[]> vertices = new ArrayList<>();
    private final double[] current = new double[7];
    private VertexFormat.Mode mode;
    private VertexFormat format;
    private boolean building;

    /**
     * The format is kept but never read, whereas Minecraft's builder lays out each vertex in bytes
     * following the format.
     */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (building) {
            throw new IllegalStateException("Already building");
        }
        this.building = true;
        this.mode = mode;
        this.format = format;
        this.vertices.clear();
    }

    public BufferBuilder m_5483_(double x, double y, double z) {
        current[0] = x;
        current[1] = y;
        current[2] = z;
        return this;
    }

    public BufferBuilder m_85950_(float red, float green, float blue, float alpha) {
        current[3] = red;
        current[4] = green;
        current[5] = blue;
        current[6] = alpha;
        return this;
    }

    public void m_5752_() {
        vertices.add(current.clone());
    }

    // Ends the batch and describes what it draws: the shape and the colour of its first vertex.
    String end() {
        if (!building) {
            throw new IllegalStateException("Not building");
        }
        building = false;
        if (vertices.isEmpty()) return null;
        double[] v = vertices.get(0);
        String shape = mode == VertexFormat.Mode.QUADS && vertices.size() == 4 ? "quad" : vertices.size() + " vertices";
        return String.format("%s rgba=%.3f,%.3f,%.3f,%.3f", shape, v[3], v[4], v[5], v[6]);
    }
}

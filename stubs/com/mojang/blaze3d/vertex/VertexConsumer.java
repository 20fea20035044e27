// Stand-in for Minecraft's VertexConsumer: keeps what was written to it, to be read back.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

public class VertexConsumer {

    /** One written part of a mesh: its name, where it was placed, and how it was lit and tinted. */
    public record Vertex(String part, Vector3f position, int color, int overlay, int light) {}

    public final List<Vertex> vertices = new ArrayList<>();

    public void addVertex(String part, Vector3f position, int color, int overlay, int light) {
        vertices.add(new Vertex(part, position, color, overlay, light));
    }
}

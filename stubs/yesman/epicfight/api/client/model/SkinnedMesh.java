// Stand-in for Epic Fight's SkinnedMesh: baked model parts, drawn where the pose stack puts them.
package yesman.epicfight.api.client.model;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;

public class SkinnedMesh implements Mesh {

    /** A baked part: its name and its position in model space. */
    public record Part(String name, Vector3f position) {}

    private final List<Part> parts;

    public SkinnedMesh(List<Part> parts) {
        this.parts = parts;
    }

    /** Nothing to upload: this stand-in keeps its parts in memory. */
    public void initialize() {
    }

    /** Writes each part, placed by the pose stack's top, with the light, colour and overlay given. */
    public void drawPosed(PoseStack poseStack, VertexConsumer consumer, DrawingFunction drawingFunction,
                          int light, float r, float g, float b, float a, int overlay,
                          Armature armature, OpenMatrix4f[] poses) {
        Matrix4f top = poseStack.last().pose();
        int color = (int) (a * 255) << 24 | (int) (r * 255) << 16 | (int) (g * 255) << 8 | (int) (b * 255);
        for (Part part : parts) {
            consumer.addVertex(part.name(), top.transformPosition(part.position(), new Vector3f()), color, overlay, light);
        }
    }
}

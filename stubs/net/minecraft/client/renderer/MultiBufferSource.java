// Stand-in for Minecraft's MultiBufferSource: one consumer per render type, kept to be read back.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

public class MultiBufferSource {

    /** Each render type asked for, in order, with what was written to it. */
    public final Map<RenderType, VertexConsumer> buffers = new LinkedHashMap<>();

    public VertexConsumer getBuffer(RenderType renderType) {
        return buffers.computeIfAbsent(renderType, type -> new VertexConsumer());
    }
}

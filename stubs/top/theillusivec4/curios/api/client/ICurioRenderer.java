// Stand-in for Curios' ICurioRenderer: the renderer an item mod gives its curio.
package top.theillusivec4.curios.api.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;

/**
 * Curios' interface also has static helpers such as followHeadRotations, which this stub lacks.
 */
public interface ICurioRenderer {

    void render(ItemStack stack, SlotContext slotContext, PoseStack poseStack,
                LivingEntityRenderer<?, ?> renderLayerParent, MultiBufferSource buffers, int light,
                float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks,
                float netHeadYaw, float headPitch);
}

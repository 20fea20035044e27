// Stand-in for the Epic Fight / Curios compatibility mod's client part: its helper draws nothing.
package com.oneworldstudio.epicfightcurioscompat;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.ICurioRenderer;

import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class ClientCuriosCompat {

    public static class PatchedCuriosLayerRenderer {

        /** Returns whether the curio was drawn; this stand-in draws none. */
        public static boolean renderBodyPartHumanoidCurio(String slotId, SlotContext slotContext,
                                                          ICurioRenderer curioRenderer,
                                                          LivingEntityPatch<LivingEntity> entityPatch,
                                                          LivingEntity livingEntity, ItemStack stack,
                                                          PoseStack poseStack, MultiBufferSource buffers,
                                                          int packedLight, OpenMatrix4f[] poses) {
            return false;
        }
    }
}

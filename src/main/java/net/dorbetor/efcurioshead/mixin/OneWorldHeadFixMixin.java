package net.dorbetor.efcurioshead.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.ICurioRenderer;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.client.model.Mesh;
import yesman.epicfight.api.client.model.SkinnedMesh;
import yesman.epicfight.api.client.model.transformer.HumanoidModelBaker;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.MathUtils;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.client.renderer.EpicFightRenderTypes;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * When {@code renderBodyPartHumanoidCurio} of {@code PatchedCuriosLayerRenderer}
 * did not render a curio, renders it here instead, following the Epic Fight
 * armature.
 *
 * <ul>
 *   <li><b>head slots</b>: delegate to {@link ICurioRenderer#render} with the
 *     pose stack bound to the {@code Head} joint, with the live head and hat
 *     parts zeroed for the duration of the call.</li>
 *   <li><b>other known slots</b>: bake the renderer's humanoid model into a
 *     skinned mesh and draw it posed with the armature; if that fails, render
 *     the curio anchored at the root joint.</li>
 * </ul>
 */
@Mixin(targets = "com.oneworldstudio.epicfightcurioscompat.ClientCuriosCompat$PatchedCuriosLayerRenderer",
        remap = false)
public abstract class OneWorldHeadFixMixin {

    /** Slot not handled here; the helper's result stays. */
    private static final int FAMILY_NONE = -1;
    /** Head / hat / face / mask. */
    private static final int FAMILY_HEAD = 0;
    /** Hands / gloves / rings / bracelets. */
    private static final int FAMILY_ARMS = 1;
    /** Feet / boots. */
    private static final int FAMILY_LEGS = 2;
    /** Necklace / charm / belt / waist / talisman. */
    private static final int FAMILY_TORSO = 3;

    /** Memoized baked meshes, keyed by item id + side + wide/slim. */
    private static final ConcurrentHashMap<String, SkinnedMesh> EFCH_MESH_CACHE = new ConcurrentHashMap<>();
    /** Memoized bake textures, same key. */
    private static final ConcurrentHashMap<String, ResourceLocation> EFCH_TEX_CACHE = new ConcurrentHashMap<>();
    /** Memoized draw scale of each baked mesh (1.0 by default, 0.51 for
     *  necklace models in torso slots). */
    private static final ConcurrentHashMap<String, Float> EFCH_SCALE_CACHE = new ConcurrentHashMap<>();
    /** Memoized {@code TEXTURE_LAYER} ResourceLocation per cache key — absent = no glow. */
    private static final ConcurrentHashMap<String, ResourceLocation> EFCH_LAYER_TEX_CACHE = new ConcurrentHashMap<>();

    /** Upward shift applied before scaling a necklace mesh around the chest joint. */
    private static final float EFCH_NECKLACE_RAISE = 0.1875f;

    /**
     * Injected at RETURN so the helper's result can be read. It must be cancellable, or
     * setReturnValue could not replace that result.
     */
    @Inject(method = "renderBodyPartHumanoidCurio", at = @At("RETURN"), cancellable = true, remap = false)
    private static void efcurioshead$fixCurioSlot(String slotId,
                                                  SlotContext slotContext,
                                                  ICurioRenderer curioRenderer,
                                                  LivingEntityPatch<LivingEntity> entityPatch,
                                                  LivingEntity livingEntity,
                                                  ItemStack stack,
                                                  PoseStack poseStack,
                                                  MultiBufferSource buffers,
                                                  int packedLight,
                                                  OpenMatrix4f[] poses,
                                                  CallbackInfoReturnable<Boolean> cir) {
        // A true result means the helper already drew the curio, so it is left alone. Only a false
        // result is handled here.
        if (cir.getReturnValueZ()) return;

        int family = efcurioshead$classifySlot(slotId);
        // Unknown slots keep the helper's false result untouched.
        if (family == FAMILY_NONE) return;

        // Head slots delegate to the curio's own renderer, bound to the head joint.
        if (family == FAMILY_HEAD) {
            if (efcurioshead$renderHead(slotContext, curioRenderer, entityPatch, livingEntity, stack, poseStack, buffers, packedLight, poses)) {
                cir.setReturnValue(true);
            }
            return;
        }

        // Non-head slot — draw a baked mesh posed with the armature.
        if (efcurioshead$renderAnimatedCurio(family, slotContext, curioRenderer, entityPatch, livingEntity, stack, poseStack, buffers, packedLight, poses)) {
            cir.setReturnValue(true);
            return;
        }
        // Baking or drawing failed — render the curio anchored at the root joint instead.
        if (efcurioshead$renderStaticFallback(slotContext, curioRenderer, livingEntity, stack, poseStack, buffers, packedLight, poses, entityPatch)) {
            cir.setReturnValue(true);
        }
    }

    // ---- Head: delegate with the pose stack bound to the head joint ----

    private static boolean efcurioshead$renderHead(SlotContext slotContext,
                                                   ICurioRenderer curioRenderer,
                                                   LivingEntityPatch<LivingEntity> entityPatch,
                                                   LivingEntity livingEntity,
                                                   ItemStack stack,
                                                   PoseStack poseStack,
                                                   MultiBufferSource buffers,
                                                   int packedLight,
                                                   OpenMatrix4f[] poses) {
        try {
            // Resolve the joint before pushing so a miss needs no pop.
            Armature armature = entityPatch.getArmature();
            if (armature == null) return false;
            Joint head = efcurioshead$resolveJoint(armature, "Head", "Neck", "Root");
            if (head == null || head.getId() < 0 || head.getId() >= poses.length) return false;

            float partialTicks = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false);

            poseStack.pushPose();
            MathUtils.mulStack(poseStack, poses[head.getId()]);
            // Applies the same (-1, -1, 1) flip that vanilla LivingEntityRenderer applies before
            // models draw, so the curio's model-space coordinates land upright on the joint.
            poseStack.scale(-1f, -1f, 1f);

            // Zero the live head and hat parts during the delegate call so the
            // joint transform alone places the curio; restored in finally.
            float hrX = 0f, hrY = 0f, hrZ = 0f, hpX = 0f, hpY = 0f, hpZ = 0f;
            float trX = 0f, trY = 0f, trZ = 0f, tpX = 0f, tpY = 0f, tpZ = 0f;

            HumanoidModel<?> liveHumanoidModel = efcurioshead$getLiveHumanoidModel(livingEntity);
            ModelPart liveHead = liveHumanoidModel == null ? null : liveHumanoidModel.head;
            ModelPart liveHat = liveHumanoidModel == null ? null : liveHumanoidModel.hat;
            if (liveHead != null) {
                hrX = liveHead.xRot; hrY = liveHead.yRot; hrZ = liveHead.zRot;
                hpX = liveHead.x; hpY = liveHead.y; hpZ = liveHead.z;
                liveHead.xRot = 0f; liveHead.yRot = 0f; liveHead.zRot = 0f;
                liveHead.x = 0f; liveHead.y = 0f; liveHead.z = 0f;
            }
            if (liveHat != null) {
                trX = liveHat.xRot; trY = liveHat.yRot; trZ = liveHat.zRot;
                tpX = liveHat.x; tpY = liveHat.y; tpZ = liveHat.z;
                liveHat.xRot = 0f; liveHat.yRot = 0f; liveHat.zRot = 0f;
                liveHat.x = 0f; liveHat.y = 0f; liveHat.z = 0f;
            }
            LivingEntityRenderer<?, ?> parentRenderer = efcurioshead$getParentRenderer(livingEntity);
            try {
                // Head yaw and pitch are passed as 0 because the head joint pose already carries
                // the head's rotation.
                curioRenderer.render(stack, slotContext, poseStack, parentRenderer,
                        buffers, packedLight,
                        livingEntity.walkAnimation.position(partialTicks),
                        livingEntity.walkAnimation.speed(partialTicks),
                        partialTicks, livingEntity.tickCount + partialTicks,
                        0f, 0f);
            } finally {
                if (liveHead != null) {
                    liveHead.xRot = hrX; liveHead.yRot = hrY; liveHead.zRot = hrZ;
                    liveHead.x = hpX; liveHead.y = hpY; liveHead.z = hpZ;
                }
                if (liveHat != null) {
                    liveHat.xRot = trX; liveHat.yRot = trY; liveHat.zRot = trZ;
                    liveHat.x = tpX; liveHat.y = tpY; liveHat.z = tpZ;
                }
            }
            // The pop runs only after the finally block has restored the live parts, so the stack
            // depth matches the single push.
            poseStack.popPose();
            return true;
        } catch (Throwable t) {
            // The entry pushed above is popped again. A failing pop is swallowed so the method
            // still reports false.
            try { poseStack.popPose(); } catch (Throwable ignored) {}
            return false;
        }
    }

    // ---- Non-head slot: bake the renderer's model into a skinned mesh and
    //            draw it posed with the armature ----

    private static boolean efcurioshead$renderAnimatedCurio(int family,
                                                            SlotContext slotContext,
                                                            ICurioRenderer curioRenderer,
                                                            LivingEntityPatch<LivingEntity> entityPatch,
                                                            LivingEntity livingEntity,
                                                            ItemStack stack,
                                                            PoseStack poseStack,
                                                            MultiBufferSource buffers,
                                                            int packedLight,
                                                            OpenMatrix4f[] poses) {
        boolean pushed = false;
        try {
            Armature armature = entityPatch.getArmature();
            if (armature == null) return false;

            Object artifactRenderer = efcurioshead$unwrapArtifactRenderer(curioRenderer);
            if (artifactRenderer == null) return false;

            boolean slim = efcurioshead$isSlim(livingEntity);
            int slotIndex = slotContext.index();
            // Renderers with getModel(boolean) are treated as per-hand gloves.
            boolean isGlove = efcurioshead$findMethod(artifactRenderer.getClass(), "getModel", boolean.class) != null;

            // Side tag selects which parts get baked: legs, body per slot index,
            // a single arm for gloves, or both arms otherwise.
            String sideTag;
            // The side tag is part of the cache key. For example, item "a:b" in torso slot 2 on a
            // wide player gives the key "a:b|B2|w".
            if (family == FAMILY_LEGS) sideTag = "LL";
            else if (family == FAMILY_TORSO) sideTag = "B" + slotIndex;
            else if (isGlove) {
                // Even slot indices are the main hand, odd ones the off hand.
                boolean mainHand = slotIndex % 2 == 0;
                // For a left-handed player the main hand is the left arm, so an even slot gets tag
                // "L".
                HumanoidArm side = mainHand ? livingEntity.getMainArm() : livingEntity.getMainArm().getOpposite();
                sideTag = (side == HumanoidArm.RIGHT) ? "R" : "L";
            } else {
                sideTag = "AA";
            }
            ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
            if (itemId == null) return false;
            // Wide and slim players get separate entries because their arm models differ.
            String cacheKey = itemId + "|" + sideTag + "|" + (slim ? "s" : "w");

            SkinnedMesh mesh = EFCH_MESH_CACHE.get(cacheKey);
            ResourceLocation texture = EFCH_TEX_CACHE.get(cacheKey);
            // Only the mesh's presence decides whether to bake. Once it is cached, the texture,
            // scale and layer texture are read from their caches and never extracted again.
            if (mesh == null) {
                HumanoidModel<?> model = efcurioshead$extractModel(artifactRenderer, slim, livingEntity);
                if (model == null) return false;
                texture = efcurioshead$extractTexture(artifactRenderer, slim);
                if (texture == null) return false;
                mesh = efcurioshead$bakeMesh(model, family, sideTag, slotIndex);
                if (mesh == null) return false;
                // Necklace models in torso slots are drawn at about half size.
                float bakeScale = 1.0f;
                if (family == FAMILY_TORSO) {
                    String modelClassName = model.getClass().getSimpleName().toLowerCase(Locale.ROOT);
                    if (modelClassName.contains("necklace")) bakeScale = 0.51f;
                }
                // The caches are written only after model, texture and mesh all succeeded. A
                // failed bake caches nothing and is retried on the next call.
                EFCH_MESH_CACHE.put(cacheKey, mesh);
                EFCH_TEX_CACHE.put(cacheKey, texture);
                EFCH_SCALE_CACHE.put(cacheKey, bakeScale);
                // Emissive overlay texture, resolved once at bake time.
                ResourceLocation layerTex = efcurioshead$extractLayerTexture(artifactRenderer);
                // ConcurrentHashMap rejects null values, so the absence of a layer texture is
                // stored as a missing key.
                if (layerTex != null) EFCH_LAYER_TEX_CACHE.put(cacheKey, layerTex);
            }
            // An entry that is missing falls back to full size.
            float drawScale = EFCH_SCALE_CACHE.getOrDefault(cacheKey, 1.0f);

            poseStack.pushPose();
            pushed = true;
            // Raise, then scale around the chest joint's position.
            if (drawScale != 1.0f) {
                Joint torsoJoint = efcurioshead$resolveJoint(armature, "Chest", "Torso", "Root");
                // If no chest joint resolves, the mesh is drawn at full size without the raise.
                if (torsoJoint != null && torsoJoint.getId() >= 0 && torsoJoint.getId() < poses.length) {
                    OpenMatrix4f c = poses[torsoJoint.getId()];
                    // The raise is applied before the scale, so it stays 0.1875 and is not shrunk.
                    poseStack.translate(0f, EFCH_NECKLACE_RAISE, 0f);
                    // This step and the two after it scale around the chest pose's translation
                    // components. At 0.51, a point 1.0 below the joint ends up 0.51 below it.
                    poseStack.translate(c.m30, c.m31, c.m32);
                    poseStack.scale(drawScale, drawScale, drawScale);
                    poseStack.translate(-c.m30, -c.m31, -c.m32);
                }
            }
            mesh.initialize();
            mesh.drawPosed(
                    poseStack,
                    buffers.getBuffer(EpicFightRenderTypes.getTriangulated(
                            RenderType.entityCutoutNoCull(texture))),
                    Mesh.DrawingFunction.NEW_ENTITY,
                    packedLight,
                    1f, 1f, 1f, 1f,
                    OverlayTexture.NO_OVERLAY,
                    armature,
                    poses
            );
            // Emissive overlay at full brightness.
            ResourceLocation layerTexture = EFCH_LAYER_TEX_CACHE.get(cacheKey);
            if (layerTexture != null) {
                // The overlay reuses the same mesh and pose. FULL_BRIGHT packs block and sky light at
                // their maximum (240 each), so world lighting does not dim the glow.
                mesh.drawPosed(
                        poseStack,
                        buffers.getBuffer(EpicFightRenderTypes.getTriangulated(
                                RenderType.eyes(layerTexture))),
                        Mesh.DrawingFunction.NEW_ENTITY,
                        LightTexture.FULL_BRIGHT,
                        1f, 1f, 1f, 1f,
                        OverlayTexture.NO_OVERLAY,
                        armature,
                        poses
                );
            }
            // One pop matches the single push above, whether or not the scale block ran.
            poseStack.popPose();
            return true;
        } catch (Throwable t) {
            // This catches failures from extraction, baking and drawing alike. A false return lets
            // the caller try the static fallback. Only an entry pushed above is popped, so a failed
            // bake leaves the caller's pose stack as it was.
            if (pushed) {
                try { poseStack.popPose(); } catch (Throwable ignored) {}
            }
            return false;
        }
    }

    // ---- Bake: run the baker's VANILLA_TRANSFORMER on the model with only the
    //            parts of the slot family visible; visibility and poses are
    //            restored afterwards. ----

    /**
     * Bakes a skinned mesh of the curio model for the non-head path.
     *
     * <p>Legs bake both legs; torso bakes the body (with the charm placed by
     * {@code setCharmPosition} when the model has it); arms bake one or both
     * arms with fixed arm offsets, depending on {@code sideTag}.</p>
     */
    private static SkinnedMesh efcurioshead$bakeMesh(HumanoidModel<?> model, int family, String sideTag, int slotIndex) {
        var head = model.head;
        var hat = model.hat;
        var body = model.body;
        var la = model.leftArm;
        var ra = model.rightArm;
        var ll = model.leftLeg;
        var rl = model.rightLeg;
        // The model belongs to the curio's renderer and is reused when that renderer draws. Every
        // visibility flag and arm initial pose is saved here so the finally block can put them
        // back.
        boolean vHead = head.visible, vHat = hat.visible, vBody = body.visible;
        boolean vLa = la.visible, vRa = ra.visible, vLl = ll.visible, vRl = rl.visible;
        PartPose oldLa = la.getInitialPose();
        PartPose oldRa = ra.getInitialPose();
        ModelPart charm = null;
        PartPose oldCharm = null;
        try {
            // Everything is hidden first, then only the family's parts are shown, so the bake
            // contains just those parts.
            head.visible = false; hat.visible = false; body.visible = false;
            la.visible = false; ra.visible = false;
            ll.visible = false; rl.visible = false;
            if (family == FAMILY_LEGS) {
                ll.visible = true; rl.visible = true;
            } else if (family == FAMILY_TORSO) {
                body.visible = true;
                Method scp =
                        efcurioshead$findMethod(model.getClass(), "setCharmPosition", int.class);
                if (scp != null) {
                    try {
                        // This moves the charm for this slot index. Any failure is ignored and the
                        // bake continues with the charm where it was.
                        scp.invoke(model, slotIndex);
                        // Freeze the charm's position set above into its initial
                        // pose so the bake picks it up; restored in finally.
                        charm = efcurioshead$childOrNull(body, "charm");
                        if (charm != null) {
                            oldCharm = charm.getInitialPose();
                            charm.setInitialPose(PartPose.offsetAndRotation(
                                    charm.x, charm.y, charm.z,
                                    charm.xRot, charm.yRot, charm.zRot));
                        }
                    } catch (Throwable ignored) { }
                }
            } else {
                // These are the vanilla humanoid arm pivots, so the arm geometry bakes from a
                // known position whatever initial pose the model had.
                la.setInitialPose(PartPose.offset(5f, 2f, 0f));
                ra.setInitialPose(PartPose.offset(-5f, 2f, 0f));
                if ("R".equals(sideTag)) {
                    ra.visible = true;
                } else if ("L".equals(sideTag)) {
                    la.visible = true;
                } else {
                    // "AA" — both arms.
                    la.visible = true; ra.visible = true;
                }
            }
            // The bake runs inside the try block, so state is restored even if the transformer
            // throws. The exception still reaches the caller's catch.
            return HumanoidModelBaker.VANILLA_TRANSFORMER.transformArmorModel(model);
        } finally {
            head.visible = vHead; hat.visible = vHat; body.visible = vBody;
            la.visible = vLa; ra.visible = vRa;
            ll.visible = vLl; rl.visible = vRl;
            la.setInitialPose(oldLa);
            ra.setInitialPose(oldRa);
            // The charm pose is restored only if it was replaced above.
            if (charm != null && oldCharm != null) charm.setInitialPose(oldCharm);
        }
    }

    // ---- Fallback: delegate at the root joint + y=0.75 ----

    private static boolean efcurioshead$renderStaticFallback(SlotContext slotContext,
                                                             ICurioRenderer curioRenderer,
                                                             LivingEntity livingEntity,
                                                             ItemStack stack,
                                                             PoseStack poseStack,
                                                             MultiBufferSource buffers,
                                                             int packedLight,
                                                             OpenMatrix4f[] poses,
                                                             LivingEntityPatch<LivingEntity> entityPatch) {
        try {
            Armature armature = entityPatch.getArmature();
            if (armature == null) return false;
            // The order here is Root first, then Torso, unlike the head path, which starts from
            // Head.
            Joint body = efcurioshead$resolveJoint(armature, "Root", "Torso");
            if (body == null || body.getId() < 0 || body.getId() >= poses.length) return false;

            float partialTicks = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false);

            poseStack.pushPose();
            MathUtils.mulStack(poseStack, poses[body.getId()]);
            // This lift is applied in the root joint's frame before the flip, so it is positive y
            // in armature space.
            poseStack.translate(0f, 0.75f, 0f);
            poseStack.scale(-1f, -1f, 1f);

            LivingEntityRenderer<?, ?> parentRenderer = efcurioshead$getParentRenderer(livingEntity);
            // Unlike the head path, the live model parts are not zeroed here.
            curioRenderer.render(stack, slotContext, poseStack, parentRenderer,
                    buffers, packedLight,
                    livingEntity.walkAnimation.position(partialTicks),
                    livingEntity.walkAnimation.speed(partialTicks),
                    partialTicks, livingEntity.tickCount + partialTicks,
                    0f, 0f);
            poseStack.popPose();
            return true;
        } catch (Throwable t) {
            // This pops the entry pushed above. The method then returns false, and the helper's
            // false result stays.
            try { poseStack.popPose(); } catch (Throwable ignored) {}
            return false;
        }
    }

    // ---- Misc helpers ----

    /** Returns the inner renderer from {@code renderer()} when present, else the renderer itself. */
    private static Object efcurioshead$unwrapArtifactRenderer(ICurioRenderer curioRenderer) {
        if (curioRenderer == null) return null;
        try {
            Method m = efcurioshead$findMethod(curioRenderer.getClass(), "renderer");
            // A renderer without a renderer() method is used as-is.
            if (m == null) return curioRenderer;
            Object inner = m.invoke(curioRenderer);
            // A null inner renderer also falls back to the outer one.
            return inner != null ? inner : curioRenderer;
        } catch (Throwable t) {
            return curioRenderer;
        }
    }

    /** Tries the {@code getModel} overloads, then any HumanoidModel field. */
    private static HumanoidModel<?> efcurioshead$extractModel(Object artifactRenderer, boolean slim, LivingEntity entity) {
        Class<?> cls = artifactRenderer.getClass();
        try {
            // The overloads are tried from most to least specific. A result that is not a
            // HumanoidModel falls through to the next attempt.
            Method m = efcurioshead$findMethod(cls, "getModel", boolean.class);
            if (m != null) {
                Object v = m.invoke(artifactRenderer, slim);
                if (v instanceof HumanoidModel<?> hm) return hm;
            }
            m = efcurioshead$findMethod(cls, "getModel", LivingEntity.class);
            if (m != null) {
                Object v = m.invoke(artifactRenderer, entity);
                if (v instanceof HumanoidModel<?> hm) return hm;
            }
            m = efcurioshead$findMethod(cls, "getModel");
            if (m != null) {
                Object v = m.invoke(artifactRenderer);
                if (v instanceof HumanoidModel<?> hm) return hm;
            }
            // Last-resort field scan
            for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (HumanoidModel.class.isAssignableFrom(f.getType())) {
                        f.setAccessible(true);
                        Object v = f.get(artifactRenderer);
                        if (v instanceof HumanoidModel<?> hm) return hm;
                    }
                }
            }
            return null;
        } catch (Throwable t) {
            return null;
        }
    }

    private static ResourceLocation efcurioshead$extractTexture(Object artifactRenderer, boolean slim) {
        Class<?> cls = artifactRenderer.getClass();
        try {
            // getTexture(boolean) — slim-aware variant.
            Method m = efcurioshead$findMethod(cls, "getTexture", boolean.class);
            if (m != null) {
                Object v = m.invoke(artifactRenderer, slim);
                if (v instanceof ResourceLocation rl) return rl;
            }
            m = efcurioshead$findMethod(cls, "getTexture");
            if (m != null) {
                Object v = m.invoke(artifactRenderer);
                if (v instanceof ResourceLocation rl) return rl;
            }
            m = efcurioshead$findMethod(cls, "getCuriosTexture");
            // With none of the three getters present there is no texture, and the animated path
            // gives up.
            if (m == null) return null;
            Object v = m.invoke(artifactRenderer);
            return v instanceof ResourceLocation rl ? rl : null;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Reads a {@code TEXTURE_LAYER} ResourceLocation field from the renderer or
     * its superclasses. Returns {@code null} when none is found.
     */
    private static ResourceLocation efcurioshead$extractLayerTexture(Object renderer) {
        try {
            for (Class<?> c = renderer.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if ("TEXTURE_LAYER".equals(f.getName())) {
                        // A field with the same name but a different type is skipped, and the
                        // search goes on.
                        if (!ResourceLocation.class.isAssignableFrom(f.getType())) continue;
                        f.setAccessible(true);
                        // For a static field the object argument is ignored, so static and
                        // instance fields both work.
                        Object v = f.get(renderer);
                        if (v instanceof ResourceLocation rl) return rl;
                    }
                }
            }
            return null;
        } catch (Throwable t) {
            return null;
        }
    }

    /** Finds a declared method on the class or a superclass and makes it accessible. */
    private static Method efcurioshead$findMethod(Class<?> cls, String name, Class<?>... params) {
        Class<?> c = cls;
        while (c != null && c != Object.class) {
            try {
                // Only the exact parameter types match. Private methods are found too, since
                // getDeclaredMethod is used.
                Method m = c.getDeclaredMethod(name, params);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException ignored) {
                c = c.getSuperclass();
            } catch (Throwable t) {
                // Any other failure, such as setAccessible being refused, ends the search with
                // null rather than trying superclasses.
                return null;
            }
        }
        return null;
    }

    /** {@code getChild} throws for a missing child; return null instead. */
    private static ModelPart efcurioshead$childOrNull(
            ModelPart parent, String name) {
        try {
            return parent.getChild(name);
        } catch (Throwable t) {
            return null;
        }
    }

    private static boolean efcurioshead$isSlim(LivingEntity livingEntity) {
        // Non-players always count as wide.
        return livingEntity instanceof AbstractClientPlayer p
                && p.getSkin().model() == PlayerSkin.Model.SLIM;
    }

    /** Returns the first joint found among the given names. */
    private static Joint efcurioshead$resolveJoint(Armature armature, String... names) {
        for (String name : names) {
            Joint j = armature.searchJointByName(name);
            // The first name that resolves wins. Later names are only fallbacks.
            if (j != null) return j;
        }
        return null;
    }

    private static HumanoidModel<?> efcurioshead$getLiveHumanoidModel(LivingEntity livingEntity) {
        try {
            var dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
            EntityRenderer<? super LivingEntity> renderer = dispatcher.getRenderer(livingEntity);
            // Returns null when the renderer is not a living-entity renderer or its model is not
            // humanoid. The head path then skips zeroing.
            if (!(renderer instanceof LivingEntityRenderer<?, ?> livingRenderer)) return null;
            if (!(livingRenderer.getModel() instanceof HumanoidModel<?> humanoidModel)) return null;
            return humanoidModel;
        } catch (Throwable t) {
            return null;
        }
    }

    /** Player renderer matching the entity's skin model; the wide one for non-players. */
    private static LivingEntityRenderer<?, ?> efcurioshead$getParentRenderer(LivingEntity livingEntity) {
        if (livingEntity instanceof AbstractClientPlayer p) {
            return (LivingEntityRenderer<?, ?>) Minecraft.getInstance().getEntityRenderDispatcher()
                    .getSkinMap().get(p.getSkin().model());
        }
        // Non-players get the wide player renderer as the delegate's parent.
        return (LivingEntityRenderer<?, ?>) Minecraft.getInstance().getEntityRenderDispatcher()
                .getSkinMap().get(PlayerSkin.Model.WIDE);
    }

    /**
     * Maps a slot id, with any namespace prefix stripped, to a slot family.
     *
     * @return one of FAMILY_HEAD / FAMILY_ARMS / FAMILY_LEGS / FAMILY_TORSO /
     * FAMILY_NONE (FAMILY_NONE = leave the helper's result as-is)
     */
    private static int efcurioshead$classifySlot(String slotId) {
        if (slotId == null) return FAMILY_NONE;
        // Compound keys like "curios:head" — strip the namespace.
        String norm = slotId;
        int colon = norm.indexOf(':');
        // A trailing colon, as in "curios:", keeps the whole string, which then maps to
        // FAMILY_NONE. Only the first colon is stripped, so "a:b:c" becomes "b:c".
        if (colon >= 0 && colon + 1 < norm.length()) {
            norm = norm.substring(colon + 1);
        }
        // Matching is exact and case-sensitive, so "Head" maps to FAMILY_NONE.
        return switch (norm) {
            case "head", "hat", "face", "mask" -> FAMILY_HEAD;
            case "hands", "hand", "glove", "gloves", "ring", "bracelet" -> FAMILY_ARMS;
            case "feet", "foot", "boots", "boot" -> FAMILY_LEGS;
            case "necklace", "charm", "belt", "waist", "talisman" -> FAMILY_TORSO;
            default -> FAMILY_NONE;
        };
    }
}

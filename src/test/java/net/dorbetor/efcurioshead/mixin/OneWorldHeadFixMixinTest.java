/*
 * Exercises the head-fix mixin by loading it with StandInLoader from the mod's metadata, then
 * calling the hooked renderBodyPartHumanoidCurio with argument arrays shaped like the game's. Each
 * test picks a curio renderer from the nested classes and checks three things: the returned value,
 * the parts written to the shared MultiBufferSource, and the pose stack. Recording only logs
 * render() calls, Modelled and Gloves add a model and a texture, and Glowing adds a texture layer.
 * The loader is built once for all tests. poseStack, buffers, player and patch are instance
 * fields, so JUnit's per-method instances give each test fresh ones even where a test reassigns
 * them. draw clears the buffers first, so parts() reads only the latest call.
 */
package net.dorbetor.efcurioshead.mixin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.oneworldstudio.epicfightcurioscompat.ClientCuriosCompat;

import net.dorbetor.efcurioshead.EfCuriosHead;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.StandInLoader;

import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.ICurioRenderer;

import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.client.renderer.EpicFightRenderTypes;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** Each job of the mixin, reached as the game reaches it: through the loader, from the mod's metadata. */
class OneWorldHeadFixMixinTest {

    /**
     * The hooked helper's method name, used both to check the hook's target and to call it.
     */
    private static final String HOOKED = "renderBodyPartHumanoidCurio";
    /**
     * Returned by Modelled and Gloves; the texture test expects the base draw to use
     * entityCutoutNoCull over it.
     */
    private static final ResourceLocation TEXTURE = new ResourceLocation("test", "curio.png");
    /**
     * Packed light passed in every call; base vertices are expected to keep it, while the glow
     * pass must use 0xF000F0 instead.
     */
    private static final int LIGHT = 0xA000A0;
    /** Poses of the joints Root, Torso, Chest, Neck and Head. */
    private static final OpenMatrix4f[] POSES = {
            OpenMatrix4f.createTranslation(0.1f, 0f, 0f), OpenMatrix4f.createTranslation(0f, 0.7f, 0f),
            OpenMatrix4f.createTranslation(0f, 1.1f, 0f), OpenMatrix4f.createTranslation(0f, 1.3f, 0f),
            OpenMatrix4f.createTranslation(0.2f, 1.5f, 0.1f)};
    /**
     * Shared by every test; loading it again per test is not needed because the hooks it finds do
     * not change.
     */
    private static StandInLoader loader;

    private final PoseStack poseStack = new PoseStack();
    private final MultiBufferSource buffers = new MultiBufferSource();
    /**
     * Wide skin, so the wide live model and wide arm pivots apply until a test swaps in a slim
     * player.
     */
    private AbstractClientPlayer player = new AbstractClientPlayer(new PlayerSkin(PlayerSkin.Model.WIDE));
    /**
     * Five joints in the same order as POSES, so joint i is posed by POSES[i].
     */
    private LivingEntityPatch<LivingEntity> patch =
            new LivingEntityPatch<>(new Armature("Root", "Torso", "Chest", "Neck", "Head"));

    @BeforeAll
    static void load() throws Exception {
        // Reads the mod's metadata, constructs the mod and collects its hooks once, before any
        // test runs.
        loader = StandInLoader.load();
    }

    @Test
    void loadsFromItsMetadataAndBindsTheHandlerToTheHelper() {
        // Expects exactly one hook: on the helper method, handled by a method of
        // OneWorldHeadFixMixin, and able to replace the return value.
        assertInstanceOf(EfCuriosHead.class, loader.mod);
        assertEquals(loader.modId, EfCuriosHead.MOD_ID);
        assertEquals(1, loader.hooks.size());
        StandInLoader.Hook hook = loader.hooks.get(0);
        assertEquals(ClientCuriosCompat.PatchedCuriosLayerRenderer.class, hook.target().getDeclaringClass());
        assertEquals(HOOKED, hook.target().getName());
        assertEquals(OneWorldHeadFixMixin.class, hook.handler().getDeclaringClass());
        assertTrue(hook.cancellable());
    }

    @Test
    void leavesDrawnCuriosAndUnknownSlotsAlone() throws Exception {
        Modelled renderer = new Modelled(humanoid());
        Item item = item("left-alone");
        // Simulates the helper already returning true; the mixin must pass that result through
        // untouched.
        assertEquals(true, loader.atReturn(HOOKED, true, args("curios:head", 0, renderer, item)));
        // "Head" differs only in case, and "curios:" has an empty name after the prefix; each must
        // leave the helper's false and draw nothing.
        for (String slot : List.of("back", "Head", "curios:")) {
            assertEquals(false, draw(slot, 0, renderer, item), slot);
            assertTrue(buffers.buffers.isEmpty(), slot);
        }
        // render() was never reached, so nothing fell back to self-rendering either.
        assertTrue(renderer.at.isEmpty());
    }

    @Test
    void headSlotsRenderAtTheHeadJointWithTheLiveHeadZeroed() throws Exception {
        HumanoidModel<?> live = liveModel(PlayerSkin.Model.WIDE);
        // Gives the live head and hat a non-zero pose, so the test can see it zeroed during the
        // draw and restored after.
        live.head.xRot = 0.4f; live.head.y = -1f; live.hat.zRot = 0.2f; live.hat.x = 1f;
        float[] before = headAndHat(live);
        Recording renderer = new Recording();
        assertEquals(true, draw("curios:head", 0, renderer, item("hat")));
        // The one render() call happens at the Head joint, the last entry of POSES: (0.2, 1.5,
        // 0.1).
        assertEquals(List.of(new Vector3f(0.2f, 1.5f, 0.1f)), renderer.at);
        // While render() ran, all twelve head and hat values of the live wide model were zero.
        assertArrayEquals(new float[12], renderer.liveHeadAndHat);
        assertArrayEquals(before, headAndHat(live));

        // A patch without an armature: the call must return false, make no further render() call,
        // draw nothing and leave the same top pose.
        patch = new LivingEntityPatch<>(null);
        PoseStack.Pose top = poseStack.last();
        assertEquals(false, draw("head", 0, renderer, item("hat-without-armature")));
        assertEquals(1, renderer.at.size());
        assertTrue(buffers.buffers.isEmpty());
        assertSame(top, poseStack.last());
    }

    @Test
    void glovesBakeOneArmPerSlotIndexAtTheVanillaPivots() throws Exception {
        // With the left arm as main arm, index 0 draws the left arm, index 1 the right arm, and
        // index 2 wraps back to the left.
        player.mainArm = HumanoidArm.LEFT;
        Gloves gloves = new Gloves();
        // The right arm starts hidden, yet index 1 still draws it, and afterwards it must be
        // hidden again.
        gloves.wide.rightArm.visible = false;
        Item item = item("gloves");
        assertEquals(true, draw("gloves", 0, gloves, item));
        // The gloves model puts its arms at (6, 3, 0); the expected (5, 2, 0) is the left-arm
        // pivot of the live wide model.
        assertEquals(Map.of("left_arm", new Vector3f(5f, 2f, 0f)), parts());
        assertEquals(true, draw("gloves", 1, gloves, item));
        assertEquals(Map.of("right_arm", new Vector3f(-5f, 2f, 0f)), parts());
        assertEquals(true, draw("gloves", 2, gloves, item));
        assertEquals(Set.of("left_arm"), parts().keySet());
        // Three draws, but getModel(boolean) is expected to be asked only twice.
        assertEquals(2, gloves.slimAsked.size());

        HumanoidModel<?> m = gloves.wide;
        assertFalse(m.rightArm.visible);
        assertTrue(m.head.visible && m.hat.visible && m.body.visible && m.leftArm.visible
                && m.leftLeg.visible && m.rightLeg.visible);
        // Drawing must not change the model's own initial arm poses.
        assertEquals(PartPose.offset(6f, 3f, 0f), m.leftArm.getInitialPose());
        assertEquals(PartPose.offset(-6f, 3f, 0f), m.rightArm.getInitialPose());
    }

    @Test
    void feetBakeBothLegsAlone() throws Exception {
        assertEquals(true, draw("feet", 0, new Modelled(humanoid()), item("boots")));
        // Only the two legs are written; the other five humanoid parts are left out.
        assertEquals(Set.of("right_leg", "left_leg"), parts().keySet());
    }

    @Test
    void necklacesBakeTheSlotsCharmAndDrawSmallerAboutTheChest() throws Exception {
        NecklaceModel necklace = new NecklaceModel();
        PartPose charmPose = necklace.charm.getInitialPose();
        assertEquals(true, draw("necklace", 1, new Modelled(necklace), item("necklace")));
        Map<String, Vector3f> parts = parts();
        assertEquals(Set.of("body", "charm"), parts.keySet());
        Vector3f chest = new Vector3f(0f, 1.1f, 0f);
        // Worked example for index 1: the charm sits at (1, 4, -2). Subtract the chest (0, 1.1, 0)
        // to get (1, 2.9, -2), scale by 0.51 to get (0.51, 1.479, -1.02), add the chest back and
        // then 0.1875 up, giving (0.51, 2.7665, -1.02).
        Vector3f expected = new Vector3f(1f, 4f, -2f).sub(chest).mul(0.51f).add(chest).add(0f, 0.1875f, 0f);
        assertTrue(expected.equals(parts.get("charm"), 1e-5f), parts.get("charm").toString());
        // setCharmPosition may move the charm for the draw, but its initial pose must come through
        // unchanged.
        assertEquals(charmPose, necklace.charm.getInitialPose());

        // A model without setCharmPosition is expected to leave the body at the origin.
        assertEquals(true, draw("necklace", 1, new Modelled(humanoid()), item("pendant")));
        assertEquals(new Vector3f(), parts().get("body"));
    }

    @Test
    void aTextureLayerGetsASecondFullBrightDraw() throws Exception {
        RenderType base = EpicFightRenderTypes.getTriangulated(RenderType.entityCutoutNoCull(TEXTURE));
        // The layer is expected as an eyes render type over Glowing.TEXTURE_LAYER, triangulated
        // like the base.
        RenderType glow = EpicFightRenderTypes.getTriangulated(RenderType.eyes(Glowing.TEXTURE_LAYER));
        assertEquals(true, draw("ring", 0, new Glowing(), item("glowing-ring")));
        // Order matters: the base draw comes first, then the glow.
        assertEquals(List.of(base, glow), List.copyOf(buffers.buffers.keySet()));
        assertTrue(buffers.buffers.get(base).vertices.stream().allMatch(v -> v.light() == LIGHT));
        assertFalse(buffers.buffers.get(glow).vertices.isEmpty());
        assertTrue(buffers.buffers.get(glow).vertices.stream().allMatch(v -> v.light() == 0xF000F0));

        // A renderer class without a TEXTURE_LAYER field gets only the base draw.
        assertEquals(true, draw("ring", 0, new Modelled(humanoid()), item("dull-ring")));
        assertEquals(List.of(base), List.copyOf(buffers.buffers.keySet()));
    }

    @Test
    void aCurioThatCannotBeBakedRendersItselfAtTheRootJoint() throws Exception {
        Recording renderer = new Recording();
        assertEquals(true, draw("ring", 0, renderer, item("plain-ring")));
        // With no model to bake, the renderer draws itself at the Root pose (0.1, 0, 0) raised by
        // 0.75.
        assertEquals(List.of(new Vector3f(0.1f, 0.75f, 0f)), renderer.at);
        assertTrue(buffers.buffers.isEmpty());

        HumanoidModel<LivingEntity> unbakeable = humanoid();
        // A null initial pose on one leg is enough to make the model unbakeable.
        unbakeable.leftLeg.setInitialPose(null);
        Modelled boots = new Modelled(unbakeable);
        poseStack.pushPose();
        poseStack.translate(0f, 1f, 0f);
        PoseStack.Pose callers = poseStack.last();
        assertEquals(true, draw("feet", 0, boots, item("unbakeable-boots")));
        // The caller's extra 1 in y carries through: (0.1, 0.75 + 1, 0).
        assertEquals(List.of(new Vector3f(0.1f, 1.75f, 0f)), boots.at);
        // The same top pose object shows that every push made during the call was popped.
        assertSame(callers, poseStack.last());
    }

    @Test
    void slimAndWidePlayersAreKeptApart() throws Exception {
        Gloves gloves = new Gloves();
        Item item = item("either-gloves");
        // The same item drawn for a wide and then a slim player must ask for each model once, not
        // reuse the wide one.
        draw("ring", 0, gloves, item);
        player = new AbstractClientPlayer(new PlayerSkin(PlayerSkin.Model.SLIM));
        draw("ring", 0, gloves, item);
        assertEquals(List.of(false, true), gloves.slimAsked);

        Recording mask = new Recording();
        draw("mask", 0, mask, item("mask"));
        // The parent handed to render() is the live renderer for the player's current skin, here
        // the slim one.
        assertSame(Minecraft.getInstance().getEntityRenderDispatcher().getSkinMap().get(PlayerSkin.Model.SLIM), mask.parent);
    }

    private Object[] args(String slot, int index, ICurioRenderer renderer, Item item) {
        // The order matches the helper's parameters; each call wraps the item in a new stack.
        return new Object[] {slot, new SlotContext(index), renderer, patch, player, new ItemStack(item),
                poseStack, buffers, LIGHT, POSES};
    }

    /** Renders through the hooked helper, after clearing what was drawn before. */
    private Object draw(String slot, int index, ICurioRenderer renderer, Item item) throws Exception {
        // Clears buffers left by an earlier call in the same test, so assertions see only this
        // draw.
        buffers.buffers.clear();
        return loader.call(HOOKED, args(slot, index, renderer, item));
    }

    /** Each part written, in any render type, with where it was placed. */
    private Map<String, Vector3f> parts() {
        // If a part name is written more than once, it keeps its first-seen order but takes the
        // last position written.
        Map<String, Vector3f> parts = new LinkedHashMap<>();
        for (VertexConsumer consumer : buffers.buffers.values()) consumer.vertices.forEach(v -> parts.put(v.part(), v.position()));
        return parts;
    }

    private static Item item(String path) {
        // Each call registers a new Item under test:path, so items are told apart by identity,
        // even with a repeated path.
        return BuiltInRegistries.ITEM.register(new ResourceLocation("test", path), new Item());
    }

    private static HumanoidModel<LivingEntity> humanoid() {
        // Arms at (±6, 3), unlike the live wide model's (±5, 2), so the tests can tell which
        // pivots were used.
        return new HumanoidModel<>(HumanoidModel.createRoot(6f, 3f));
    }

    private static HumanoidModel<?> liveModel(PlayerSkin.Model skin) {
        // The same renderer singletons the mixin is expected to zero during a head draw.
        return (HumanoidModel<?>) ((LivingEntityRenderer<?, ?>) Minecraft.getInstance().getEntityRenderDispatcher()
                .getSkinMap().get(skin)).getModel();
    }

    private static float[] headAndHat(HumanoidModel<?> m) {
        // Order: the head's x, y, z, xRot, yRot, zRot, then the same six for the hat.
        return new float[] {m.head.x, m.head.y, m.head.z, m.head.xRot, m.head.yRot, m.head.zRot,
                m.hat.x, m.hat.y, m.hat.z, m.hat.xRot, m.hat.yRot, m.hat.zRot};
    }

    /** A curio renderer that only records its render() calls. */
    static class Recording implements ICurioRenderer {
        final List<Vector3f> at = new ArrayList<>();
        float[] liveHeadAndHat;
        LivingEntityRenderer<?, ?> parent;

        @Override
        public void render(ItemStack stack, SlotContext slotContext, PoseStack poseStack,
                           LivingEntityRenderer<?, ?> renderLayerParent, MultiBufferSource buffers, int light,
                           float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks,
                           float netHeadYaw, float headPitch) {
            // The translation of the top pose at the moment render() is called.
            at.add(poseStack.last().pose().getTranslation(new Vector3f()));
            // A snapshot of the live wide model's head and hat taken during the call, not after.
            liveHeadAndHat = headAndHat(liveModel(PlayerSkin.Model.WIDE));
            parent = renderLayerParent;
        }
    }

    /**
     * Adds public getModel() and getTexture(); the tests expect only renderers with these to be
     * baked into parts.
     */
    static class Modelled extends Recording {
        private final HumanoidModel<?> model;

        Modelled(HumanoidModel<?> model) {
            this.model = model;
        }

        public HumanoidModel<?> getModel() {
            return model;
        }

        public ResourceLocation getTexture() {
            return TEXTURE;
        }
    }

    /**
     * Differs from Modelled only by its static TEXTURE_LAYER field, which is what triggers the
     * glow pass.
     */
    static final class Glowing extends Modelled {
        static final ResourceLocation TEXTURE_LAYER = new ResourceLocation("test", "glow.png");

        Glowing() {
            super(humanoid());
        }
    }

    /**
     * Offers models through getModel(boolean slim) and logs each request, letting tests count the
     * lookups per skin.
     */
    static final class Gloves extends Recording {
        final List<Boolean> slimAsked = new ArrayList<>();
        final HumanoidModel<LivingEntity> wide = humanoid();
        final HumanoidModel<LivingEntity> slim = humanoid();

        public HumanoidModel<?> getModel(boolean slim) {
            slimAsked.add(slim);
            return slim ? this.slim : wide;
        }

        public ResourceLocation getTexture(boolean slim) {
            return TEXTURE;
        }
    }

    static final class NecklaceModel extends HumanoidModel<LivingEntity> {
        /**
         * A child of the body at (0, 1, 0), so it is only drawn through the body's children.
         */
        final ModelPart charm = new ModelPart(PartPose.offset(0f, 1f, 0f), new HashMap<>());

        NecklaceModel() {
            super(HumanoidModel.createRoot(5f, 2f));
            body.children.put("charm", charm);
        }

        public void setCharmPosition(int index) {
            // Index 1 gives (1, 4, -2), the charm position used in the necklace test.
            charm.x = index; charm.y = 3f + index; charm.z = -2f * index;
        }
    }
}

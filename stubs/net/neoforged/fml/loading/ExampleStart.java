// The start: loads the mod through the loader stand-in, then renders one sample curio in each slot id
// given on the command line and prints the result and what was drawn.
package net.neoforged.fml.loading;

import java.text.DecimalFormat;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Vector3f;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.ICurioRenderer;

import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public final class ExampleStart {

    private static final DecimalFormat NUMBER = new DecimalFormat("0.###");

    /** A sample curio renderer, as an item mod gives one: a humanoid model and its texture. */
    static final class SampleRenderer implements ICurioRenderer {

        private final HumanoidModel<LivingEntity> model = new HumanoidModel<>(HumanoidModel.createRoot(6f, 3f));

        public HumanoidModel<LivingEntity> getModel() {
            return model;
        }

        public ResourceLocation getTexture() {
            return new ResourceLocation("example", "textures/curio/charm.png");
        }

        @Override
        public void render(ItemStack stack, SlotContext slotContext, PoseStack poseStack,
                           LivingEntityRenderer<?, ?> renderLayerParent, MultiBufferSource buffers, int light,
                           float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks,
                           float netHeadYaw, float headPitch) {
            System.out.println("  render() at " + poseStack.last().pose().getTranslation(new Vector3f()).toString(NUMBER));
        }
    }

    public static void main(String[] args) throws Exception {
        StandInLoader loader = StandInLoader.load();
        System.out.println("Loaded " + loader.modId + " (" + loader.mod.getClass().getName() + "), "
                + loader.hooks.size() + " hook(s)");
        // A wide, right-handed player, and its armature's joint poses in joint order.
        AbstractClientPlayer player = new AbstractClientPlayer(new PlayerSkin(PlayerSkin.Model.WIDE));
        LivingEntityPatch<LivingEntity> patch = new LivingEntityPatch<>(new Armature("Root", "Torso", "Chest", "Neck", "Head"));
        OpenMatrix4f[] poses = {
                OpenMatrix4f.createTranslation(0f, 0f, 0f),
                OpenMatrix4f.createTranslation(0f, 0.75f, 0f),
                OpenMatrix4f.createTranslation(0f, 1.1f, 0f),
                OpenMatrix4f.createTranslation(0f, 1.4f, 0f),
                OpenMatrix4f.createTranslation(0f, 1.5f, 0.05f)};
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.register(new ResourceLocation("example", "charm"), new Item()));
        ICurioRenderer renderer = new SampleRenderer();
        for (String slot : args) {
            System.out.println(slot + ":");
            MultiBufferSource buffers = new MultiBufferSource();
            Object result = loader.call("renderBodyPartHumanoidCurio", slot, new SlotContext(0), renderer, patch,
                    player, stack, new PoseStack(), buffers, 0xA000A0, poses);
            buffers.buffers.forEach((type, consumer) -> {
                System.out.println("  render type " + type.name() + " of " + type.texture());
                consumer.vertices.forEach(v -> System.out.println("    " + v.part() + " at "
                        + v.position().toString(NUMBER) + ", light 0x" + Integer.toHexString(v.light())));
            });
            System.out.println("  result " + result);
        }
    }
}

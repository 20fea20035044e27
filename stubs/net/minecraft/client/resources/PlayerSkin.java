// Stand-in for Minecraft's PlayerSkin: only its arm model, slim or wide.
package net.minecraft.client.resources;

public record PlayerSkin(Model model) {

    public enum Model { SLIM, WIDE }
}

/*
 * Registers the mod with NeoForge under MOD_ID, and holds no other logic.
 */
package net.dorbetor.efcurioshead;

import net.neoforged.fml.common.Mod;

@Mod(EfCuriosHead.MOD_ID)
public class EfCuriosHead {

    public static final String MOD_ID = "efcurioshead";
}

// Stand-in for Minecraft's CommandBuildContext (not the real library): only passed through by this mod.
package net.minecraft.commands;

import net.minecraft.core.HolderLookup;

public interface CommandBuildContext extends HolderLookup.Provider {
}

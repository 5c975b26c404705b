// Stand-in for Minecraft.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Blocks {
	public static final Block AIR = register("air");
	public static final Block IRON_ORE = register("iron_ore");
	public static final Block OAK_LOG = register("oak_log");

	private static Block register(String id) {
		// Plain blocks without properties, unlike Minecraft's configured ones.
		return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("minecraft", id), new Block());
	}
}

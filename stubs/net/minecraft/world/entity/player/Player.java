// Stand-in for Minecraft: ServerPlayer holds what the mod calls.
package net.minecraft.world.entity.player;

public class Player {
}

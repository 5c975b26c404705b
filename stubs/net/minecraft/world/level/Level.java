// Stand-in for Minecraft.
package net.minecraft.world.level;

import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class Level {
	private static final BlockState AIR = Blocks.AIR.defaultBlockState();
	private final Map<BlockPos, BlockState> states = new HashMap<>();
	private final MinecraftServer server;

	public Level(MinecraftServer server) {
		this.server = server;
	}

	public MinecraftServer getServer() {
		return server;
	}

	public BlockState getBlockState(BlockPos pos) {
		return states.getOrDefault(pos, AIR);
	}

	public boolean setBlock(BlockPos pos, BlockState state, int flags) {
		return states.put(pos, state) != state;
	}

	/**
	 * Drop flag and breaker are ignored here; the game also spawns the block's drops when the flag
	 * is set.
	 */
	public boolean destroyBlock(BlockPos pos, boolean dropBlock, Player breaker) {
		return states.remove(pos) != null;
	}
}

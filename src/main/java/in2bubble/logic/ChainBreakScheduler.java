/*
 * When a player breaks a block on the server, it collects the connected blocks of the same type,
 * up to that block's configured count, and queues one removal task for each. Each server tick then
 * runs at most 16 queued tasks in order. register must run once to hook both handlers. The queue
 * is static, so tasks from several breaks and levels share it first in, first out.
 */
package in2bubble.logic;

import in2bubble.config.ModConfig;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class ChainBreakScheduler {
	/**
	 * A vein of 20 at limit 64 queues 19: 16 go on the first tick and 3 on the next.
	 */
	private static final int BLOCKS_PER_TICK = 16;
	private static final Deque<Runnable> QUEUE = new ArrayDeque<>();

	public static void register() {
		NeoForge.EVENT_BUS.addListener(ChainBreakScheduler::onBlockBreak);
		NeoForge.EVENT_BUS.addListener(ChainBreakScheduler::onServerTick);
	}

	private static void onBlockBreak(BlockEvent.BreakEvent event) {
		if (!(event.getPlayer() instanceof ServerPlayer player) || !(event.getLevel() instanceof ServerLevel level)) {
			return;
		}

		Block block = event.getState().getBlock();
		int limit = ModConfig.getCustomEntryCount(block);
		// Breadth-first over all 26 neighbours; the broken block counts, and the game breaks it.
		Set<BlockPos> found = new HashSet<>(Set.of(event.getPos()));
		Deque<BlockPos> frontier = new ArrayDeque<>(found);
		while (!frontier.isEmpty() && found.size() < limit) {
			BlockPos pos = frontier.poll();
			for (int dx = -1; dx <= 1; dx++) {
				for (int dy = -1; dy <= 1; dy++) {
					for (int dz = -1; dz <= 1; dz++) {
						BlockPos next = pos.offset(dx, dy, dz);
						// Checked per neighbour so the vein stops exactly at the limit, broken
						// block included: limit 5 queues 4, and limit 0 queues none.
						if (found.size() < limit && level.getBlockState(next).is(block) && found.add(next)) {
							frontier.add(next);
							QUEUE.add(() -> {
								// Checked again when the task runs, since the block may have
								// changed after the search.
								if (level.getBlockState(next).is(block)) {
									level.destroyBlock(next, true, player);
								}
							});
						}
					}
				}
			}
		}
	}

	private static void onServerTick(ServerTickEvent.Post event) {
		for (int i = 0; i < BLOCKS_PER_TICK && !QUEUE.isEmpty(); i++) {
			QUEUE.poll().run();
		}
	}
}

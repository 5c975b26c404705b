// Stand-in for the game: loads the mod and plays a short session on a dedicated server.
package example;

import static net.minecraft.world.level.block.Blocks.*;
import static net.neoforged.neoforge.common.NeoForge.EVENT_BUS;

import in2bubble.*;
import in2bubble.config.ModConfig;
import in2bubble.network.SyncCustomBlocksPayload;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.*;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public class ExampleHost {
	public static void main(String[] args) {
		System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
		var modBus = BusBuilder.builder().build();
		new VeinMinerMod(modBus);
		new VeinMinerModClient(modBus);
		modBus.post(new RegisterPayloadHandlersEvent());

		var server = new MinecraftServer(true);
		var level = new ServerLevel(server);
		var guest = join(server, "Guest", 0);
		join(server, "Operator", 2);
		for (int y = 0; y < 6; y++) {
			level.setBlock(new BlockPos(0, y, 0), IRON_ORE.defaultBlockState(), 3);
			level.setBlock(new BlockPos(1, y, 0), OAK_LOG.defaultBlockState(), 3);
		}
		breakBlock(level, new BlockPos(0, 0, 0), guest);
		tick(server, 1);
		System.out.println("Iron vein's top left: " + level.getBlockState(new BlockPos(0, 5, 0)).is(IRON_ORE)
			+ ", oak log beside it left: " + level.getBlockState(new BlockPos(1, 0, 0)).is(OAK_LOG));

		ModConfig.deserializeAllSettings("{'customBlocks': {'minecraft:oak_log': 5000}}", false);
		VeinMinerClient.syncSettingsToServer();
		PacketDistributor.clientPlayer = guest;
		PacketDistributor.sendToServer(new SyncCustomBlocksPayload("{'customBlocks': {}}"));
		System.out.println("Server settings: " + ModConfig.serializeAllSettings() + ", guest's client may configure: " + VeinMinerClient.canConfigureServerSettings());
	}

	public static ServerPlayer join(MinecraftServer server, String name, int permissionLevel) {
		var player = new ServerPlayer(new ServerLevel(server), name, permissionLevel);
		server.getPlayerList().getPlayers().add(player);
		PacketDistributor.clientPlayer = player;
		// Also makes the new player the client player, so the next sendToServer comes from it,
		// which no real login does.
		EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
		return player;
	}

	public static void breakBlock(ServerLevel level, BlockPos pos, ServerPlayer player) {
		// Always removes the block after posting the event; the game skips the removal when a
		// listener cancels the break.
		EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, level.getBlockState(pos), player));
		level.destroyBlock(pos, true, player);
	}

	public static void tick(MinecraftServer server, int ticks) {
		for (int i = 0; i < ticks; i++) {
			EVENT_BUS.post(new ServerTickEvent.Post(server));
		}
	}
}

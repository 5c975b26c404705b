/*
 * Tests that start the mod once through ExampleHost.main, then drive breaks, ticks, joins and
 * payloads and check the shared settings, the client's flags and the config file. The settings
 * map, the break queue and the event bus are static, so each test first resets the map to iron_ore
 * 64 and deletes the file.
 */
package in2bubble;

import static example.ExampleHost.*;
import static in2bubble.VeinMinerClient.*;
import static in2bubble.config.ModConfig.*;
import static net.minecraft.world.level.block.Blocks.*;
import static net.neoforged.neoforge.network.PacketDistributor.*;
import static org.junit.jupiter.api.Assertions.*;

import in2bubble.network.*;
import java.io.*;
import java.nio.file.*;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.*;
import net.minecraft.world.level.block.Block;
import org.junit.jupiter.api.*;

class VeinMinerModTest {
	private static final Path FILE = Path.of("config", "veinminer.json");
	private final MinecraftServer server = new MinecraftServer(true);
	private final ServerLevel level = new ServerLevel(server);

	@BeforeAll
	static void startTheGame() {
		// Also plays the demo session, which changes settings that the per-test reset undoes.
		main(new String[0]);
	}

	@BeforeEach
	void reset() throws IOException {
		deserializeAllSettings("{'customBlocks': {'minecraft:iron_ore': 64}}", true);
		Files.deleteIfExists(FILE);
	}

	/**
	 * Lays 20 blocks on the diagonal (i, i, i), each a 26-neighbour of the next, then breaks the
	 * first, runs the ticks and returns how many remain.
	 */
	private int breakVein(Block block, int ticks) {
		for (int i = 0; i < 20; i++) {
			level.setBlock(new BlockPos(i, i, i), block.defaultBlockState(), 3);
		}
		breakBlock(level, new BlockPos(0, 0, 0), join(server, "Guest", 0));
		tick(server, ticks);
		int left = 0;
		for (int i = 0; i < 20; i++) {
			left += level.getBlockState(new BlockPos(i, i, i)).is(block) ? 1 : 0;
		}
		return left;
	}

	@Test
	void breakingOneBlockBreaksItsVeinUpToItsCountSixteenATick() {
		// Limit 64 queues the other 19, and one tick of 16 leaves 3.
		assertEquals(3, breakVein(IRON_ORE, 1));
		// The 3 tasks left over from the last call run first and hit refilled ore, so all 22 go
		// within 3 ticks.
		assertEquals(0, breakVein(IRON_ORE, 3));
		deserializeAllSettings("{'customBlocks': {'minecraft:iron_ore': 5}}", true);
		// Limit 5 includes the broken block: it and 4 queued blocks go, and 15 remain.
		assertEquals(15, breakVein(IRON_ORE, 1));
		// Oak log has no entry after the replace, so only the broken block goes.
		assertEquals(19, breakVein(OAK_LOG, 1));
	}

	@Test
	void onlyOperatorsSyncOnADedicatedServerAndEveryPlayerGetsTheResult() throws IOException {
		// This Guest is not the client player, so payloads sent to it are only printed, which the
		// check on the captured output relies on.
		join(server, "Guest", 0);
		var player = join(server, "Guest", 0);
		sendToServer(new SyncCustomBlocksPayload("{'customBlocks': {}}"));
		assertFalse(canConfigureServerSettings() || Files.exists(FILE));
		player.permissionLevel = 2;
		syncSettingsToServer();
		assertTrue(clientIsServerOperator && !Files.exists(FILE));
		deserializeAllSettings("{'customBlocks': {'minecraft:oak_log': 10000}}", false);
		var printed = new ByteArrayOutputStream();
		var out = System.out;
		System.setOut(new PrintStream(printed));
		syncSettingsToServer();
		System.setOut(out);
		assertTrue(printed.toString().contains("to Guest"));
		assertEquals(256, getCustomEntryCount(OAK_LOG));
		assertEquals(serializeAllSettings(), Files.readString(FILE));
		// On a non-dedicated server, the empty sync from a level 0 player is expected to apply,
		// which replaces the map and drops iron ore to 0.
		join(new MinecraftServer(false), "Guest", 0);
		sendToServer(new SyncCustomBlocksPayload("{'customBlocks': {}}"));
		assertEquals(0, getCustomEntryCount(IRON_ORE));
	}

	@Test
	void loginSendsTheOperatorFlagAndAPermissionChangeIsResentOnTheTwentiethTick() {
		var player = join(server, "Guest", 0);
		assertFalse(clientIsServerOperator);
		player.permissionLevel = 2;
		// Once the raise is seen, the drop must stay unseen for 19 ticks and show on the 20th.
		for (int i = 0; i < 20 && !clientIsServerOperator; i++) {
			tick(server, 1);
		}
		player.permissionLevel = 0;
		tick(server, 19);
		assertTrue(clientIsServerOperator);
		tick(server, 1);
		assertFalse(clientIsServerOperator);
	}

	@Test
	void clientAppliesServerConfigAndClampsItOnlyWithALevel() {
		String data = "{'customBlocks': {'minecraft:oak_log': 1000, 'minecraft:iron_ore': 0, 'minecraft:nothing': 0}}";
		sendToPlayer(join(server, "Guest", 0), new ServerConfigPayload(true, false, data));
		// serverControlled true locks configuring, and with no client level the raw 1000 stays
		// unclamped.
		assertFalse(canConfigureServerSettings());
		assertEquals(1000, getCustomEntryCount(OAK_LOG));
		Minecraft.getInstance().level = level;
		sendToPlayer(clientPlayer, new ServerConfigPayload(false, false, data));
		assertTrue(canConfigureServerSettings());
		// With a level set, the same data is clamped: 1000 to 256, 0 to 1, and the unregistered id
		// is dropped.
		assertEquals(256, getCustomEntryCount(OAK_LOG));
		assertEquals(1, getCustomEntryCount(IRON_ORE));
		assertFalse(serializeAllSettings().contains("nothing"));
	}

	@Test
	void loadReadsTheSavedFileAndKeepsTheSettingsWhenItDoesNotParse() throws IOException {
		save();
		deserializeAllSettings("{'customBlocks': {}}", true);
		load();
		// An unparsable file is logged, and the 64 loaded just before survives.
		Files.writeString(FILE, "{");
		load();
		assertEquals(64, getCustomEntryCount(IRON_ORE));
	}
}

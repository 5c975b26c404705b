/*
 * Keeps the per-block vein limits in one static map from block id to count, read from and written
 * to config/veinminer.json as JSON. load reads the file, or writes the defaults when it is
 * missing. The other methods merge or replace the map from JSON, prune and bound its entries, and
 * look up a block's count, all on that one shared map.
 */
package in2bubble.config;

import com.google.gson.Gson;
import in2bubble.VeinMinerMod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class ModConfig {
	private static final int MAX_CUSTOM_ENTRY_COUNT = 256;
	private static final Path FILE = Path.of("config", "veinminer.json");
	private static final Gson GSON = new Gson();
	/**
	 * Wrapped in a HashMap because Map.of is immutable and later calls clear and modify it.
	 */
	private static final Map<String, Integer> customBlocks = new HashMap<>(Map.of("minecraft:iron_ore", 64, "minecraft:oak_log", 128));

	private record Settings(Map<String, Integer> customBlocks) {
	}

	public static void load() {
		try {
			if (Files.exists(FILE)) {
				deserializeAllSettings(Files.readString(FILE), true);
			} else {
				save();
			}
		} catch (IOException | RuntimeException e) {
			VeinMinerMod.LOGGER.warn("Could not read {}: {}", FILE, e.getMessage());
		}
	}

	public static void save() {
		try {
			Files.createDirectories(FILE.getParent());
			Files.writeString(FILE, serializeAllSettings());
		} catch (IOException e) {
			VeinMinerMod.LOGGER.error("Could not save {}", FILE, e);
		}
	}

	public static String serializeAllSettings() {
		return GSON.toJson(new Settings(customBlocks));
	}

	/**
	 * Parsing comes before the clear, so bad JSON throws and leaves the map untouched; with
	 * replace false, parsed ids overwrite their old counts and the others stay.
	 */
	public static void deserializeAllSettings(String data, boolean replaceCustomBlocks) {
		Settings settings = GSON.fromJson(data, Settings.class);
		if (replaceCustomBlocks) {
			customBlocks.clear();
		}
		customBlocks.putAll(settings.customBlocks());
	}

	public static void clampCustomEntryCounts(Level level) {
		// Ids not in the block registry, such as minecraft:nothing, are dropped.
		customBlocks.keySet().removeIf(id -> BuiltInRegistries.BLOCK.keySet().stream().noneMatch(key -> key.toString().equals(id)));
		// Bounds each count to 1..256: 10000 becomes 256 and 0 becomes 1.
		customBlocks.replaceAll((id, count) -> Math.max(1, Math.min(MAX_CUSTOM_ENTRY_COUNT, count)));
	}

	public static int getCustomEntryCount(Block block) {
		// A block without an entry gives 0.
		return customBlocks.getOrDefault(BuiltInRegistries.BLOCK.getKey(block).toString(), 0);
	}
}

// Stand-in for Minecraft.
package net.minecraft.core;

import java.util.*;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
	private final Map<ResourceLocation, T> byKey = new LinkedHashMap<>();

	public static <V, T extends V> T register(Registry<V> registry, ResourceLocation key, T value) {
		registry.byKey.put(key, value);
		return value;
	}

	public ResourceLocation getKey(T value) {
		// An unregistered value gives null here, where the game's block registry gives its default
		// key, air.
		return keySet().stream().filter(key -> byKey.get(key) == value).findFirst().orElse(null);
	}

	public Set<ResourceLocation> keySet() {
		return byKey.keySet();
	}
}

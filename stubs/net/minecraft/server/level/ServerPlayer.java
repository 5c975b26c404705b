// Stand-in for Minecraft.
package net.minecraft.server.level;

import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
	private final Level level;
	private final String name;
	private final UUID uuid = UUID.randomUUID();
	/**
	 * The permission level is a plain field here; the game takes it from the server's operator
	 * list.
	 */
	public int permissionLevel;

	public ServerPlayer(ServerLevel level, String name, int permissionLevel) {
		this.level = level;
		this.name = name;
		this.permissionLevel = permissionLevel;
	}

	public Level level() {
		return level;
	}

	public UUID getUUID() {
		return uuid;
	}

	public Component getName() {
		return () -> name;
	}

	public boolean hasPermissions(int level) {
		return permissionLevel >= level;
	}
}

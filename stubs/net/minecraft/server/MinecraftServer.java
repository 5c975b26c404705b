// Stand-in for Minecraft.
package net.minecraft.server;

import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
	private final boolean dedicated;
	private final PlayerList playerList = new PlayerList();

	/**
	 * Dedication comes from this flag, not subclasses.
	 */
	public MinecraftServer(boolean dedicated) {
		this.dedicated = dedicated;
	}

	public boolean isDedicatedServer() {
		return dedicated;
	}

	public PlayerList getPlayerList() {
		return playerList;
	}
}

// Stand-in for NeoForge.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
	/** The player whose client this JVM plays. */
	public static ServerPlayer clientPlayer;

	public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
		sendToPlayer(clientPlayer, payload, payloads);
	}

	public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
		// Other players' payloads are only printed, and the client player's run a handler at once;
		// NeoForge sends both over the network.
		if (player != clientPlayer) {
			System.out.println("Sent " + payload.type().id() + " to " + player.getName().getString());
			return;
		}
		PayloadRegistrar.RECEIVERS.get(payload.type()).accept(payload, player);
		for (CustomPacketPayload next : payloads) {
			sendToPlayer(player, next);
		}
	}
}

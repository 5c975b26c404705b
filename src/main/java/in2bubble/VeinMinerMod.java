/*
 * Mod entry point that keeps the server as the owner of the shared config. It registers three
 * payloads: client settings push, client config request, and server config reply. A push is
 * accepted from anyone on an integrated server but only from operators on a dedicated one. An
 * accepted push is applied, clamped, saved and broadcast to all players. A rejected push gets the
 * current config sent back. Players receive the config on login. Every 20 server ticks each online
 * player's operator status is rechecked, and the config is resent when it differs from the last
 * value sent.
 */
package in2bubble;

import in2bubble.config.ModConfig;
import in2bubble.logic.ChainBreakScheduler;
import in2bubble.network.RequestServerConfigPayload;
import in2bubble.network.ServerConfigPayload;
import in2bubble.network.SyncCustomBlocksPayload;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(VeinMinerMod.MOD_ID)
public class VeinMinerMod {
	public static final String MOD_ID = "veinminer";
	public static final String MOD_VERSION = "1.1.6";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
	/**
	 * Player UUID to the operator flag last sent to that player. It is written only by
	 * sendServerConfig and pruned of offline players on the tick check.
	 */
	private static final Map<UUID, Boolean> LAST_SENT_OPERATOR_STATE = new HashMap<>();
	/**
	 * Counts server ticks from 0 up to 20 between permission rechecks.
	 */
	private static int permissionSyncTicks = 0;

	public VeinMinerMod(IEventBus modEventBus) {
		modEventBus.addListener(this::registerPayloadHandlers);
		ModConfig.load();
		ChainBreakScheduler.register();

		NeoForge.EVENT_BUS.addListener(VeinMinerMod::onPlayerLoggedIn);
		NeoForge.EVENT_BUS.addListener(VeinMinerMod::onServerTick);

		LOGGER.info("All-in-One VeinMiner & TreeFeller v" + MOD_VERSION + " by modauthor - Focused Harvesting Mode Active");
	}

	private void registerPayloadHandlers(RegisterPayloadHandlersEvent event) {
		PayloadRegistrar registrar = event.registrar(MOD_ID);

		registrar.playToServer(
			SyncCustomBlocksPayload.TYPE,
			SyncCustomBlocksPayload.STREAM_CODEC,
			(payload, context) -> context.enqueueWork(() -> {
				if (!(context.player() instanceof ServerPlayer player)) {
					return;
				}

				MinecraftServer server = player.level().getServer();
				if (server == null) {
					return;
				}

				// Sending the server's config back makes the rejected client overwrite its local
				// edits.
				if (!canPlayerConfigure(server, player)) {
					sendServerConfig(server, player);
					LOGGER.warn("Rejected config sync from non-OP player: {}", player.getName().getString());
					return;
				}

				ModConfig.deserializeAllSettings(payload.data(), true);
				ModConfig.clampCustomEntryCounts(player.level());
				// Saving before broadcasting means every client, including the sender, receives
				// the clamped values that were written to disk.
				ModConfig.save();
				broadcastServerConfig(server);
				LOGGER.info("Config synced from player: {}", player.getName().getString());
			})
		);

		registrar.playToServer(
			RequestServerConfigPayload.TYPE,
			RequestServerConfigPayload.STREAM_CODEC,
			(payload, context) -> context.enqueueWork(() -> {
				if (!(context.player() instanceof ServerPlayer player)) {
					return;
				}

				MinecraftServer server = player.level().getServer();
				if (server == null) {
					return;
				}

				sendServerConfig(server, player);
			})
		);

		registrar.playToClient(
			ServerConfigPayload.TYPE,
			ServerConfigPayload.STREAM_CODEC,
			(payload, context) -> context.enqueueWork(() -> VeinMinerClient.handleServerConfig(payload))
		);
	}

	/**
	 * On a non-dedicated server every player may configure. On a dedicated server operator status
	 * decides.
	 */
	private static boolean canPlayerConfigure(MinecraftServer server, ServerPlayer player) {
		if (server != null && server.isDedicatedServer()) {
			return hasOperatorPermission(server, player);
		}
		return true;
	}

	/**
	 * Sends the server configuration payload to a specific player.
	 */
	private static void sendServerConfig(MinecraftServer server, ServerPlayer player) {
		// This is the serverControlled flag that tells the client whether it must defer to
		// operator rights.
		boolean serverControlled = server != null && server.isDedicatedServer();
		boolean operator = canPlayerConfigure(server, player);
		
		ServerConfigPayload payload = new ServerConfigPayload(serverControlled, operator, ModConfig.serializeAllSettings());
		PacketDistributor.sendToPlayer(player, payload);
		// Recording the flag here lets the tick check skip players whose status has not changed
		// since this send.
		LAST_SENT_OPERATOR_STATE.put(player.getUUID(), operator);
	}

	private static void broadcastServerConfig(MinecraftServer server) {
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			sendServerConfig(server, player);
		}
	}

	/**
	 * Runs a chain of reflective checks and returns true at the first success. The order is:
	 * permission level 2 via hasPermissions or hasPermission, then isOp on the player list with
	 * the game profile, then with the getNameAndId result, then the ops list matched by profile,
	 * by name-and-id, or by UUID. A method missing at any step just moves on to the next check.
	 */
	private static boolean hasOperatorPermission(MinecraftServer server, ServerPlayer player) {
		if (invokeBoolean(player, "hasPermissions", 2) || invokeBoolean(player, "hasPermission", 2)) {
			return true;
		}

		Object gameProfile = invokeNoArg(player, "getGameProfile");
		if (gameProfile != null && invokeIsOp(server.getPlayerList(), gameProfile)) {
			return true;
		}

		Object nameAndId = invokeNoArg(player, "getNameAndId");
		if (nameAndId != null && invokeIsOp(server.getPlayerList(), nameAndId)) {
			return true;
		}

		Object ops = invokeNoArg(server.getPlayerList(), "getOps");
		return ops != null
			&& (invokeOpListCheck(ops, gameProfile)
				|| invokeOpListCheck(ops, nameAndId)
				|| invokeOpListByUuid(ops, player.getUUID()));
	}

	/**
	 * False when the method is missing, throws, or returns anything but Boolean true.
	 */
	private static boolean invokeBoolean(Object target, String methodName, int value) {
		try {
			Object result = target.getClass().getMethod(methodName, int.class).invoke(target, value);
			return result instanceof Boolean bool && bool;
		} catch (ReflectiveOperationException ignored) {
			return false;
		}
	}

	/**
	 * Returns null on any reflective failure, so callers treat null as "not available".
	 */
	private static Object invokeNoArg(Object target, String methodName) {
		try {
			return target.getClass().getMethod(methodName).invoke(target);
		} catch (ReflectiveOperationException ignored) {
			return null;
		}
	}

	/**
	 * Scans public isOp overloads that take one parameter accepting the subject's class. The first
	 * overload returning a Boolean decides. The subject must be non-null, which both callers
	 * check.
	 */
	private static boolean invokeIsOp(Object playerList, Object subject) {
		for (Method method : playerList.getClass().getMethods()) {
			if (!method.getName().equals("isOp") || method.getParameterCount() != 1) {
				continue;
			}

			if (!method.getParameterTypes()[0].isAssignableFrom(subject.getClass())) {
				continue;
			}

			try {
				Object result = method.invoke(playerList, subject);
				if (!(result instanceof Boolean bool)) {
					continue;
				}

				return bool;
			} catch (ReflectiveOperationException ignored) {
				// Try the next overload.
			}
		}

		return false;
	}

	/**
	 * Tries one-argument methods named contains, get or isOp that accept the subject. A Boolean
	 * result decides directly. Any other non-null result, such as an entry found by get, counts as
	 * true. A null result moves on to the next overload.
	 */
	private static boolean invokeOpListCheck(Object ops, Object subject) {
		if (subject == null) {
			return false;
		}

		for (Method method : ops.getClass().getMethods()) {
			if (method.getParameterCount() != 1) {
				continue;
			}

			if (!method.getParameterTypes()[0].isAssignableFrom(subject.getClass())) {
				continue;
			}

			String name = method.getName();
			if (!name.equals("contains") && !name.equals("get") && !name.equals("isOp")) {
				continue;
			}

			try {
				Object result = method.invoke(ops, subject);
				if (result instanceof Boolean bool) {
					return bool;
				}

				if (result != null && !void.class.equals(method.getReturnType())) {
					return true;
				}
			} catch (ReflectiveOperationException ignored) {
				// Try the next overload.
			}
		}

		return false;
	}

	/**
	 * Calls the zero-argument accessors getEntries, getValues or values and searches each result
	 * for the player's UUID.
	 */
	private static boolean invokeOpListByUuid(Object ops, UUID playerId) {
		for (Method method : ops.getClass().getMethods()) {
			if (method.getParameterCount() != 0) {
				continue;
			}

			String name = method.getName();
			if (!name.equals("getEntries") && !name.equals("getValues") && !name.equals("values")) {
				continue;
			}

			try {
				Object result = method.invoke(ops);
				if (containsUuid(result, playerId)) {
					return true;
				}
			} catch (ReflectiveOperationException ignored) {
				// Try the next accessor.
			}
		}

		return false;
	}

	/**
	 * Handles an Iterable or an array by checking each element, and treats any other value as a
	 * single entry.
	 */
	private static boolean containsUuid(Object value, UUID playerId) {
		if (value == null) {
			return false;
		}

		if (value instanceof Iterable<?> iterable) {
			for (Object entry : iterable) {
				if (entryHasUuid(entry, playerId)) {
					return true;
				}
			}
			return false;
		}

		if (value.getClass().isArray()) {
			int length = Array.getLength(value);
			for (int i = 0; i < length; i++) {
				if (entryHasUuid(Array.get(value, i), playerId)) {
					return true;
				}
			}
			return false;
		}

		return entryHasUuid(value, playerId);
	}

	/**
	 * Descends through getKey and getUser recursively, then compares getId and id with the UUID by
	 * equals.
	 */
	private static boolean entryHasUuid(Object entry, UUID playerId) {
		if (entry == null) {
			return false;
		}

		Object key = invokeNoArg(entry, "getKey");
		if (key != null && entryHasUuid(key, playerId)) {
			return true;
		}

		Object user = invokeNoArg(entry, "getUser");
		if (user != null && entryHasUuid(user, playerId)) {
			return true;
		}

		Object id = invokeNoArg(entry, "getId");
		if (playerId.equals(id)) {
			return true;
		}

		Object profileId = invokeNoArg(entry, "id");
		if (playerId.equals(profileId)) {
			return true;
		}

		// Last resort: the entry matches when its text contains the UUID string.
		return entry.toString().contains(playerId.toString());
	}

	private static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			MinecraftServer server = player.level().getServer();
			if (server != null) {
				sendServerConfig(server, player);
			}
		}
	}

	private static void onServerTick(ServerTickEvent.Post event) {
		// The pre-increment means ticks 1 to 19 return early and the 20th tick runs the check and
		// resets the counter to 0.
		if (++permissionSyncTicks < 20) {
			return;
		}

		permissionSyncTicks = 0;
		MinecraftServer server = event.getServer();
		// Drops offline players, so a player who rejoins has no previous value and is sent the
		// config on the next check.
		LAST_SENT_OPERATOR_STATE.keySet().removeIf(playerId -> server.getPlayerList().getPlayer(playerId) == null);

		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			boolean operator = canPlayerConfigure(server, player);
			Boolean previous = LAST_SENT_OPERATOR_STATE.get(player.getUUID());
			// A missing entry or a changed flag triggers a resend. The Boolean is unboxed for the
			// comparison, so the values are compared, not the objects.
			if (previous == null || previous != operator) {
				sendServerConfig(server, player);
				LOGGER.info("Updated config permissions for player: {} -> {}", player.getName().getString(), operator ? "OP" : "SERVER");
			}
		}
	}
}

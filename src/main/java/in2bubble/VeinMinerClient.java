/*
 * Keeps the client's view of who controls the shared settings, applies config pushed by the
 * server, and sends either the local settings or a request for the server's settings. The two
 * flags start in the "free to edit" state and are overwritten by each server config payload. Every
 * outgoing packet goes through trySend, which looks up a packet distributor class by name and
 * tries a second class name when the first is absent.
 */
package in2bubble;

import in2bubble.config.ModConfig;
import in2bubble.network.RequestServerConfigPayload;
import in2bubble.network.ServerConfigPayload;
import in2bubble.network.SyncCustomBlocksPayload;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VeinMinerClient {
    public static final Logger LOGGER = LoggerFactory.getLogger(VeinMinerMod.MOD_ID);
    /**
     * False until a server payload says otherwise, so with no server reply
     * canConfigureServerSettings returns true.
     */
    public static boolean serverControlled = false;
    public static boolean clientIsServerOperator = true;

    public static void init() {
        LOGGER.info("All-in-One VeinMiner & TreeFeller v" + VeinMinerMod.MOD_VERSION + " - Client Initialized (NeoForge)");
    }

    public static void handleServerConfig(ServerConfigPayload payload) {
        serverControlled = payload.serverControlled();
        clientIsServerOperator = payload.operator();
        // Clamping needs a loaded level, so on the menu screen the counts are stored unclamped.
        ModConfig.deserializeAllSettings(payload.data(), true);

        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.level != null) {
            ModConfig.clampCustomEntryCounts(mc.level);
        }
    }

    public static void syncSettingsToServer() {
        // A non-operator on a server-controlled server does not push its edits; it asks for the
        // server's settings so they replace the local ones.
        if (serverControlled && !clientIsServerOperator) {
            requestServerConfig();
            return;
        }
        sendToServer(new SyncCustomBlocksPayload(ModConfig.serializeAllSettings()));
    }

    public static void requestServerConfig() {
        if (trySend("net.neoforged.neoforge.network.PacketDistributor", new RequestServerConfigPayload())) {
            return;
        }

        if (trySend("net.neoforged.neoforge.client.network.ClientPacketDistributor", new RequestServerConfigPayload())) {
            return;
        }

        // Neither distributor class could be used, so the flags fall back to their starting values
        // and local editing stays allowed.
        serverControlled = false;
        clientIsServerOperator = true;
    }

    public static boolean canConfigureServerSettings() {
        return !serverControlled || clientIsServerOperator;
    }

    private static void sendToServer(CustomPacketPayload payload) {
        if (trySend("net.neoforged.neoforge.network.PacketDistributor", payload)) {
            return;
        }

        if (trySend("net.neoforged.neoforge.client.network.ClientPacketDistributor", payload)) {
            return;
        }

        LOGGER.warn("No NeoForge client packet distributor found; skipping config sync");
    }

    /**
     * Returns true once a matching sendToServer is found, even when the call itself threw. It
     * returns false only when the class or method is missing, which lets the caller try the next
     * name. The InvocationTargetException catch must stay first because it is a subclass of
     * ReflectiveOperationException.
     */
    private static boolean trySend(String className, CustomPacketPayload payload) {
        try {
            Class<?> distributor = Class.forName(className);
            Method method = distributor.getMethod("sendToServer", CustomPacketPayload.class, CustomPacketPayload[].class);
            method.invoke(null, payload, new CustomPacketPayload[0]);
            return true;
        } catch (InvocationTargetException e) {
            LOGGER.warn("Could not send {}", payload.type(), e.getCause());
            return true;
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }
}

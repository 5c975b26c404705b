/*
 * A payload with two flags and a string (settings JSON in the tests) under the id server_config.
 * The codec writes serverControlled, operator, then data as length-prefixed UTF-8, and decodes
 * them in that order into the constructor, so the getter order must match the record's components.
 */
package in2bubble.network;

import in2bubble.VeinMinerMod;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ServerConfigPayload(boolean serverControlled, boolean operator, String data) implements CustomPacketPayload {
	public static final Type<ServerConfigPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(VeinMinerMod.MOD_ID, "server_config"));
	public static final StreamCodec<ByteBuf, ServerConfigPayload> STREAM_CODEC = StreamCodec.composite(
		ByteBufCodecs.BOOL, ServerConfigPayload::serverControlled,
		ByteBufCodecs.BOOL, ServerConfigPayload::operator,
		ByteBufCodecs.STRING_UTF8, ServerConfigPayload::data,
		ServerConfigPayload::new
	);

	@Override
	public Type<ServerConfigPayload> type() {
		return TYPE;
	}
}

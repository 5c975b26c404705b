/*
 * A payload with no content under the id request_server_config. Its unit codec writes no bytes,
 * and every decode yields the same instance, which equals any other because the record has no
 * components.
 */
package in2bubble.network;

import in2bubble.VeinMinerMod;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RequestServerConfigPayload() implements CustomPacketPayload {
	public static final Type<RequestServerConfigPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(VeinMinerMod.MOD_ID, "request_server_config"));
	public static final StreamCodec<ByteBuf, RequestServerConfigPayload> STREAM_CODEC = StreamCodec.unit(new RequestServerConfigPayload());

	@Override
	public Type<RequestServerConfigPayload> type() {
		return TYPE;
	}
}

/*
 * A payload with one string (the custom block settings as JSON in the tests) under the id
 * sync_custom_blocks. Its codec is the UTF-8 string codec mapped onto the record: encoding takes
 * data out, and decoding wraps the string read back.
 */
package in2bubble.network;

import in2bubble.VeinMinerMod;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SyncCustomBlocksPayload(String data) implements CustomPacketPayload {
	public static final Type<SyncCustomBlocksPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(VeinMinerMod.MOD_ID, "sync_custom_blocks"));
	public static final StreamCodec<ByteBuf, SyncCustomBlocksPayload> STREAM_CODEC = ByteBufCodecs.STRING_UTF8.map(SyncCustomBlocksPayload::new, SyncCustomBlocksPayload::data);

	@Override
	public Type<SyncCustomBlocksPayload> type() {
		return TYPE;
	}
}

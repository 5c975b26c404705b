// Stand-in for Minecraft.
package net.minecraft.network.codec;

import java.nio.charset.StandardCharsets;
import io.netty.buffer.*;

public interface ByteBufCodecs {
	StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
	/**
	 * The length goes as a plain int with no cap, unlike the game's VarInt prefix and
	 * 32767-character limit.
	 */
	StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of(
		(buffer, value) -> buffer.writeInt(ByteBufUtil.utf8Bytes(value)).writeCharSequence(value, StandardCharsets.UTF_8),
		buffer -> buffer.readCharSequence(buffer.readInt(), StandardCharsets.UTF_8).toString()
	);
}

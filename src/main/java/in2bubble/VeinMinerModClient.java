/*
 * Constructed by the mod loader on the client only; it just runs VeinMinerClient.init().
 */
package in2bubble;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod(value = VeinMinerMod.MOD_ID, dist = Dist.CLIENT)
public class VeinMinerModClient {
	public VeinMinerModClient(IEventBus modEventBus) {
		VeinMinerClient.init();
	}
}

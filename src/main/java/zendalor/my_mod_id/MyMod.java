/*
 * Acts as the mod's main Fabric entry point, which only logs "Initialized" at start; MOD_ID names
 * the logger, and CONFIG is one ModConfig created when the class loads.
 */
package zendalor.my_mod_id;

import zendalor.my_mod_id.config.ModConfig;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyMod implements ModInitializer {
	public static final String MOD_ID = "lag_spike_diary";
	public static final ModConfig CONFIG = new ModConfig();
	private static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		loggerInfo("Initialized");
	}

	public static void loggerInfo(String message) {
		LOGGER.info(message);
	}
}

package zendalor.my_mod_id.config;

/**
 * Holds fixed defaults only; with no setters, each getter always returns the value from its field
 * initializer.
 */
public class ModConfig {
	/**
	 * Frame time above which we detect a "spike" in milliseconds.
	 */
	private int frameSpikeMsThreshold = 150;

	/**
	 * How many seconds of context to keep before the spike.
	 */
	private int contextBufferSeconds = 10;

	/**
	 * Maximum number of report directories to keep on disk.
	 */
	private int maxReports = 20;

	/**
	 * Whether to notify automatically when a spike is detected.
	 */
	private boolean autoNotifyOnSpike = true;

	public int getFrameSpikeMsThreshold() {
		return frameSpikeMsThreshold;
	}

	public int getContextBufferSeconds() {
		return contextBufferSeconds;
	}

	public int getMaxReports() {
		return maxReports;
	}

	public boolean isAutoNotifyOnSpike() {
		return autoNotifyOnSpike;
	}
}

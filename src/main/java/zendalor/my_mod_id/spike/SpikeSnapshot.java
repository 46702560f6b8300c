/*
 * Immutable capture of a single spike: its wall-clock time, the FPS and frame time at that moment,
 * and the context samples leading up to it. The timeline list is kept as the reference passed in.
 */
package zendalor.my_mod_id.spike;

import java.util.List;

public class SpikeSnapshot {
	public final long spikeTimeMillis;
	public final float currentFps;
	public final float frametimeMillis;
	public final List<ContextSample> timeline;

	public SpikeSnapshot(long spikeTimeMillis, float currentFps, float frametimeMillis, List<ContextSample> timeline) {
		this.spikeTimeMillis = spikeTimeMillis;
		this.currentFps = currentFps;
		this.frametimeMillis = frametimeMillis;
		this.timeline = timeline;
	}
}

/*
 * Immutable record of one moment of game state, used in a spike timeline. Gson writes its public
 * final fields as one entry of timeline.json.
 */
package zendalor.my_mod_id.spike;

import net.minecraft.class_2960;

public class ContextSample {
	public final long gameTime;
	public final String dimension;
	public final double x;
	public final double y;
	public final double z;
	public final double velocity;
	public final String screen;

	public ContextSample(long gameTime, class_2960 dimensionId, double x, double y, double z, double velocity, String screen) {
		this.gameTime = gameTime;
		// A null dimension id is stored as "unknown". Any other id keeps its toString form.
		this.dimension = dimensionId != null ? dimensionId.toString() : "unknown";
		this.x = x;
		this.y = y;
		this.z = z;
		this.velocity = velocity;
		this.screen = screen;
	}
}

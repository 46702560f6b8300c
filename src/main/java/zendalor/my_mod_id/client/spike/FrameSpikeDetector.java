package zendalor.my_mod_id.client.spike;

import zendalor.my_mod_id.MyMod;
import zendalor.my_mod_id.config.ModConfig;
import zendalor.my_mod_id.spike.ContextSample;
import zendalor.my_mod_id.spike.FixedRingBuffer;
import zendalor.my_mod_id.spike.SpikeReportManager;
import zendalor.my_mod_id.spike.SpikeSnapshot;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_746;

@Environment(EnvType.CLIENT)
public final class FrameSpikeDetector {
    /**
     * Read once when the class loads. If it is null at that point, onClientTick returns early
     * forever.
     */
    private static final class_310 CLIENT = class_310.method_1551();

    private static FixedRingBuffer<ContextSample> contextBuffer;

    /** True while the current stretch of low FPS has already been recorded. */
    private static boolean inSpike;

    private FrameSpikeDetector() {}

    /**
     * Must run before the first tick, or contextBuffer is null and sampling throws. For example,
     * 10 seconds gives 200 samples, and values below 1 become 1 second, which is 20 samples.
     */
    public static void init() {
        ModConfig cfg = MyMod.CONFIG;
        int seconds = Math.max(1, cfg.getContextBufferSeconds());
        int capacity = seconds * 20; // one sample per client tick, ~20 per second
        contextBuffer = new FixedRingBuffer<>(capacity);
    }

    public static void onClientTick() {
        if (CLIENT == null || CLIENT.field_1687 == null) return;

        // Context sampler at ~20 Hz (20 TPS). This runs once per client tick, which is ~20 TPS.
        // So tick frequency naturally gives us 20 samples per second.
        sampleContext();

        // Spike detection
        detectSpike();
    }

    private static void sampleContext() {
        class_746 player = CLIENT.field_1724;
        if (player == null || CLIENT.field_1687 == null) return;

        long gameTime = CLIENT.field_1687.method_8510();
        class_2960 dimId = CLIENT.field_1687.method_27983().method_29177();
        double x = player.method_23317();
        double y = player.method_23318();
        double z = player.method_23321();
        double velocity = player.method_18798().method_1033();
        String screen = CLIENT.field_1755 != null ? CLIENT.field_1755.getClass().getSimpleName() : "null";

        ContextSample sample = new ContextSample(gameTime, dimId, x, y, z, velocity, screen);
        contextBuffer.add(sample);
    }

    private static void detectSpike() {
        ModConfig cfg = MyMod.CONFIG;

        // Frame time estimate: 1000 / fps
        // We don't have a per-frame delta API here; derive from FPS
        int fps = CLIENT.method_47599();
        if (fps <= 0) return;
        // No spike is checked while method_1493() is true.
        if (CLIENT.method_1493()) return;

        // Estimated from FPS rather than from a per-frame delta: 25 FPS gives 40.0 ms. A tick
        // counts as a spike when this is at least the threshold.
        float frametimeMs = 1000.0f / Math.max(1, fps);
        if (frametimeMs < cfg.getFrameSpikeMsThreshold()) {
            inSpike = false;
            return;
        }
        // Only the first tick of a stretch of low FPS is recorded, logged and announced.
        if (inSpike) return;
        inSpike = true;

        // Build spike snapshot from the context buffer
        List<ContextSample> timeline = contextBuffer.snapshot();
        SpikeSnapshot snapshot = new SpikeSnapshot(
            System.currentTimeMillis(),
            fps,
            frametimeMs,
            timeline
        );

        // Store as "last spike"
        SpikeReportManager.setLastSpike(snapshot);

        MyMod.loggerInfo("Spike detected: " + frametimeMs + " ms, " + fps + " FPS");

        // Optional notification
        if (cfg.isAutoNotifyOnSpike() && CLIENT.field_1724 != null) {
            CLIENT.field_1724.method_7353(class_2561.method_43470("[Lag Spike Diary] Spike recorded (" + String.format("%.1f", frametimeMs) + " ms, " + fps + " FPS)"), false);
        }
    }
}

/*
 * Provides two client commands for exercising the diary. testspike builds a fake SpikeSnapshot
 * from the current state, stores it through SpikeReportManager, and then really stalls the thread
 * running the command for the requested time. testcrash throws from a new thread, so the default
 * uncaught-exception handler installed in MyModClient writes a crash report.
 */
package zendalor.my_mod_id.client.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import zendalor.my_mod_id.spike.ContextSample;
import zendalor.my_mod_id.spike.SpikeReportManager;
import zendalor.my_mod_id.spike.SpikeSnapshot;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public class TestSpikeCommand {
    
    /**
     * IntegerArgumentType.integer(50, 5000) makes Brigadier reject values outside 50–5000 before
     * executes runs; the bare literal falls through to the 200 ms default.
     */
    public static void register(CommandDispatcher<FabricClientCommandSource> dispatcher) {
        // Register testspike command with optional milliseconds argument (default 200ms)
        dispatcher.register(
            ClientCommandManager.literal("testspike")
                .then(ClientCommandManager.argument("milliseconds", IntegerArgumentType.integer(50, 5000))
                    .executes(context -> {
                        int ms = IntegerArgumentType.getInteger(context, "milliseconds");
                        return triggerSpike(ms);
                    }))
                .executes(context -> {
                    return triggerSpike(200); // Default 200ms
                })
        );
        
        // Register testcrash command to trigger a test crash
        dispatcher.register(
            ClientCommandManager.literal("testcrash")
                .executes(context -> {
                    class_310 client = class_310.method_1551();
                    if (client.field_1724 == null) {
                        // Returning 0 reports failure and skips the crash when field_1724 is null.
                        return 0;
                    }
                    
                    client.field_1724.method_7353(class_2561.method_43471("message.lag_spike_diary.testcrash_trigger"), false);
                    
                    // Schedule a crash after a short delay
                    new Thread(() -> {
                        // The 100 ms sleep lets the command return first; the throw happens on
                        // this new thread, which catches nothing, so it reaches the default
                        // handler.
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            // Restores the interrupt flag; the exception is still thrown
                            // afterwards.
                            Thread.currentThread().interrupt();
                        }
                        throw new RuntimeException("Test crash triggered by /testcrash command");
                    }).start();
                    
                    return 1;
                })
        );
    }
    
    /**
     * Records the spike first, then blocks, then sends the confirmation message; returns 1 on
     * success, or 0 without doing anything.
     */
    private static int triggerSpike(int milliseconds) {
        class_310 client = class_310.method_1551();
        // Both fields are read below for the sampled values, so either being null aborts with 0.
        if (client.field_1724 == null || client.field_1687 == null) {
            return 0;
        }
        
        client.field_1724.method_7353(class_2561.method_43469("message.lag_spike_diary.testspike_trigger", milliseconds), false);
        
        // Create a fake spike snapshot directly
        long gameTime = client.field_1687.method_8510();
        class_2960 dimId = client.field_1687.method_27983().method_29177();
        double x = client.field_1724.method_23317();
        double y = client.field_1724.method_23318();
        double z = client.field_1724.method_23321();
        double velocity = client.field_1724.method_18798().method_1033();
        String screen = client.field_1755 != null ? client.field_1755.getClass().getSimpleName() : "null";
        
        // Create a timeline with a few samples
        List<ContextSample> timeline = new ArrayList<>();
        // Ten identical samples with game times gameTime−10 … gameTime−1; for example, 5000 gives
        // 4990 through 4999.
        for (int i = 0; i < 10; i++) {
            timeline.add(new ContextSample(gameTime - (10 - i), dimId, x, y, z, velocity, screen));
        }
        
        // Calculate frametime from milliseconds
        float frametimeMs = milliseconds;
        // Integer division truncates, with a floor of 1: 200 ms gives 5, 50 ms gives 20, and 5000
        // ms gives 0.2, which truncates to 0 and is clamped to 1.
        int fps = Math.max(1, (int) (1000.0f / frametimeMs));
        
        // setLastSpike replaces whatever spike was stored before, including one recorded by
        // FrameSpikeDetector.
        SpikeSnapshot snapshot = new SpikeSnapshot(System.currentTimeMillis(), fps, frametimeMs, timeline);
        
        // Store as last spike directly
        SpikeReportManager.setLastSpike(snapshot);
        
        // Actually block the render thread for the specified duration to simulate lag
        long startTime = System.currentTimeMillis();
        long targetTime = startTime + milliseconds;
        
        // Busy wait to block the render thread and actually cause lag
        double dummy = 0;
        // The busy wait holds the current thread for at least the requested milliseconds, checked
        // against the wall clock after every 1000 iterations.
        while (System.currentTimeMillis() < targetTime) {
            // Do some work to consume CPU and block the thread
            for (int i = 0; i < 1000; i++) {
                dummy += Math.sin(Math.random() * Math.PI);
                dummy *= 1.0001;
            }
        }
        
        // Show confirmation after the spike
        client.field_1724.method_7353(class_2561.method_43469("message.lag_spike_diary.spike_recorded", 
            String.format("%.1f", frametimeMs), fps), false);
        
        return 1;
    }
}

/*
 * Sets up the client side at startup. It initializes FrameSpikeDetector, then feeds it once at the
 * end of every client tick. It installs a JVM-wide default uncaught-exception handler that turns
 * any thread's uncaught throwable into a text report for CrashReportHandler. It also registers the
 * client commands from TestSpikeCommand.
 */
package zendalor.my_mod_id.client;

import zendalor.my_mod_id.MyMod;
import zendalor.my_mod_id.client.command.TestSpikeCommand;
import zendalor.my_mod_id.client.spike.FrameSpikeDetector;
import zendalor.my_mod_id.crash.CrashReportHandler;

import java.io.PrintWriter;
import java.io.StringWriter;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

@Environment(EnvType.CLIENT)
public class MyModClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Initialize the frame spike detector
        FrameSpikeDetector.init();
        
        // Register client tick event to sample context and detect spikes
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // init above must run first: the sampling behind onClientTick adds to the buffer that
            // init creates.
            FrameSpikeDetector.onClientTick();
        });
        
        // Add uncaught exception handler that saves a crash report
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            // This becomes the default for every thread that has no handler of its own, and it
            // runs on the failing thread. TestSpikeCommand's testcrash thread ends up here.
            try {
                String crashReport = "Uncaught exception in thread: " + thread.getName() + "\n";
                crashReport += "Exception: " + throwable.getClass().getName() + "\n";
                // getMessage can be null; string concatenation then writes the text "null".
                crashReport += "Message: " + throwable.getMessage() + "\n\n";
                
                // printStackTrace writes the full trace, including the cause chain, into the
                // StringWriter so it can be appended as text.
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                throwable.printStackTrace(pw);
                crashReport += sw.toString();
                
                // Save crash report
                CrashReportHandler.saveCrashReport(crashReport);
            } catch (Exception e) {
                // Only Exception is caught, so a failed save is logged instead of throwing out of
                // the handler.
                MyMod.loggerInfo("Failed to save crash report from uncaught exception handler: " + e.getMessage());
            }
        });
        
        // Register commands
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            TestSpikeCommand.register(dispatcher);
        });
        
        MyMod.loggerInfo("Initialized client");
    }
}

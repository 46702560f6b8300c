/*
 * Saves a crash text as a report folder under lag_spike_reports in the JVM working directory, next
 * to the spike reports. saveCrashReport creates the root and a timestamped crash- folder, writes
 * the text to crash-report.txt, then calls the two JSON helpers to add environment.json (Java, OS
 * and Minecraft versions) and mods.json (every loaded mod). An IOException from any step is logged
 * rather than thrown. A failure partway through leaves a partial folder behind.
 */
package zendalor.my_mod_id.crash;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import zendalor.my_mod_id.MyMod;
import zendalor.my_mod_id.config.ModConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.fabricmc.loader.api.FabricLoader;

public final class CrashReportHandler {
	private CrashReportHandler() {
	}

	public static void saveCrashReport(String crashReport) {
		try {
			Path reportsRoot = getReportsRoot();
			Files.createDirectories(reportsRoot);

			// The folder name has one-second resolution in local time. Two calls within the same
			// second resolve to the same folder. createDirectories accepts a folder that already
			// exists, and the writers then overwrite its files.
			String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			Path crashDir = reportsRoot.resolve("crash-" + timestamp);
			Files.createDirectories(crashDir);

			Path crashReportPath = crashDir.resolve("crash-report.txt");
			try (FileWriter writer = new FileWriter(crashReportPath.toFile())) {
				writer.write(crashReport);
			}

			// Also write environment and mod information
			writeEnvironmentJson(crashDir.resolve("environment.json"), MyMod.CONFIG);
			writeModsJson(crashDir.resolve("mods.json"));

			MyMod.loggerInfo("Crash report saved to: " + crashDir.toAbsolutePath());

		} catch (IOException e) {
			MyMod.loggerInfo("Failed to save crash report: " + e.getMessage());
		}
	}

	private static Path getReportsRoot() {
		// This root is built the same way as SpikeReportManager's, so crash- and spike- folders
		// share one directory.
		File root = new File(System.getProperty("user.dir"), "lag_spike_reports");
		return root.toPath();
	}

	private static void writeEnvironmentJson(Path path, ModConfig config) throws IOException {
		Map<String, Object> env = new HashMap<>();
		env.put("schemaVersion", 1);
		env.put("javaVersion", System.getProperty("java.version"));
		env.put("osName", System.getProperty("os.name"));
		env.put("osVersion", System.getProperty("os.version"));
		env.put("osArch", System.getProperty("os.arch"));
		env.put("loader", "fabric");

		// If no mod container with id minecraft is registered, the version falls back to
		// "unknown".
		var minecraft = FabricLoader.getInstance().getModContainer("minecraft");
		String mcVersion = minecraft.map(c -> c.getMetadata().getVersion().getFriendlyString()).orElse("unknown");
		env.put("minecraftVersion", mcVersion);

		Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
		try (FileWriter writer = new FileWriter(path.toFile())) {
			gson.toJson(env, writer);
		}
	}

	private static void writeModsJson(Path path) throws IOException {
		// Builds one id/name/version map per loaded mod container, in the order the loader returns
		// them.
		List<Map<String, String>> mods = FabricLoader.getInstance().getAllMods().stream().map(modContainer -> {
				  Map<String, String> m = new HashMap<>();
				  m.put("id", modContainer.getMetadata().getId());
				  m.put("name", modContainer.getMetadata().getName());
				  m.put("version", modContainer.getMetadata().getVersion().getFriendlyString());
				  return m;
			  })
			  .collect(Collectors.toList());

		Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
		try (FileWriter writer = new FileWriter(path.toFile())) {
			gson.toJson(mods, writer);
		}
	}
}

/*
 * Keeps the most recent spike snapshot in a static field and, on request, writes it out as a
 * spike- report folder under lag_spike_reports in the working directory. The folder holds
 * summary.json, timeline.json, environment.json and mods.json. setLastSpike must run before
 * generateReportForLastSpike can produce anything, and each later call replaces the stored
 * snapshot. Before a new folder is written, the oldest spike- folders are pruned so that the total
 * stays at maxReports. Write failures are logged and returned as an empty Optional.
 */
package zendalor.my_mod_id.spike;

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
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

public final class SpikeReportManager {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

	/**
	 * volatile so that a snapshot stored by one thread is visible to the thread generating the
	 * report. SpikeSnapshot's fields are final, so a reader sees them fully set.
	 */
	private static volatile SpikeSnapshot lastSpike;

	private SpikeReportManager() {
	}

	public static void setLastSpike(SpikeSnapshot snapshot) {
		lastSpike = snapshot;
	}

	public static boolean hasLastSpike() {
		return lastSpike != null;
	}

	public static Optional<Path> generateReportForLastSpike(ModConfig config) {
		// The field is read once into a local, so a concurrent setLastSpike cannot swap the
		// snapshot between the null check and its use.
		SpikeSnapshot snapshot = lastSpike;
		if (snapshot == null) {
			return Optional.empty();
		}

		try {
			Path reportsRoot = getReportsRoot();
			Files.createDirectories(reportsRoot);
			// Pruning runs before the new folder exists, which is why cleanupOldReports reserves
			// one extra slot.
			cleanupOldReports(reportsRoot, config.getMaxReports());

			// The name comes from the spike's time, not the time of writing. Generating twice for
			// the same snapshot therefore targets the same folder and overwrites its files.
			String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(snapshot.spikeTimeMillis));
			Path reportDir = reportsRoot.resolve("spike-" + timestamp);
			Files.createDirectories(reportDir);

			writeSummaryJson(reportDir.resolve("summary.json"), snapshot, config);
			writeTimelineJson(reportDir.resolve("timeline.json"), snapshot);
			writeEnvironmentJson(reportDir.resolve("environment.json"), config);
			writeModsJson(reportDir.resolve("mods.json"));

			return Optional.of(reportDir);
		} catch (IOException e) {
			MyMod.loggerInfo("Failed to write spike report: " + e.getMessage());
			return Optional.empty();
		}
	}
	private static Path getReportsRoot() {
		File root = new File(System.getProperty("user.dir"), "lag_spike_reports");
		return root.toPath();
	}

	/**
	 * Public accessor for the root reports directory, for UI code.
	 */
	public static Path getReportsRootForUi() {
		return getReportsRoot();
	}

	private static void cleanupOldReports(Path reportsRoot, int maxReports) throws IOException {
		// A zero or negative limit turns pruning off entirely.
		if (maxReports <= 0) return;
		List<Path> reportDirs;
		try (Stream<Path> stream = Files.list(reportsRoot)) {
			// Only directories named spike- are counted, so crash- folders in the same root are
			// never pruned here. They are sorted oldest first by last-modified time.
			reportDirs = stream.filter(path -> Files.isDirectory(path) && path.getFileName().toString().startsWith("spike-"))
							   .sorted(Comparator.comparingLong(p -> p.toFile().lastModified()))
							   .collect(Collectors.toList());
		}

		// Example: with maxReports 20 and 20 existing folders, toDelete is 1, which leaves 19 plus
		// the new one. With 5 existing, toDelete is -14 and nothing is removed.
		int toDelete = reportDirs.size() - maxReports + 1; // leave room for new report
		if (toDelete <= 0) return;

		for (int i = 0; i < toDelete && i < reportDirs.size(); i++) {
			deleteRecursively(reportDirs.get(i));
		}
	}

	/**
	 * Deletes depth first, because the children must be gone before Files.deleteIfExists can
	 * remove a directory.
	 */
	private static void deleteRecursively(Path path) throws IOException {
		if (Files.isDirectory(path)) {
			try (Stream<Path> stream = Files.list(path)) {
				for (Path child : stream.collect(Collectors.toList())) {
					deleteRecursively(child);
				}
			}
		}
		Files.deleteIfExists(path);
	}

	private static void writeSummaryJson(Path path, SpikeSnapshot snapshot, ModConfig config) throws IOException {
		Map<String, Object> summary = new HashMap<>();
		summary.put("schemaVersion", 1);
		summary.put("spikeTimeMillis", snapshot.spikeTimeMillis);
		summary.put("frametimeMillis", snapshot.frametimeMillis);
		summary.put("currentFps", snapshot.currentFps);
		summary.put("timelineSamples", snapshot.timeline.size());

		// These values come from the config passed in at generation time, which may differ from
		// the settings active when the spike was captured.
		Map<String, Object> thresholds = new HashMap<>();
		thresholds.put("frametimeMsThreshold", config.getFrameSpikeMsThreshold());
		thresholds.put("bufferSeconds", config.getContextBufferSeconds());
		summary.put("thresholds", thresholds);

		try (FileWriter writer = new FileWriter(path.toFile())) {
			GSON.toJson(summary, writer);
		}
	}

	private static void writeTimelineJson(Path path, SpikeSnapshot snapshot) throws IOException {
		try (FileWriter writer = new FileWriter(path.toFile())) {
			// Gson serializes each ContextSample's public fields, producing a JSON array in
			// timeline order.
			GSON.toJson(snapshot.timeline, writer);
		}
	}

	private static void writeEnvironmentJson(Path path, ModConfig config) throws IOException {
		Map<String, Object> env = new HashMap<>();
		env.put("schemaVersion", 1);
		env.put("javaVersion", System.getProperty("java.version"));
		env.put("osName", System.getProperty("os.name"));
		env.put("osVersion", System.getProperty("os.version"));
		env.put("osArch", System.getProperty("os.arch"));
		env.put("loader", "fabric");

		// If no minecraft container is found, the version falls back to "unknown".
		var minecraft = FabricLoader.getInstance().getModContainer("minecraft");
		String mcVersion = minecraft.map(c -> c.getMetadata().getVersion().getFriendlyString()).orElse("unknown");
		env.put("minecraftVersion", mcVersion);

		try (FileWriter writer = new FileWriter(path.toFile())) {
			GSON.toJson(env, writer);
		}
	}

	private static void writeModsJson(Path path) throws IOException {
		// Builds one id/name/version map per loaded mod container.
		List<Map<String, String>> mods = FabricLoader.getInstance().getAllMods().stream()
													 .map(ModContainer::getMetadata)
													 .map(meta -> {
														 Map<String, String> m = new HashMap<>();
														 m.put("id", meta.getId());
														 m.put("name", meta.getName());
														 m.put("version", meta.getVersion().getFriendlyString());
														 return m;
													 })
													 .collect(Collectors.toList());
		try (FileWriter writer = new FileWriter(path.toFile())) {
			GSON.toJson(mods, writer);
		}
	}
}

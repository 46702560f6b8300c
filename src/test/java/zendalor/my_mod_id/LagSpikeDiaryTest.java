/*
 * Each test except the ring-buffer one passes a list of typed actions to session, then checks the
 * console text that session captured and the files written under the reports folder. folders, json
 * and assertModsAndEnvironment read those folders back. Expected numbers follow from the actions:
 * an fps 5 frame is 1000 / 5 = 200 ms, above the 150 ms threshold that the summary reports.
 */
package zendalor.my_mod_id;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import zendalor.my_mod_id.spike.FixedRingBuffer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.fabricmc.loader.launch.Launcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job tests run typed game sessions through the launcher, which loads the game and the mod in a class
 * loader of its own with the mixin applied; the reports go to a temporary working directory.
 */
class LagSpikeDiaryTest {
	/**
	 * The printed form of the menu button while no spike is held; once a spike is recorded, the
	 * same place shows Report last spike instead.
	 */
	private static final String NO_SPIKE_BUTTON = "[No spike recorded] at 644,426 size 200x20 (inactive)";

	/**
	 * JUnit gives each test method a new empty directory, so report folders from one test never
	 * reach another.
	 */
	@TempDir
	Path dir;

	private String session(String... actions) throws Exception {
		// The real streams are kept so the finally block can put them back even when
		// Launcher.start throws.
		PrintStream out = System.out;
		InputStream in = System.in;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Moving user.dir into the temporary directory makes the game create lag_spike_reports
		// there, where reports() looks.
		System.setProperty("user.dir", dir.toString());
		// The actions are joined one per line, the form in which the session reads them from
		// standard input.
		System.setIn(new ByteArrayInputStream(String.join("\n", actions).getBytes(StandardCharsets.UTF_8)));
		// Captures everything the session prints in UTF-8, including chat lines and button
		// listings, with autoflush on.
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		try {
			Launcher.start();
		} finally {
			System.setOut(out);
			System.setIn(in);
		}
		return printed.toString(StandardCharsets.UTF_8);
	}

	private Path reports() {
		return dir.resolve("lag_spike_reports");
	}

	/**
	 * Returns the names under lag_spike_reports that start with prefix, sorted by name. Files.list
	 * throws if that folder does not exist yet, and try-with-resources closes the directory
	 * stream.
	 */
	private List<Path> folders(String prefix) throws Exception {
		try (Stream<Path> list = Files.list(reports())) {
			return list.filter(path -> path.getFileName().toString().startsWith(prefix)).sorted().toList();
		}
	}

	private static JsonElement json(Path file) throws Exception {
		return JsonParser.parseString(Files.readString(file));
	}

	private static void assertModsAndEnvironment(Path folder) throws Exception {
		JsonObject environment = json(folder.resolve("environment.json")).getAsJsonObject();
		assertEquals("fabric", environment.get("loader").getAsString());
		assertEquals("1.20.1", environment.get("minecraftVersion").getAsString());
		// toString gives compact JSON without spaces, so the id substrings match however the file
		// is formatted.
		String mods = json(folder.resolve("mods.json")).toString();
		assertTrue(mods.contains("\"id\":\"lag_spike_diary\"") && mods.contains("\"id\":\"minecraft\""), mods);
	}

	@Test
	void spikeIsRecordedOnlyAtLowFpsWhileNotPaused() throws Exception {
		String out = session("join", "tick 3", "esc", "fps 5", "tick", "esc", "esc", "esc", "tick 3", "fps 60", "tick", "fps 5", "tick", "esc");
		// Counts matches: split with limit -1 keeps trailing empty pieces, so n matches give n + 1
		// pieces even when the text ends in a match. Pattern.quote keeps the brackets from being
		// read as a character class. The menu opens twice before the last fps 5 tick and shows the
		// inactive button both times, so the fps 5 tick while the menu is open records nothing.
		assertEquals(2, out.split(Pattern.quote(NO_SPIKE_BUTTON), -1).length - 1, out);
		assertEquals(2, out.split("Spike recorded", -1).length - 1, out);
		// 1000 ms / 5 FPS = 200 ms per frame, and the chat line is followed by the menu that the
		// final esc opens.
		assertTrue(out.contains("[chat] [Lag Spike Diary] Spike recorded (200.0 ms, 5 FPS)\nScreen: Game Menu"), out);
		assertTrue(out.contains("[Report last spike] at 644,426 size 200x20\n"), out);
	}

	@Test
	void testspikeTakesDefaultAndRangeCheckedValue() throws Exception {
		String out = session("join", "/testspike 10", "esc", "esc", "/testspike", "/testspike 300");
		// 10 is below the argument's minimum of 50, so the parser rejects it before the command
		// runs and no spike is triggered.
		assertTrue(out.contains("[chat] Integer must not be less than 50, found 10\n"), out);
		assertTrue(out.contains(NO_SPIKE_BUTTON), out);
		assertFalse(out.contains("10 ms test spike"), out);
		// With no argument, /testspike uses 200 ms.
		assertTrue(out.contains("[chat] [Lag Spike Diary] Triggering a 200 ms test spike...\n[chat] [Lag Spike Diary] Spike recorded (200.0 ms, 5 FPS)"), out);
		// 300 ms per frame gives 1000 / 300 = 3.33, printed as 3 FPS.
		assertTrue(out.contains("[chat] [Lag Spike Diary] Spike recorded (300.0 ms, 3 FPS)"), out);
	}

	@Test
	void testcrashSavesCrashReport() throws Exception {
		String out = session("join", "/testcrash", "quit");
		assertTrue(out.contains("[chat] [Lag Spike Diary] Triggering a test crash..."), out);
		Path mods = dir.resolve("mods.json");
		// Polls up to 100 times, 100 ms apart, for a crash- folder whose mods.json is complete,
		// ending with its array's closing bracket. Until such a folder appears, mods points at a
		// file under dir that does not exist. If the time runs out, reading crash-report.txt below
		// fails the test.
		for (int i = 0; i < 100 && !(Files.exists(mods) && Files.readString(mods).endsWith("]")); i++) {
			Thread.sleep(100);
			if (Files.isDirectory(reports()) && !folders("crash-").isEmpty()) mods = folders("crash-").get(0).resolve("mods.json");
		}
		String report = Files.readString(mods.resolveSibling("crash-report.txt"));
		assertTrue(report.contains("Exception: java.lang.RuntimeException\nMessage: Test crash triggered by /testcrash command"), report);
		assertModsAndEnvironment(mods.getParent());
	}

	@Test
	void reportButtonWritesLastSpikeReport() throws Exception {
		// Clicking the inactive button first must do nothing. After that, each of the four ticks
		// moves the player 0.5 on x.
		String out = session("join minecraft:the_nether", "esc", "click No spike recorded", "esc",
			"move 0.5 0 0", "tick 3", "fps 5", "tick", "esc", "click Report last spike");
		assertTrue(out.contains(NO_SPIKE_BUTTON), out);
		assertFalse(out.contains("No spike recorded yet"), out);
		// Only one spike report is written in this session, so the first spike- folder is that
		// report.
		Path folder = folders("spike-").get(0);
		assertTrue(out.contains("[opened folder] " + folder + "\n[chat] [Lag Spike Diary] Report folder: " + folder), out);

		JsonObject summary = json(folder.resolve("summary.json")).getAsJsonObject();
		assertEquals(200.0, summary.get("frametimeMillis").getAsDouble());
		assertEquals(5.0, summary.get("currentFps").getAsDouble());
		// The three plain ticks plus the spike tick give four samples, with game times 1 to 4.
		assertEquals(4, summary.get("timelineSamples").getAsInt());
		// The 200 ms frame is above the 150 ms frame-time threshold recorded here.
		assertEquals(JsonParser.parseString("{\"frametimeMsThreshold\":150,\"bufferSeconds\":10}"), summary.get("thresholds"));

		JsonArray timeline = json(folder.resolve("timeline.json")).getAsJsonArray();
		assertEquals(4, timeline.size());
		for (int i = 0; i < 4; i++) {
			JsonObject sample = timeline.get(i).getAsJsonObject();
			assertEquals(i + 1, sample.get("gameTime").getAsLong());
			assertEquals("minecraft:the_nether", sample.get("dimension").getAsString());
			assertEquals(0.5 * (i + 1), sample.get("x").getAsDouble());
			assertEquals(0.5, sample.get("velocity").getAsDouble());
		}
		assertModsAndEnvironment(folder);
	}

	@Test
	void openFolderButtonCreatesAndOpensReportsFolder() throws Exception {
		String out = session("join", "esc", "click Open reports folder");
		assertTrue(Files.isDirectory(reports()));
		assertTrue(out.contains("[opened folder] " + reports() + "\n[chat] [Lag Spike Diary] Report folder: " + reports()), out);
	}

	@Test
	void ringBufferKeepsNewestInOrderAndSnapshotsDoNotChange() {
		FixedRingBuffer<Integer> buffer = new FixedRingBuffer<>(3);
		// With capacity 3, adding 1 to 5 drops 1 and 2, leaving 3, 4, 5 oldest first.
		for (int i = 1; i <= 5; i++) buffer.add(i);
		List<Integer> snapshot = buffer.snapshot();
		buffer.add(6);
		assertEquals(List.of(3, 4, 5), snapshot);
		assertEquals(List.of(4, 5, 6), buffer.snapshot());
	}

	@Test
	void reportPrunesOldestSpikeFoldersButKeepsCrashFolders() throws Exception {
		for (int i = 0; i < 25; i++) {
			File old = Files.createDirectories(reports().resolve(String.format("spike-old-%02d", i))).toFile();
			// Modification times one second apart make spike-old-00 the oldest and spike-old-24
			// the newest. setLastModified returns false if the time could not be set.
			assertTrue(old.setLastModified(1_600_000_000_000L + i * 1000L));
		}
		Files.createDirectories(reports().resolve("crash-old"));
		session("join", "fps 5", "tick", "esc", "click Report last spike");
		// The 25 old folders plus the new report make 26. Keeping 20 removes the six oldest, 00
		// through 05, and the crash- folder is left alone.
		assertEquals(20, folders("spike-").size());
		assertFalse(Files.exists(reports().resolve("spike-old-05")));
		assertTrue(Files.isDirectory(reports().resolve("spike-old-06")));
		assertTrue(Files.isDirectory(reports().resolve("crash-old")));
	}

	@Test
	void reportFailsWhenReportsFolderIsAFile() throws Exception {
		// A regular file stands where the reports folder should be, so no report folder can be
		// created under it.
		Files.writeString(reports(), "");
		String out = session("join", "fps 5", "tick", "esc", "click Report last spike");
		assertTrue(out.contains("[chat] [Lag Spike Diary] Could not write the spike report."), out);
		assertFalse(out.contains("[opened folder]"), out);
		assertTrue(Files.isRegularFile(reports()));
	}
}

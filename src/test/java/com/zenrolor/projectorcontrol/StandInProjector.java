package com.zenrolor.projectorcontrol;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs the stand-in projector (stubs/projector/StandInProjector.java) as a child process on a
 * loopback address, with its PNGs in target/projector-<address>.
 */
public class StandInProjector implements AutoCloseable {

	private final Process process;
	private final File out;
	private final List<String> lines = new ArrayList<>();
	// lines before this index were matched by earlier awaitLine calls
	private int matched;

	private StandInProjector(Process process, File out) {
		this.process = process;
		this.out = out;
	}

	// password null = none; returns once the projector listens
	public static StandInProjector start(String address, String name, String password) {
		File out = new File("target/projector-" + address);
		File[] old = out.listFiles();
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
		List<String> command = new ArrayList<>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "stubs/projector/StandInProjector.java",
				"--address", address, "--name", name, "--out", out.getPath()));
		if (password != null) {
			command.addAll(Arrays.asList("--password", password));
		}
		try {
			final StandInProjector projector = new StandInProjector(
					new ProcessBuilder(command).redirectErrorStream(true).start(), out);
			Thread reader = new Thread(projector::readOutput);
			reader.setDaemon(true);
			reader.start();
			if (!projector.awaitLine("listening", 30000)) {
				projector.close();
				throw new IllegalStateException("stand-in projector did not start: " + projector.lines);
			}
			return projector;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private void readOutput() {
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				synchronized (lines) {
					lines.add(line);
					lines.notifyAll();
				}
			}
		} catch (IOException e) {
			// the process ended
		}
	}

	// newest screen image (image-NNN.png) the projector saved, or null; pointer PNGs are not counted
	public File lastImage() {
		File[] files = out.listFiles((dir, name) -> name.startsWith("image-") && name.endsWith(".png"));
		if (files == null || files.length == 0) {
			return null;
		}
		Arrays.sort(files);
		return files[files.length - 1];
	}

	// waits for a printed line containing the text, after the line the previous call matched
	public boolean awaitLine(String contains, long millis) {
		long end = System.currentTimeMillis() + millis;
		synchronized (lines) {
			while (true) {
				for (int i = matched; i < lines.size(); i++) {
					if (lines.get(i).contains(contains)) {
						matched = i + 1;
						return true;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return false;
				}
				try {
					lines.wait(left);
				} catch (InterruptedException e) {
					return false;
				}
			}
		}
	}

	// raises an event: lost, poweroff, interrupt, view or caps
	public void raise(String event) {
		try {
			OutputStream in = process.getOutputStream();
			in.write((event + "\n").getBytes(StandardCharsets.UTF_8));
			in.flush();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// everything it printed, for failure messages
	@Override
	public String toString() {
		synchronized (lines) {
			return String.join("\n", lines);
		}
	}

	@Override
	public void close() {
		try {
			process.getOutputStream().close();
			if (!process.waitFor(5, TimeUnit.SECONDS)) {
				process.destroyForcibly().waitFor();
			}
		} catch (IOException | InterruptedException e) {
			process.destroyForcibly();
		}
	}
}

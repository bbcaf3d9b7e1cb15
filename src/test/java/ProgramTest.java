/*
 * Runs PPLANE, or this class's own main, in a child JVM on the test classpath, and judges it by
 * exit status and standard error. One test feeds malformed arguments and expects the usage message
 * with status 2. The other starts the program, closes one window and sends the other away, and
 * expects the program to exit with status 0 by itself.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Runs the program in a JVM of its own, since it ends with System.exit.
 */
public class ProgramTest {
	private static Process run(String mainClass, String... args) throws Exception {
		// Uses the same java binary and classpath as the test, so the child finds the compiled
		// classes.
		List<String> command = new ArrayList<>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), mainClass));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).start();
		// A child still running after 60 seconds fails the test.
		assertTrue("still running", process.waitFor(60, TimeUnit.SECONDS));
		return process;
	}

	@Test
	public void aMalformedArgumentPrintsTheUsage() throws Exception {
		// The cases are a missing prime, an unknown variable z, a range without 0, a point without
		// a comma, and no point at all.
		String[][] cases = { { "x = y", "y' = -x", "-5", "5", "1,0" },
				{ "x' = y", "y' = -z", "-5", "5", "1,0" }, { "x' = y", "y' = -x", "1", "5", "1,0" },
				{ "x' = y", "y' = -x", "-5", "5", "1" }, { "x' = y", "y' = -x", "-5", "5" } };
		for (String[] args : cases) {
			Process process = run("PPLANE", args);
			assertEquals(2, process.exitValue());
			assertTrue(new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8)
					.startsWith("usage: PPLANE"));
		}
	}

	@Test
	public void theProgramEndsWhenNoGraphIsVisible() throws Exception {
		// Two points give two windows, which main below deals with one at a time.
		Process process = run("ProgramTest", "x' = y", "y' = -x", "-5", "5", "1,0", "0,2");
		// The child's standard error is the failure message.
		assertEquals(new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8),
				0, process.exitValue());
	}

	/**
	 * Starts the program, closes its first window and sends the second away; the program must
	 * then end by itself.
	 */
	public static void main(String[] args) throws Exception {
		// Returns only once both windows are open.
		PPLANE.main(args);
		EventQueue.invokeAndWait(() -> {
			CropPlotFrame first = Graphs.frames[0];
			first.dispatchEvent(new WindowEvent(first, WindowEvent.WINDOW_CLOSING));
			CropPlotFrame second = Graphs.frames[1];
			second.exitButton.dispatchEvent(new ActionEvent(second.exitButton,
					ActionEvent.ACTION_PERFORMED, "Go away"));
		});
		// If the program has not ended within 20 seconds, exit status 1 makes the test fail.
		Thread.sleep(20000);
		System.exit(1);
	}
}

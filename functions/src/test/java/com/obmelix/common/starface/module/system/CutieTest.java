package com.obmelix.common.starface.module.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.obmelix.Pbx;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;

public class CutieTest {

	private static Cutie shell(String command, boolean asRoot) throws Exception {
		Cutie cutie = new Cutie();
		cutie.command = command;
		cutie.executeAsRoot = asRoot;
		return Pbx.run(cutie);
	}

	private static Cutie asterisk(String command, UUID channelId) throws Exception {
		Cutie cutie = new Cutie();
		cutie.executeAs = "Asterisk Application Command";
		cutie.command = command;
		return Pbx.run(cutie, channelId, null);
	}

	@After
	public void currentRelease() {
		System.clearProperty("starface.version");
	}

	@Test
	public void runsShellCommandAsModuleUserAndAsRoot() throws Exception {
		// The repo listing must be the same afterwards, so running a command leaves no file there.
		File repo = new File("/var/starface/module/modules/repo");
		String[] scripts = repo.list();
		// Output, error output and exit code must come back the same for the module user and for
		// root.
		for (boolean asRoot : new boolean[] {false, true}) {
			Cutie cutie = shell("echo out; echo err >&2; exit 3", asRoot);
			assertEquals("out\n", cutie.output);
			assertEquals("err\n", cutie.errorOutput);
			assertEquals(3, cutie.resultCode);
		}
		assertArrayEquals(scripts, repo.list());
	}

	@Test
	public void runsThroughSudoBefore643() throws Exception {
		// A release before 6.4.3 must still run as root or as moduleuser, as asked.
		System.setProperty("starface.version", "6.4.2");
		assertEquals("root\n", shell("id -un", true).output);
		assertEquals("moduleuser\n", shell("id -un", false).output);
	}

	@Test
	public void runsAsteriskApplicationOnTheCallersChannel() throws Exception {
		UUID channelId = UUID.randomUUID();
		PrintStream out = System.out;
		ByteArrayOutputStream asterisk = new ByteArrayOutputStream();
		System.setOut(new PrintStream(asterisk, true));
		try {
			asterisk("App(a|b)", channelId);
		} finally {
			System.setOut(out);
		}
		// App(a|b) runs application App with argument a|b on the given channel.
		assertEquals("Asterisk channel " + channelId + " executes App [a|b]\n", asterisk.toString());
	}

	@Test
	public void refusesAsteriskApplicationWithoutCallOrUnparseable() throws Exception {
		// -10 when there is no channel, -11 when the application call does not parse.
		assertEquals(-10, asterisk("App(a|b)", null).resultCode);
		assertEquals(-11, asterisk("App(a|b", UUID.randomUUID()).resultCode);
	}
}

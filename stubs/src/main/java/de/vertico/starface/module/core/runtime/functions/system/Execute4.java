package de.vertico.starface.module.core.runtime.functions.system;

import de.vertico.commons.io.CircularByteArrayOutputStream;
import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for STARFACE's function that runs a shell command: runs it with bash, keeping at most
 * bufferSize bytes of its output and error output, and its exit code.
 */
public class Execute4 implements IBaseExecutable {

	public String command = "";

	public int bufferSize = 1024;

	public String output = "";

	public String errorOutput = "";

	public int resultCode = 0;

	@Override
	public void execute(IRuntimeEnvironment context) throws Exception {
		run("bash", "-c", command);
	}

	protected void run(String... commandLine) throws Exception {
		File out = File.createTempFile("execute", ".out");
		File err = File.createTempFile("execute", ".err");
		try {
			Process process = new ProcessBuilder(commandLine).redirectOutput(out).redirectError(err).start();
			process.getOutputStream().close();
			resultCode = process.waitFor();
			output = tail(out);
			errorOutput = tail(err);
		} finally {
			out.delete();
			err.delete();
		}
	}

	private String tail(File file) throws IOException {
		CircularByteArrayOutputStream buffer = new CircularByteArrayOutputStream(bufferSize);
		Files.copy(file.toPath(), buffer);
		return new String(buffer.toByteArray());
	}
}

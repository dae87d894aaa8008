package com.obmelix.common.starface.module.system;

import de.starface.bo.callhandling.actions.ModuleBusinessObject;
import de.starface.core.component.concurrent.ExecutorComponent;
import de.vertico.commons.io.CircularByteArrayOutputStream;
import de.vertico.starface.StarfaceReleaseInfo;
import de.vertico.starface.module.core.model.Visibility;
import de.vertico.starface.module.core.runtime.IAGIRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.annotations.Function;
import de.vertico.starface.module.core.runtime.annotations.InputVar;
import de.vertico.starface.module.core.runtime.annotations.OutputVar;
import de.vertico.starface.module.core.runtime.functions.callHandling.audio.StopBackgroundPlayback;
import de.vertico.starface.module.core.runtime.functions.system.Execute4;
import de.vertico.starface.module.core.runtime.functions.system.ExecuteAsRoot;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

@Function(visibility = Visibility.Private)
public class Cutie implements IBaseExecutable {

	// define a constant for the application user
	private static final String EXECUTE_USER = "moduleuser";

	private static final int DEFAULT_BUFFER_SIZE = 1024;

	private static final String SHELL_COMMAND = "Shell Command";

	private static final String ASTERISK_APPLICATION_COMMAND = "Asterisk Application Command";

	private static final String ASTERISK_CLI_COMMAND = "Asterisk CLI Command";

	/**
	 * Asterisk Application or Shell Command
	 * @param Command in Shell Command (Bash), Asterisk Application ({@code AppCommand(param1|param2()|etc)})...
	 */
	@InputVar(possibleValues={SHELL_COMMAND, ASTERISK_APPLICATION_COMMAND, ASTERISK_CLI_COMMAND})
	public String executeAs = SHELL_COMMAND;

	@InputVar
	public String command = "";

	@InputVar
	public boolean executeAsRoot = false;

	@InputVar
	public int bufferSize = DEFAULT_BUFFER_SIZE;

	@OutputVar
	public String output = "";

	@OutputVar
	public String errorOutput = "";

	@OutputVar
	public int resultCode = 0;

	private IRuntimeEnvironment context = null;

	@Override
	public void execute(IRuntimeEnvironment context) throws Exception {

		this.context = context;
		long startTime = System.currentTimeMillis();

		if(this.executeAs.equalsIgnoreCase(ASTERISK_APPLICATION_COMMAND)) {
			executeAsteriskApplicationCommand();
		} else if (isHardenedStarface()) {
			executeShellCommand();
		} else {
			context.getLog().debug("Executing " + this.executeAs + ": " + this.command);
			executeUnsecureShellCommand();
			context.getLog().debug("Execution took " + (System.currentTimeMillis() - startTime) + " ms");
		}
	}

	// hardened from version 6.4.3 on
	private boolean isHardenedStarface() {
		String[] versionStrings = StarfaceReleaseInfo.getVersion().split(Pattern.quote("."));
		List<Integer> versionParts = new ArrayList<Integer>(4);
		for (String versionString: versionStrings) {
			versionParts.add(Integer.parseInt(versionString));
		}

		if (versionParts.get(0) < 6) return false;
		if (versionParts.get(0) == 6 && versionParts.get(1) < 4) return false;
		if (versionParts.get(0) == 6 && versionParts.get(1)  == 4 && versionParts.get(2)  < 3) return false;
		return true;
	}

	private void executeShellCommand() throws Exception {
  		if (this.executeAsRoot) {
  			String scriptFile = "/var/starface/module/modules/repo/" + UUID.randomUUID().toString() + ".sh";

  			// create file to write
  			PrintWriter writer = new PrintWriter(scriptFile, "UTF-8");
  			// write shebang for bash
  			writer.println("#!/bin/bash");
  			writer.println(command);
  			writer.flush();
  			writer.close();
  			File script = new File(scriptFile);
  			script.setExecutable(true);

  			ExecuteAsRoot exe = new ExecuteAsRoot();
  			exe.commandFile = scriptFile;
  			exe.bufferSize = bufferSize;
  			exe.execute(context);
  			this.output = exe.output;
  			this.errorOutput = exe.errorOutput;
  			this.resultCode = exe.resultCode;

  			Files.delete(Paths.get(scriptFile));
  		} else {
  			Execute4 exe = new Execute4();
  			exe.command = command;
  			exe.bufferSize = bufferSize;
  			exe.execute(context);
  			this.output = exe.output;
  			this.errorOutput = exe.errorOutput;
  			this.resultCode = exe.resultCode;
  		}
	}

	private void executeUnsecureShellCommand() throws Exception {
		Process proc;
		if (this.executeAsRoot) {
			// run bash script as root
			proc = Runtime.getRuntime().exec("sudo -u root  bash -s");
			proc.getOutputStream().write(command.getBytes());
			proc.getOutputStream().close();
		} else {
			// create application user for application to avoid running as root user
			Runtime.getRuntime().exec("useradd " + EXECUTE_USER).waitFor();
			// run bash script as EXECUTE_USER
			proc = Runtime.getRuntime().exec("sudo -u "+ EXECUTE_USER + " bash -s");
			proc.getOutputStream().write(command.getBytes());
			proc.getOutputStream().close();
		}

		if (bufferSize > 0) {
			ScheduledExecutorService executor = context.provider().fetch(ExecutorComponent.class).getExecutorService();
			CountDownLatch countdown = new CountDownLatch(2);
			{
				CircularByteArrayOutputStream errOut = new CircularByteArrayOutputStream(bufferSize);
				copyStream(executor, proc.getErrorStream(), errOut, countdown);
				CircularByteArrayOutputStream stdOut = new CircularByteArrayOutputStream(bufferSize);
				copyStream(executor, proc.getInputStream(), stdOut, countdown);

				this.resultCode = proc.waitFor();
				countdown.await(10, TimeUnit.SECONDS);
				this.output = new String(stdOut.toByteArray());
				this.errorOutput = new String(errOut.toByteArray());
			}
		} else {
			this.resultCode = proc.waitFor();
		}
	}

	private void copyStream(ScheduledExecutorService executor, InputStream in, final OutputStream out, final CountDownLatch countdown) {
		executor.execute(new Runnable()	{
			@Override
			public void run() {
				try {
					IOUtils.copy(in, out);
				} catch (IOException e) {
					//ignore, stream is closed
				} finally {
					countdown.countDown();
				}
			}
		});
	}

	private void executeAsteriskApplicationCommand() throws Exception {

		UUID channelId = null;
		try {
			channelId = ((IAGIRuntimeEnvironment) context).getModelCall().getCaller().getCallLegId();
		} catch (Exception e) {
			// no active call; handled below
		}

		if(channelId == null) {
			context.getLog().error("Execute: No active channel exists. Execute as " + this.executeAs + " cannot operate without an active channel.");
			resultCode = -10;
			return;
		}

		// Split the 'command' string into the asterisk application name and asterisk parameter parts
		final String asteriskCommand = StringUtils.substringBefore(this.command, "(");
		String asteriskParameters = null;
		boolean isSuccessfullyParsed = false;
		if(StringUtils.isNotBlank(asteriskCommand)) {
			if (!asteriskCommand.equals(this.command)) {
				if (this.command.startsWith(asteriskCommand + "(") && this.command.endsWith(")")) {
					asteriskParameters = StringUtils.substringBeforeLast(StringUtils.substringAfter(this.command, "("), ")"); 
					isSuccessfullyParsed = true;
				}
			}
			else {
				isSuccessfullyParsed = true;
			}
		}
		
		// ensure that the Asterisk Application Command was parsed successfully
		if(!isSuccessfullyParsed) {
			context.getLog().error("Cannot parse this Asterisk Application Command: " + this.command + ". "
					+ "Please check the syntax to ensure that it is correct; AppCommand(param1|param2()|...)");
			resultCode = -11;
			return;
		}
		
		new StopBackgroundPlayback().execute((IAGIRuntimeEnvironment) context);

		ModuleBusinessObject moduleBusinessObject = context.provider().fetch(ModuleBusinessObject.class);
		moduleBusinessObject.executeAsteriskApplicationCommand(channelId, asteriskCommand, new String[]{asteriskParameters});
	}
}

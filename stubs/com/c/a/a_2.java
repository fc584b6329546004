// Stand-in for the obfuscated root-shell library's entry point and shell (not its code). It runs a
// command's lines in a shell process: su where a device's su binary exists, else sh.
package com.c.a;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeoutException;

public class a_2 {

	private final boolean root;

	private a_2(boolean root) {
		this.root = root;
	}

	/** Whether root access is given: only where a device's su binary exists. */
	public static boolean a() {
		return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
	}

	/** A shell, a root one when asked for and given. */
	public static a_2 a(boolean root) throws IOException, TimeoutException, com.c.a.a.a_2 {
		return new a_2(root);
	}

	/** Runs the command's lines and calls it back with each output line and the exit code. */
	public com.c.a.b.a_2 a(com.c.a.b.a_2 command) {
		try {
			ProcessBuilder builder = new ProcessBuilder(root && a() ? "su" : "sh", "-c",
					String.join("\n", command.commands));
			Process process = builder.redirectErrorStream(true).start();
			BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = output.readLine()) != null) {
				command.a(command.id, line);
			}
			command.a(command.id, process.waitFor());
		} catch (IOException | InterruptedException e) {
			command.b(command.id, e.toString());
		}
		return command;
	}
}

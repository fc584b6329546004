// Stand-in for the obfuscated root-shell library's command: its id, its lines and the callbacks
// that the shell (com.c.a.a_2) calls.
package com.c.a.b;

public abstract class a_2 {

	public final int id;
	public final String[] commands;

	public a_2(int id, String[] commands) {
		this.id = id;
		this.commands = commands;
	}

	/** One line of output. */
	public abstract void a(int id, String line);

	/** The command ended with this exit code. */
	public abstract void a(int id, int exitCode);

	/** The command could not run, for this reason. */
	public abstract void b(int id, String reason);
}

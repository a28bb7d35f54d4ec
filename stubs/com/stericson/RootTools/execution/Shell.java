/*
 * Stand-in for the RootTools library's shell: runs each added command with sh for real.
 */
package com.stericson.RootTools.execution;

public class Shell {

	/** Starts the command; its output lines reach Command.output, waitForFinish blocks until it ends. */
	public Command add(Command command) {
		command.start();
		return command;
	}
}

/*
 * Stand-in for the RootTools library's CommandCapture: a Command that keeps everything it prints.
 */
package com.stericson.RootTools.execution;

public class CommandCapture extends Command {

	private final StringBuilder mOutput = new StringBuilder();

	public CommandCapture(int id, String... commands) {
		super(id, commands);
	}

	@Override
	public void output(int id, String line) {
		mOutput.append(line).append('\n');
	}

	@Override
	public String toString() {
		return mOutput.toString();
	}
}

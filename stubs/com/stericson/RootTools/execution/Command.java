/*
 * Stand-in for the RootTools library's Command: its command lines run one after another with sh,
 * and every line they print on stdout is handed to output(id, line).
 */
package com.stericson.RootTools.execution;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public abstract class Command {

	private final int mId;
	private final String[] mCommands;
	private Thread mThread;

	public Command(int id, String... commands) {
		mId = id;
		mCommands = commands;
	}

	public abstract void output(int id, String line);

	void start() {
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				for (String command : mCommands) {
					runLine(command);
				}
			}
		});
		mThread.start();
	}

	private void runLine(String command) {
		try {
			Process process = new ProcessBuilder("sh", "-c", command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				output(mId, line);
			}
			process.waitFor();
		} catch (IOException e) {
			// sh could not start: the command prints nothing
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public void waitForFinish() throws InterruptedException {
		if (mThread != null) {
			mThread.join();
		}
	}
}

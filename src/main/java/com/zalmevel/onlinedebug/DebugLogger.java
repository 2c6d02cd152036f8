package com.zalmevel.onlinedebug;

import com.zalmevel.onlinedebug.data.DebugDataStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.zip.GZIPOutputStream;

/**
 * Writes everything the agent records under one folder: the saved traces, one text log for each
 * user, and error.log.
 */
public class DebugLogger {

	private File logDir;

	/**
	 * The folder is the agent argument; without one it is debuglog under the working directory.
	 */
	public DebugLogger(String dir) {
		if (dir == null || dir.trim().length() == 0) {
			dir = "debuglog";
		}
		this.logDir = new File(dir.trim());
	}

	/**
	 * Appends a line to <user>.log, the user being the login of the current request.
	 */
	public void log(String text) {
		String user = ThreadVar.session.get();
		append(user == null ? "debug.log" : user + ".log", text);
	}

	public void logError(String text) {
		append("error.log", text);
	}

	/**
	 * Serializes the store to logName under the folder, making the folders the name holds.
	 */
	public void saveDebugData(DebugDataStore store, String logName, boolean isCompress) {
		File file = new File(logDir, logName);
		file.getParentFile().mkdirs();
		try (OutputStream os = new FileOutputStream(file);
				ObjectOutputStream out = new ObjectOutputStream(isCompress ? new GZIPOutputStream(os) : os)) {
			out.writeObject(store);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private synchronized void append(String fileName, String text) {
		logDir.mkdirs();
		try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(logDir, fileName), true), "UTF-8")) {
			out.write(text);
			out.write('\n');
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

/*
 * A static logger that writes each message, prefixed with a timestamp, to standard output and
 * appends it to a daily file. The file sits in a "logs" folder under the system path, optionally
 * in a named subfolder. Errors go to a separate "-error" file for the same day, and stack traces
 * are written to both files. Every public entry point is static synchronized, so writes from
 * different threads run one at a time. out opens, writes and closes the file for each message.
 */
package com.yy.log;

import com.yy.util.string.StringUtil;
import com.yy.web.config.SystemConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {
	/**
	 * Cached base directory. An empty value means it has not been resolved yet.
	 */
	private static String systemPath = "";
	public static final String PATH = "logs";
	public static final String EXT = "log";
	public static boolean isDebug = true;

	private static String getSystemPath() {
		// Read lazily from SystemConfig on first use. An earlier call to setSystemPath takes
		// precedence.
		if (systemPath.isEmpty()) {
			systemPath = SystemConfig.getSystemPath();
			return systemPath;
		}
		return systemPath;
	}

	public static void setSystemPath(String path) {
		systemPath = SystemConfig.formatDirRelativePath(path);
	}

	private static String getOutFilePath(boolean isError, String dir) {
		// For dir "orders" this builds <systemPath>logs/orders/yyyyMMdd.log, or yyyyMMdd-error.log
		// for errors. With an empty dir the file goes directly under logs. Missing folders are
		// created, and the result of mkdirs is not checked.
		String folder = getSystemPath() + PATH + SystemConfig.FILE_SEPARATOR;
		if (!StringUtil.isEmpty(dir)) {
			folder += (dir + SystemConfig.FILE_SEPARATOR);
		}

		File folderFile = new File(folder);
		if (!folderFile.exists()) {
			folderFile.mkdirs();
		}

		String date = (new SimpleDateFormat("yyyyMMdd", Locale.CHINA)).format(new Date());
		return folder + date + (isError ? "-error" : "") + "." + Logger.EXT;
	}

	public synchronized static void debug(String info) {
		// isDebug is a public mutable flag. While it is false, debug messages are dropped and log
		// and error still write.
		if (isDebug) {
			log(info);
		}
	}

	public synchronized static void debug(String info, String dir) {
		if (isDebug) {
			log(info, dir);
		}
	}

	public synchronized static void log(String info) {
		log(info, "");
	}

	public synchronized static void log(String info, String dir) {
		out(getOutFilePath(false, dir), info);
	}

	public synchronized static void error(String error) {
		error(error, "");
	}

	public synchronized static void error(String error, String dir) {
		out(getOutFilePath(true, dir), error);
	}

	public synchronized static void printStackTrace(Exception e) {
		printStackTrace(e, "");
	}

	public synchronized static void printStackTrace(Exception e, String dir) {
		printStackTrace("", e, dir);
	}

	/**
	 * Builds the text as the message, then the exception's message, then one stack frame per line.
	 * A null exception leaves only the message. If both are absent, only the timestamp is written.
	 */
	public synchronized static void printStackTrace(String message, Exception e, String dir) {
		StringBuffer error = new StringBuffer("");
		if (message != null && !message.isEmpty()) {
			error.append(message).append(SystemConfig.LINE_SEPARATOR);
		}

		if (e != null) {
			error.append(e.getMessage()).append(SystemConfig.LINE_SEPARATOR);
			for (StackTraceElement element : e.getStackTrace()) {
				error.append(element).append(SystemConfig.LINE_SEPARATOR);
			}
		}

		String errorStr = error.toString();
		// The same text goes to the normal log and to the error log.
		log(errorStr, dir);
		error(errorStr, dir);
	}

	public synchronized static void printStackTrace(String message, Exception e) {
		StringBuffer error = new StringBuffer("");
		if (message != null && !message.isEmpty()) {
			error.append(message).append(SystemConfig.LINE_SEPARATOR);
		}

		if (e != null) {
			error.append(e.getMessage()).append(SystemConfig.LINE_SEPARATOR);
			for (StackTraceElement element : e.getStackTrace()) {
				error.append(element).append(SystemConfig.LINE_SEPARATOR);
			}
		}

		String errorStr = error.toString();
		log(errorStr);
		error(errorStr);
	}

	/**
	 * This method is not synchronized itself, but only the synchronized public methods call it.
	 */
	private static void out(String file, String message) {
		String date = (new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss E]", Locale.CHINA))
				.format(new Date());
		message = date + " " + message + SystemConfig.LINE_SEPARATOR;
		System.out.print(message);

		BufferedWriter out = null;
		try {
			// The file is opened in append mode with UTF-8. Any failure is printed to stderr and
			// swallowed, so logging does not throw to its caller.
			OutputStreamWriter os = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
			out = new BufferedWriter(os);
			out.write(message);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}

/*
 * Static logging front that sends each message to every Loggable registered under a tag. A
 * LogcatPrinter is registered as "LogCat" when the class loads. The per-level helpers all lead
 * into println. println passes the shared level (default WARN) and the message priority to each
 * sink's isLoggable, and that sink decides whether to print. printLogBeforeInitialize raises
 * verbosity for a single message and then restores the previous level.
 */
package com.pridalio.android.gamebase.base.log;

import log.android.LogcatPrinter;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Iterator;

public class Logger {
	public static final String LOGCAT = "LogCat";

	/**
	 * These numbers equal android.util.Log's priorities, from VERBOSE 2 to ASSERT 7.
	 */
	public static final int VERBOSE = 2;
	public static final int DEBUG = 3;
	public static final int INFO = 4;
	public static final int WARN = 5;
	public static final int ERROR = 6;
	public static final int ASSERT = 7;

	/**
	 * Shared by all sinks; println does not compare it itself but passes it to each Loggable's
	 * isLoggable.
	 */
	private static int sLevel = WARN;
	/**
	 * Registering a tag that already exists replaces the earlier sink.
	 */
	private static HashMap<String, Loggable> sLogs = new HashMap<String, Loggable>();

	static {
		addLoggable(LOGCAT, new LogcatPrinter());
	}

	public static void setLogLevel(int level) {
		sLevel = level;
	}

	public static int getLogLevel() {
		return sLevel;
	}

	public static void addLoggable(String tag, Loggable loggable) {
		sLogs.put(tag, loggable);
	}

	public static Loggable removeLoggable(String tag) {
		return sLogs.remove(tag);
	}

	public static void setMessagePrefix(String tag, String messagePrefix) {
		// Unknown tags and null entries are ignored without error.
		if (sLogs.containsKey(tag) == false) {
			return;
		}

		Loggable loggable = sLogs.get(tag);

		if (loggable == null) {
			return;
		}

		loggable.setMessagePrefix(messagePrefix);
	}

	public static void v(String tag, String msg) {
		v(tag, msg, null);
	}

	public static void v(String tag, String msg, Throwable tr) {
		println(VERBOSE, tag, msg, tr);
	}

	public static void d(String tag, String msg) {
		d(tag, msg, null);
	}

	public static void d(String tag, String msg, Throwable tr) {
		println(DEBUG, tag, msg, tr);
	}

	public static void i(String tag, String msg) {
		i(tag, msg, null);
	}

	public static void i(String tag, String msg, Throwable tr) {
		println(INFO, tag, msg, tr);
	}

	public static void w(String tag, String msg) {
		w(tag, msg, null);
	}

	public static void w(String tag, Throwable tr) {
		w(tag, null, tr);
	}

	public static void w(String tag, String msg, Throwable tr) {
		println(WARN, tag, msg, tr);
	}

	public static void e(String tag, String msg) {
		e(tag, msg, null);
	}

	public static void e(String tag, String msg, Throwable tr) {
		println(ERROR, tag, msg, tr);
	}

	public static void wtf(String tag, String msg) {
		wtf(tag, msg, null);
	}


	public static void wtf(String tag, Throwable tr) {
		wtf(tag, null, tr);
	}

	public static void wtf(String tag, String msg, Throwable tr) {
		println(ASSERT, tag, msg, tr);
	}

	public static void println(int priority, String tag, String msg) {
		println(priority, tag, msg, null);
	}

	public static void println(int priority, String tag, String msg, Throwable tr) {
		// Iterates in HashMap order, so sinks receive a message in no fixed order.
		Iterator<String> iterator = sLogs.keySet().iterator();

		while (iterator.hasNext()) {
			String key = iterator.next();
			Loggable loggable = sLogs.get(key);

			if (loggable == null) {
				continue;
			}

			if (loggable.isLoggable(sLevel, priority) == false) {
				continue;
			}
			
			String messagePrefix = loggable.getMessagePrefix();
			
			loggable.println(
	    		priority,
	    		tag,
	    		!TextUtils.isEmpty(messagePrefix) ? "[" + messagePrefix + "] " + msg : msg,
	    		tr);
		}
	}

	public static void printLogBeforeInitialize(int level, @NonNull String tag, @NonNull String message) {
		int orgLevel = getLogLevel();

		setLogLevel(VERBOSE);

		// A level outside 2 to 7 matches no case and prints nothing, but the saved level is still
		// restored below.
		switch(level) {
			case ASSERT:
				wtf(tag, message);
				break;
			case WARN:
				w(tag, message);
				break;
			case INFO:
				i(tag, message);
				break;
			case DEBUG:
				d(tag, message);
				break;
			case ERROR:
				e(tag, message);
				break;
			case VERBOSE:
				v(tag, message);
				break;
		}

		// Restores the saved level only if the level is still VERBOSE, so a level changed by a
		// sink during printing is kept.
		if (getLogLevel() == VERBOSE) {
			setLogLevel(orgLevel);
		}
	}
}

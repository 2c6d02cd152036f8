/*
 * Fans each recording call out to every DebugData it holds, in array order. A request matched by
 * both the automatic and the manual configuration is therefore recorded into both. It keeps no
 * state beyond that array.
 */
package com.zalmevel.onlinedebug.handler;

import com.zalmevel.onlinedebug.data.DebugData;

import java.util.Map;

public class DebugTracker {
	private DebugData[] trackerItems;

	/**
	 * Stores the given array itself. DebugConfig builds it with one or two entries, automatic
	 * before manual.
	 */
	public DebugTracker(DebugData[] trackerItems) {
		this.trackerItems = trackerItems;
	}

	public DebugData[] getTrackerItems() {
		return trackerItems;
	}

	public void setTrackerItems(DebugData[] trackerItems) {
		this.trackerItems = trackerItems;
	}

	public void putPageParam(String path, Map params) {
		for (int i = 0; i < trackerItems.length; i++) {
			trackerItems[i].putPageParam(path, params);
		}
	}

	public void touchLine(String className, int lineNumber) {
		for (int i = 0; i < trackerItems.length; i++) {
			trackerItems[i].touchLine(className, lineNumber);
		}
	}

	public void recordArgs(Object[] varArgs, String method, String className,
			int lineNumber) {
		for (int i = 0; i < trackerItems.length; i++) {
			trackerItems[i].recordArgs(varArgs, method, className, lineNumber);
		}
	}

	public void recordVar(Object value, Object self, Object[] args,
			String className, int lineNumber) {
		for (int i = 0; i < trackerItems.length; i++) {
			trackerItems[i].recordVar(value, self, args, className, lineNumber);
		}
	}

	public void recordParameter(String value, Object[] key) {
		for (int i = 0; i < trackerItems.length; i++) {
			trackerItems[i].recordParameter(value, key);
		}
	}

	public void recordParameters(String[] values, Object[] key) {
		for (int i = 0; i < trackerItems.length; i++) {
			trackerItems[i].recordParameters(values, key);
		}
	}

	/**
	 * Called by the top-level DebugInvoker when its request finishes.
	 */
	public void save() {
		for (int i = 0; i < trackerItems.length; i++) {
			trackerItems[i].save();
		}
	}

	/**
	 * Called after DebugInvoker redefines a JSP's classes, with that JSP's class name.
	 */
	public void setRedefined(String className) {
		for (int i = 0; i < trackerItems.length; i++) {
			trackerItems[i].setRedefined(className);
		}
	}
}

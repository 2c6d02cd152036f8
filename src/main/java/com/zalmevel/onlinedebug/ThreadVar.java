package com.zalmevel.onlinedebug;

import com.zalmevel.onlinedebug.handler.DebugInvoker;
import com.zalmevel.onlinedebug.handler.DebugTracker;

import java.util.LinkedList;
import java.util.List;

/**
 * Debug state of the request running on the current thread.
 */
public class ThreadVar {
	// loginid of the logged-in user; DebugLogger names the user's log file after it
	public static ThreadLocal<String> session = new ThreadLocal<String>();

	// path of the top-level request
	public static ThreadLocal<String> threadName = new ThreadLocal<String>();

	// tracker of the current request
	public static ThreadLocal<DebugTracker> tracker = new ThreadLocal<DebugTracker>();

	// one DebugInvoker for the request and for each include within it
	public static ThreadLocal<LinkedList<DebugInvoker>> invokers = new ThreadLocal<LinkedList<DebugInvoker>>();

	// arguments of a watched call, last in first out
	public static ThreadLocal<LinkedList> methodArgs = new ThreadLocal<LinkedList>();

	// the same arguments in the order they were recorded
	public static ThreadLocal<List> methodArgsInOrder = new ThreadLocal<List>();
}

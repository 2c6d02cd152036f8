/*
 * Wraps one servlet request or include. before decides whether the request is tracked: it creates
 * and stores the thread's tracker for a top-level request, reuses the outer tracker for an
 * include, and redefines cached JSP classes. after records the parameters and, for the top-level
 * request only, clears the thread's tracker and saves it.
 */
package com.zalmevel.onlinedebug.handler;

import com.zalmevel.onlinedebug.DebugAgent;
import com.zalmevel.onlinedebug.ThreadVar;
import com.zalmevel.onlinedebug.util.Util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class DebugInvoker {
	/**
	 * Matched case-sensitively against the text after the last dot in the path.
	 */
	private static Set<String> excludeExt = new HashSet<String>();
	static {
		excludeExt.add("js");
		excludeExt.add("css");
		excludeExt.add("jpg");
		excludeExt.add("gif");
		excludeExt.add("png");
		excludeExt.add("html");
		excludeExt.add("htm");
		excludeExt.add("vbs");
		excludeExt.add("xml");
		excludeExt.add("log");
		excludeExt.add("exe");
		excludeExt.add("cur");

		excludeExt.add("swf");
	}

	private boolean isTop = false;
	private boolean isMultipart = false;
	private String path = null;
	private DebugTracker tracker = null;

	public void before(Object request, Object response) {
		HttpServletRequest req = (HttpServletRequest) request;
		// The servlet container sets this attribute only on included requests, so its absence
		// marks the top-level request.
		path = (String) req.getAttribute("javax.servlet.include.request_uri");
		if (path == null) {
			isTop = true;
			path = req.getRequestURI();
		}
		String ext = null;
		int dot = path.lastIndexOf(".");
		if (dot != -1) {
			ext = path.substring(dot + 1);
		}
		// Returning here leaves tracker null, so after also skips this request.
		if(ext!=null &&excludeExt.contains(ext)){
			return;
		}
		if (path != null && path.startsWith("/debug/")) {
			return;
		}
		// getSession(true) creates a session if none exists. When no user is stored, a fixed login
		// id is used.
		Object user = req.getSession(true).getAttribute("weaver_user@bean");
		String contentType = req.getContentType();
		if (contentType != null
				&& contentType.toLowerCase().startsWith("multipart/form-data")) {
			isMultipart = true;
		}
		if (isTop) {
			String loginId = null;
			if (user == null) {
				loginId = "m999999999";
			} else {
				loginId = (String) Util.getFieldValue(user, "loginid");
			}
			DebugConfig debugConfig = DebugConfig.getInstance();
			tracker = debugConfig.getTracker(path, loginId, null, isMultipart);
			if (tracker != null) {
				ThreadVar.tracker.set(tracker);
			}
		} else {
			tracker = ThreadVar.tracker.get();
		}
		if (tracker == null) {
			return;
		}
		if (path.endsWith(".jsp")) {
			String className = Util.jspPath2Class(path);
			// remove takes the cached classes out of the cache, so each cached batch is redefined
			// only once.
			List<Class> classes = DebugAgent.jspClassCache.remove(className);
			if (classes != null) {
				for (Class c : classes) {
					DebugAgent.reDefineClass(c);
				}
				if (tracker != null) {
					tracker.setRedefined(className);
				}
				return;
			}
		}
	}

	public void after(Object request, Object response) {
		HttpServletRequest req = (HttpServletRequest) request;
		if (tracker == null) {
			return;
		}
		// For non-multipart requests, the parameter map is copied into a new map before it is
		// stored.
		if (!isMultipart) {
			Map pm = req.getParameterMap();
			Map params = new HashMap();
			params.putAll(pm);
			tracker.putPageParam(path, params);
		}
		if (isTop) {
			// The tracker is removed first, so the thread is cleared even if save throws.
			ThreadVar.tracker.remove();
			tracker.save();
		}
	}
}

/*
 * While the debug agent is active, tags the request thread with the logged-in user's login id and,
 * for top-level requests, the page path. It also redefines classes cached for a requested JSP and
 * records a copy of the request parameters under that path before calling the chain. Requests pass
 * straight through when debugging is off, when the path is under /debug/, or when the session
 * lacks the user attribute.
 */
package com.zalmevel.onlinedebug.webapp;

import com.zalmevel.onlinedebug.DebugAgent;
import com.zalmevel.onlinedebug.ThreadVar;
import com.zalmevel.onlinedebug.data.VarClassData;
import com.zalmevel.onlinedebug.data.VarLineData;
import com.zalmevel.onlinedebug.handler.DebugHandler;
import com.zalmevel.onlinedebug.util.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class DebugFilter implements Filter {

	public void destroy() {

	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

		HttpServletRequest req = (HttpServletRequest) request;
		boolean isIncPage = true;
		if (!DebugAgent.isDebugging) {
			chain.doFilter(request, response);
			return;
		}
		// The container sets this attribute only on included requests, so null means a top-level
		// request and its own URI is used.
		String path = (String) req.getAttribute("javax.servlet.include.request_uri");
		if (path == null) {
			isIncPage = false;
			path = req.getRequestURI();
		}

		if (path != null && path.startsWith("/debug/")) {// 过滤调试控制台本身
			chain.doFilter(request, response);
			return;
		}
		Object user = req.getSession(true).getAttribute("weaver_user@bean");

		if (user != null) {
			// 指定用户调试信息查看
			String loginId = (String)Util.getFieldValue(user, "loginid"); 
			ThreadVar.session.set(loginId);
			if (path.endsWith(".jsp")) {
				String className = Util.jspPath2Class(path);
				// remove() empties the cache entry, so the classes are redefined once per caching,
				// on the next request for this JSP.
				List<Class> classes = DebugAgent.jspClassCache.remove(className);
				if (classes != null) {
					for (Class c : classes) {
						DebugAgent.reDefineClass(c);
					}
					VarClassData<Integer, VarLineData> varClassData = DebugAgent.debugData.getVarDataMap().get(className);
					if (varClassData != null) {
						varClassData.setNeedRedefine(false);
					}
				}

			}
			if (!isIncPage) {
				ThreadVar.threadName.set(path);
			}

			Map param = request.getParameterMap();
			Map pm = new HashMap();
			pm.putAll(param);
			DebugHandler.putPageParam(path, pm);
			try {
				chain.doFilter(request, response);
			} finally {
				// Only the top-level request clears the login id, so an included page keeps the
				// one set for its enclosing request.
				if (!isIncPage && ThreadVar.session != null)
					ThreadVar.session.remove();
			}
		}else {
			chain.doFilter(request, response);
		}
	}

	public void init(FilterConfig filterConfig) throws ServletException {
	}

}

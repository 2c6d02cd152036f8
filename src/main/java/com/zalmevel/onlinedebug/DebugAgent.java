package com.zalmevel.onlinedebug;

import com.zalmevel.onlinedebug.data.DebugData;
import com.zalmevel.onlinedebug.data.Jsp2JavaLineMap;
import com.zalmevel.onlinedebug.data.VarClassData;
import com.zalmevel.onlinedebug.data.VarLineData;
import com.zalmevel.onlinedebug.instrument.WClassFileTransformer;
import com.zalmevel.onlinedebug.instrument.invoker.InvokerClassFileTransformer;
import com.zalmevel.onlinedebug.instrument.multipart.MultipartClassFileTransformer;
import com.zalmevel.onlinedebug.util.Util;

import java.io.File;
import java.lang.instrument.Instrumentation;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The agent's start (-javaagent:<jar>=<log dir>) and the state that the rewritten classes, the
 * web application's servlet and filter and the console share.
 */
public class DebugAgent {

	public static boolean isDebugging = false;

	/**
	 * Watched lines that the rewrite reads; Util's console calls edit it.
	 */
	public static DebugData debugData = new DebugData();

	/**
	 * Lower-cased JSP class name -> loaded classes waiting to be redefined on their next request.
	 */
	public static Map<String, List<Class>> jspClassCache = new ConcurrentHashMap<String, List<Class>>();

	/**
	 * JSP class name -> JSP path from the web root, filled by initDebug.
	 */
	public static Map<String, String> jspClass2Path = new ConcurrentHashMap<String, String>();

	public static Jsp2JavaLineMap jsp2JavaLineMap = null;

	// Resin: /a/b.jsp is compiled to _jsp._a._b__jsp; pages under /debug/ are never traced
	public static String workPrefix = "/jsp";

	public static String workClassPrefix = "_jsp.";

	public static String debugJspPrefix = "_jsp._debug.";

	public static DebugLogger logger = new DebugLogger(null);

	private static Instrumentation instrumentation;

	public static void premain(String agentArgs, Instrumentation inst) {
		instrumentation = inst;
		logger = new DebugLogger(agentArgs);
		isDebugging = true;
		WClassFileTransformer transformer = new WClassFileTransformer();
		transformer.setDebugData(debugData);
		inst.addTransformer(transformer, true);
		inst.addTransformer(new InvokerClassFileTransformer());
		inst.addTransformer(new MultipartClassFileTransformer());
	}

	/**
	 * Called by InitDebug with the web root: JSP sources are read there, their generated java
	 * files under WEB-INF/work.
	 */
	public static void initDebug(String rootPath) {
		jsp2JavaLineMap = new Jsp2JavaLineMap(rootPath, rootPath + "/WEB-INF/work");
		addJspPaths(new File(rootPath), "");
	}

	private static void addJspPaths(File dir, String path) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			String p = path + "/" + f.getName();
			if (f.isDirectory()) {
				addJspPaths(f, p);
			} else if (p.endsWith(".jsp")) {
				jspClass2Path.put(Util.jspPath2Class(p), p);
			}
		}
	}

	/**
	 * Makes changed watches take effect on loaded classes: each loaded class that debugData's var
	 * map marks for redefinition is, if a JSP class, left in jspClassCache for its next request,
	 * and is otherwise redefined now.
	 */
	public static void reDefineClasses() {
		Map<String, VarClassData<Integer, VarLineData>> varDataMap = debugData.getVarDataMap();
		for (Class c : instrumentation.getAllLoadedClasses()) {
			String name = c.getName();
			if (name.endsWith("__jsp")) {
				name = name.toLowerCase();
			}
			VarClassData<Integer, VarLineData> varClassData = varDataMap.get(name);
			if (varClassData == null || !varClassData.isNeedRedefine()) {
				continue;
			}
			if (name.endsWith("__jsp")) {
				List<Class> list = jspClassCache.get(name);
				if (list == null) {
					list = new ArrayList<Class>();
					jspClassCache.put(name, list);
				}
				list.add(c);
			} else {
				reDefineClass(c);
			}
		}
	}

	/**
	 * Runs the retransforming transformers again on the class's original bytes.
	 */
	public static void reDefineClass(Class clazz) {
		try {
			instrumentation.retransformClasses(clazz);
		} catch (Exception e) {
			e.printStackTrace();
			logger.logError("cannot redefine class:" + clazz.getName() + " " + e);
		}
	}
}

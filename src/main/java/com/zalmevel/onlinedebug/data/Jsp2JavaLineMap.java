/*
 * Lazily builds and caches, per JSP class name, a map from generated Java line numbers to JSP line
 * numbers, using Jsp2JavaLine over the JSP root and work directories. getJspLnByJavaLn builds a
 * class's map on its first lookup and returns -1 for unmapped lines; clear drops the cache so maps
 * are rebuilt.
 */
package com.zalmevel.onlinedebug.data;

import com.zalmevel.onlinedebug.DebugAgent;
import com.zalmevel.onlinedebug.webapp.Jsp2JavaLine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 缓存jsp编译后的java行号到jsp行号的映射<br>
 */
public class Jsp2JavaLineMap {

	/**
	 * className
	 * javaLn jspLn
	 */
	private Map<String, Map<Integer, Integer>> java2jspMap = new ConcurrentHashMap<String, Map<Integer, Integer>>();

	/**
	 * jsp文件所在的根目录
	 */
	private String jspRoot;

	/**
	 * jsp编译文件所在的work目录
	 */
	private String workRoot;

	public Jsp2JavaLineMap(String jspRoot, String workRoot) {
		this.jspRoot = jspRoot;
		this.workRoot = workRoot;
	}

	/**
	 * 由jsp类的java行号取得jsp行号
	 * @param jspClassName
	 * @param lineNumber
	 * @return jsp行号，没有对应时为-1
	 */
	synchronized public int getJspLnByJavaLn(String jspClassName, int lineNumber) {

		// Being synchronized, two first lookups of one class build its map only once.
		Map<Integer, Integer> map = java2jspMap.get(jspClassName);
		if (map == null) {
			// 第一次访问该类时初始化行号映射
			initOneLineMap(jspClassName);
			map = java2jspMap.get(jspClassName);

		}
		Integer ret = map.get(lineNumber);
		if (ret == null) {
			return -1;
		} else {
			return ret.intValue();
		}
	}

	private void initOneLineMap(String jspClassName) {

		String jspPath = DebugAgent.jspClass2Path.get(jspClassName);
		Jsp2JavaLine j2j = new Jsp2JavaLine(jspRoot, workRoot, DebugAgent.workPrefix, jspPath);
		Map<Integer, Integer> oneMap = j2j.initLineMap();
		java2jspMap.put(jspClassName, oneMap);
	}

	public void clear() {
		this.java2jspMap.clear();
	}

}

/*
 * Describes one tracked page path, with an alias and a set of allowed values for each request
 * parameter, parsed from a compact string.
 */
package com.zalmevel.onlinedebug.handler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 
 * 该类的作用就是跟踪相应的方法/页面
 */
public class UrlItem {

	private String path;

	private String alias;
	// 页面属性过滤
	private Map<String, Set<String>> paramsFilter = new HashMap<String, Set<String>>();

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public Map<String, Set<String>> getParamsFilter() {
		return paramsFilter;
	}

	public void setParamsFilter(Map<String, Set<String>> paramsFilter) {
		this.paramsFilter = paramsFilter;
	}

	// a=1,2,3;b=3;c=4;
	public void setParams(String paramStr) {
		// For a=1,2,3;b=3;c=4 this gives a -> {1,2,3}, b -> {3} and c -> {4}. Pieces without '='
		// are skipped, repeated keys merge into one set, nothing is trimmed, and a= adds an empty
		// string.
		if (paramStr != null) {
			String[] items = paramStr.split(";");
			for (String item : items) {
				int idx = item.indexOf("=");
				if (idx != -1) {
					Set<String> set;
					String key =item.substring(0,idx);
					set=paramsFilter.get(key);
					if(set==null){
						set = new HashSet<String>();
						paramsFilter.put(key, set);
					}
					 
					String values = item.substring(idx + 1);
					String[] valueArray = values.split(",");
					for (String v : valueArray) {
						set.add(v);
					}
				}
			}
		}
	}
}

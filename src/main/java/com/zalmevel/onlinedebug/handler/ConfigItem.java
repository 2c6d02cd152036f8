/*
 * Holds one debug configuration and turns each matching request into a DebugData record.
 * getTrackerItem checks the path against the URL filter and the user against the user set, where
 * an empty filter or set matches everything. It then copies this item's settings into the record
 * and numbers the record per path. The method is synchronized, so the counters in seqMap advance
 * one request at a time.
 */
package com.zalmevel.onlinedebug.handler;

import com.zalmevel.onlinedebug.data.DebugData;
import com.zalmevel.onlinedebug.data.VarClassData;
import com.zalmevel.onlinedebug.data.VarLineData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ConfigItem {
	public static int CONFIG_TYPE_MANUAL = 1;
	public static int CONFIG_TYPE_AUTO = 2;
	
	/**
	 * Shared by all instances: getManualSeqCount returns 10000, then 10001, and so on, one value
	 * per call.
	 */
	public static int manualSeqCount = 10000;
	
	private int type =CONFIG_TYPE_MANUAL; 
	private int manualSeq = 10000;
	private boolean isCompress=false;
	private Set<String> userMap = new HashSet<String>();
	private Map<String, UrlItem> urlFilter = new HashMap<String, UrlItem>();
	private String logMark;
	private Map<String, VarClassData<Integer, VarLineData>> varDataMap = new HashMap<String, VarClassData<Integer, VarLineData>>();
	private Map<String, Integer> seqMap = new HashMap<String, Integer>();
	
	public ConfigItem(int type){
		this.type = type;
	}
	
	public static int getManualSeqCount() {
		return manualSeqCount++;
	}
	
	public int getManualSeq() {
		return manualSeq;
	}

	public void setManualSeq(int manualSeq) {
		this.manualSeq = manualSeq;
	}

	public boolean isCompress() {
		return isCompress;
	}

	public void setCompress(boolean isCompress) {
		this.isCompress = isCompress;
	}

	/**
	 * Adds names to the existing set instead of replacing it. Names are split on commas without
	 * trimming, so "a, b" stores "a" and " b". A null argument leaves the set unchanged.
	 */
	public void setUserMap(String users) {
		if (users != null) {
			String[] userArray = users.split(",");
			for (String u : userArray) {
				userMap.add(u);
			}
		}
	}

	/**
	 * Keyed by path, so a second item with the same path replaces the first.
	 */
	public void addUrlItem(UrlItem ui) {
		urlFilter.put(ui.getPath(), ui);
	}

	public String getLogMark() {
		return logMark;
	}

	public void setLogMark(String logMark) {
		this.logMark = logMark;
	}

	public Map<String, VarClassData<Integer, VarLineData>> getVarDataMap() {
		return varDataMap;
	}

	public void setVarDataMap(
			Map<String, VarClassData<Integer, VarLineData>> varDataMap) {
		this.varDataMap = varDataMap;
	}

	public synchronized DebugData getTrackerItem(String path, String user, Map params,boolean isMultipart) {
		if (urlFilter.size() > 0) {
			if (!urlFilter.containsKey(path)) {
				return null;
			}
		}
		if (userMap.size() > 0) {
			if (!userMap.contains(user)) {
				return null;
			}
		}
		DebugData debugData= new DebugData();
		debugData.setPath(path);
		debugData.setUser(user);
		debugData.setLogMark(logMark);
		debugData.setUrlFilter(urlFilter);
		debugData.setVarDataMap(varDataMap);
		debugData.setType(type);
		debugData.setManualSeq(manualSeq);
		debugData.setCompress(isCompress);
		
		// The first accepted request for a path gets 0 and later ones get 1, 2 and so on; rejected
		// requests do not advance the count.
		Integer seq = seqMap.get(path);
		if(seq==null){
			seq = 0;
			seqMap.put(path, seq);
		}else{
			seq++;
			seqMap.put(path, seq);
		}
		debugData.setSeq(seq);
		
		return debugData;

	}
}

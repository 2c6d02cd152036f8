/*
 * Serializable holder for a DebugData's tracking state, filled by DebugData.toStore and read back
 * by DebugData.fromStore; it only keeps and returns the references it is given.
 */
package com.zalmevel.onlinedebug.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DebugDataStore implements Serializable{

	private static final long serialVersionUID = 1L;
	// 一行的触发次数
	private int touchMaxCount = Integer.MAX_VALUE;

	// 跟踪模式
	private int trackType = DebugData.TRACK_TYPE_ALL;

	/**
	 * Copied one-for-one with touchMaxCount and trackType; touchMaxCount defaults here to
	 * Integer.MAX_VALUE, not DebugData's 100, so a store not filled by toStore sets no per-line
	 * cap on lineSeq after fromStore.
	 */
	private boolean isTrackSeq = true;

	private String path;
	
	/**
	 * Per-class variable settings; DebugData.clear does not empty this map.
	 */
	private Map<String, VarClassData<Integer, VarLineData>> varDataMap = new HashMap<String, VarClassData<Integer, VarLineData>>();
	
	/**
	 * This map, class2classId, touchedLines and extParams start null, so a store should be filled
	 * through toStore before being passed to fromStore.
	 */
	private Map<Integer, String> classId2class = null;
	
	private Map<String, Integer> class2classId = null;
	
	public Map<String, String> jspClass2Path = new HashMap<String, String>();

	/**
	 * Serializing the store requires LineData, used here and in lineSeq, and VarLineData to be
	 * serializable, or Java serialization fails.
	 */
	private Map<LineData, Integer> touchedLines = null;
	
	private List<LineData> lineSeq = new ArrayList<LineData>();
	
	/**
	 * url请求参数
	 */
	private Map<String, Map> pageParams =new HashMap<String,Map>();
	
	/**
	 * 抓取的额外参数
	 */
	private Map<String,Object> extParams = null;

	
	
	public int getTouchMaxCount() {
		return touchMaxCount;
	}

	public void setTouchMaxCount(int touchMaxCount) {
		this.touchMaxCount = touchMaxCount;
	}

	public int getTrackType() {
		return trackType;
	}

	public void setTrackType(int trackType) {
		this.trackType = trackType;
	}

	public boolean isTrackSeq() {
		return isTrackSeq;
	}

	public void setTrackSeq(boolean isTrackSeq) {
		this.isTrackSeq = isTrackSeq;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Map<String, VarClassData<Integer, VarLineData>> getVarDataMap() {
		return varDataMap;
	}

	public void setVarDataMap(Map<String, VarClassData<Integer, VarLineData>> varDataMap) {
		this.varDataMap = varDataMap;
	}

	public Map<Integer, String> getClassId2class() {
		return classId2class;
	}

	public void setClassId2class(Map<Integer, String> classId2class) {
		this.classId2class = classId2class;
	}

	public Map<String, Integer> getClass2classId() {
		return class2classId;
	}

	public void setClass2classId(Map<String, Integer> class2classId) {
		this.class2classId = class2classId;
	}

	public Map<String, String> getJspClass2Path() {
		return jspClass2Path;
	}

	public void setJspClass2Path(Map<String, String> jspClass2Path) {
		this.jspClass2Path = jspClass2Path;
	}

	public Map<LineData, Integer> getTouchedLines() {
		return touchedLines;
	}

	public void setTouchedLines(Map<LineData, Integer> touchedLines) {
		this.touchedLines = touchedLines;
	}

	public List<LineData> getLineSeq() {
		return lineSeq;
	}

	public void setLineSeq(List<LineData> lineSeq) {
		this.lineSeq = lineSeq;
	}

	public Map<String, Map> getPageParams() {
		return pageParams;
	}

	public void setPageParams(Map<String, Map> pageParams) {
		this.pageParams = pageParams;
	}

	public Map<String, Object> getExtParams() {
		return extParams;
	}

	public void setExtParams(Map<String, Object> extParams) {
		this.extParams = extParams;
	}



}

/*
 * Helpers for the debug agent: they read and write possibly nested fields by a dotted path, map
 * between JSP paths and generated class names, and edit a DebugData's map from class name to
 * per-line variable settings. Adding a line, moving one or toggling one marks that class's
 * VarClassData for redefinition. Export and import convert between DebugData and DebugDataStore,
 * removing or restoring DebugAgent.workClassPrefix on names ending in "__jsp".
 */
package com.zalmevel.onlinedebug.util;

import com.zalmevel.onlinedebug.DebugAgent;
import com.zalmevel.onlinedebug.data.DebugData;
import com.zalmevel.onlinedebug.data.DebugDataStore;
import com.zalmevel.onlinedebug.data.VarClassData;
import com.zalmevel.onlinedebug.data.VarLineData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Util {
	/**
	 * Walks a dotted path one segment at a time. The part before the first '.' is read from obj
	 * and the rest is resolved recursively on that value, so "a.b.c" reads a, then b on it, then
	 * c. Only fields declared on the object's own runtime class are found, not inherited ones. A
	 * null link, a missing field or a null obj all end in null, because every exception is
	 * swallowed.
	 */
	public static Object getFieldValue(Object obj, String name){
		try{
			int idx = name.indexOf('.');
			if(idx != -1){
				String left = name.substring(0, idx);
				String right = name.substring(idx + 1);
				Field field = obj.getClass().getDeclaredField(left);
				field.setAccessible(true);
				Object subObj = field.get(obj);
				if(subObj == null)
					return null;
				return getFieldValue(subObj, right);
			}
			else{
				Field field = obj.getClass().getDeclaredField(name);
				field.setAccessible(true);
				return field.get(obj);
			}
		}
		catch(Exception e){
			
		}
		return null;
	}
	
	/**
	 * Splits at the last '.', so for "a.b.c" the holder is found by reading "a.b" through
	 * getFieldValue and field c is set on it. A null holder makes the call do nothing, and a
	 * missing field or a wrong value type only prints a stack trace.
	 */
	public static void setFieldValue(Object obj, String name, Object value){
		try{
			int idx = name.lastIndexOf('.');
			if(idx != -1){
				String left = name.substring(0, idx);
				String right = name.substring(idx + 1);
				Object subObj = getFieldValue(obj, left);
				if(subObj != null){
					Field field = subObj.getClass().getDeclaredField(right);
					field.setAccessible(true);
					field.set(subObj, value);
				}
			}
			else{
				Field field = obj.getClass().getDeclaredField(name);
				field.setAccessible(true);
				field.set(obj, value);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static String jspClass2Path(final String jspClass){
		// Returns null when the class name is not in the agent's map.
		return DebugAgent.jspClass2Path.get(jspClass);
	}
	
	public static String jspPath2Class(String jspPath){
		// Underscores become "_0" before slashes become "._", so the underscores added by that
		// second step are not escaped again. Leaving the prefix aside, "/My_App/Index.jsp" becomes
		// "/My_0App/Index.jsp", then "._My_0App._Index.jsp". It then loses its leading '.', has
		// its last four characters replaced by "__jsp", and is lowercased to
		// "_my_0app._index__jsp". The path must end in a four-character extension such as ".jsp".
		jspPath = DebugAgent.workPrefix + jspPath;
		jspPath = jspPath.replaceAll("_", "_0");
		String jspClass = jspPath.replace("/", "._");
		jspClass = jspClass.substring(1);
		jspClass = jspClass.substring(0, jspClass.length() - 4) + "__jsp";
		jspClass = jspClass.toLowerCase();
		return jspClass;
	}
	
	/**
	 * 封装一个 List<String>，每项为 类名|行号|是否启用
	 */
	public static List<String> data2VaList(DebugData data){
		// Class names and line numbers are sorted by their natural order, so the output is grouped
		// by class and ascends by line within each class.
		List<String> list = new ArrayList<>();
		Map<String, VarClassData<Integer, VarLineData>> varData = data.getVarDataMap();
		Object[] keys = varData.keySet().toArray();
		Arrays.sort(keys);
		for(Object classKey : keys){
			VarClassData<Integer, VarLineData> vldMap = varData.get(classKey);
			Object[] lineKeys = vldMap.keySet().toArray();
			Arrays.sort(lineKeys);
			for(Object lineKey : lineKeys){
				VarLineData vld = vldMap.get(lineKey);
				list.add(classKey + "|" + lineKey + "|" + vld.isEnable());
			}
		}
		return list;
	}
	
	public static String getVarLineData(DebugData data, String className, int line){
		Map<String, VarClassData<Integer, VarLineData>> varData = data.getVarDataMap();
		// An unknown class or line yields an empty string rather than null.
		VarClassData<Integer, VarLineData> vcd = varData.get(className);
		if(vcd == null)
			return "";
		VarLineData vld = vcd.get(line);
		if(vld == null)
			return "";
		return vld.toString();
	}
	
	public static void deleteVarLineData(DebugData data, String className, int line){
		Map<String, VarClassData<Integer, VarLineData>> varData = data.getVarDataMap();
		VarClassData<Integer, VarLineData> vcd = varData.get(className);
		// An absent class is ignored. Removing the last line leaves an empty class entry in place,
		// and no redefinition is requested.
		if(vcd == null)
			return;
		vcd.remove(line);
	}
	
	public static void deleteAllVarLineData(DebugData data){
		Map<String, VarClassData<Integer, VarLineData>> varData = data.getVarDataMap();
		varData.clear();
	}
	
	public static void editVarLineData(DebugData data, String className, int oldLine,  int newLine, String info){
		Map<String, VarClassData<Integer, VarLineData>> varData = data.getVarDataMap();
		VarClassData<Integer, VarLineData> vcd = varData.get(className);
		if(vcd == null)
			return;
		// info is parsed into the existing object first. Only a change of line number flags the
		// class for redefinition and re-keys the entry, overwriting any entry already at newLine.
		VarLineData vldo = vcd.get(oldLine);
		if(vldo == null)
			return;
		vldo.fromString(info);
		if(oldLine != newLine){
			vcd.setNeedRedefine(true);
			vcd.remove(oldLine);
			vcd.put(newLine, vldo);
		}
	}
	
	public static void addVarLineData(DebugData data, String className, int line){
		Map<String, VarClassData<Integer, VarLineData>> varData = data.getVarDataMap();
		VarClassData<Integer, VarLineData> vcd = varData.get(className);
		// Creates the class entry on first use. An existing line keeps its settings and triggers
		// no redefinition, so adding the same line twice changes nothing.
		if(vcd == null){
			vcd = new VarClassData<Integer, VarLineData>();
			varData.put(className, vcd);
		}
		VarLineData vld = vcd.get(line);
		if(vld == null){
			vld = new VarLineData();
			vcd.put(line, vld);
			vcd.setNeedRedefine(true);
		}
		vcd.put(line, vld);
	}
	
	public static void setEnableVarLineData(DebugData data, String className, int line, boolean enable){
		Map<String, VarClassData<Integer, VarLineData>> varData = data.getVarDataMap();
		VarClassData<Integer, VarLineData> vcd = varData.get(className);
		if(vcd == null)
			return;

		VarLineData vld = vcd.get(line);
		if(vld == null)
			return;
		// Redefinition is requested even when enable already has this value.
		vcd.setNeedRedefine(true);
		vld.setEnable(enable);
	}
	
	public static void updateStatus(DebugData data, String trackType, String trackSeq){
		// Other trackType values leave the current track type unchanged. Any non-null trackSeq,
		// whatever its text, turns sequence tracking on.
		if("all".equals(trackType)){
			data.setTrackType(DebugData.TRACK_TYPE_ALL);
		} else if("var".equals(trackType)){
			data.setTrackType(DebugData.TRACK_TYPE_VAR_ONLY);
		}
		if(trackSeq == null){
			data.setTrackSeq(false);
		}else{
			data.setTrackSeq(true);
		}
	}
	
	/**
	 * 返回 debugData 的 DebugDataStore 表示，jsp 类名去掉工作前缀
	 */
	public static DebugDataStore exportDebugData(DebugData debugData){
		if(debugData == null)
			return null;
		DebugDataStore store = debugData.toStore();
		Map<String, VarClassData<Integer, VarLineData>> map = store.getVarDataMap();
		// A new map is built and set on the store instead of changing keys while iterating the old
		// one. For example, with prefix P, the key P + "_a._b__jsp" becomes "_a._b__jsp".
		Map<String, VarClassData<Integer, VarLineData>> tmpMap = new HashMap<>();
		if(map != null){
			//去掉 jsp 类名的工作前缀
			for(Map.Entry<String, VarClassData<Integer, VarLineData>> entry: map.entrySet()){
				String key = entry.getKey();
				VarClassData vcd = entry.getValue();
				// Only "__jsp" keys that start with workClassPrefix lose it.
				if(!key.endsWith("__jsp")){
					tmpMap.put(key, vcd);
				}else {
					if(DebugAgent.workClassPrefix.length() > 0 && key.startsWith(DebugAgent.workClassPrefix)){
						tmpMap.put(key.substring(DebugAgent.workClassPrefix.length()), vcd);
					}else{
						tmpMap.put(key, vcd);
					}
				}
			}
			store.setVarDataMap(tmpMap);
		}
		//去掉 jsp 类名的工作前缀
		Map<Integer, String> classId2class = new HashMap<>();
		// The class-id maps and the JSP map are read without a null check and get the same prefix
		// removal.
		Set<Map.Entry<Integer, String>> classIdEntries =  store.getClassId2class().entrySet();
		for(Map.Entry<Integer, String> e : classIdEntries){
			String cls = e.getValue();
			if(cls.endsWith("__jsp") && cls.startsWith(DebugAgent.workClassPrefix)){
				cls = cls.substring(DebugAgent.workClassPrefix.length());
			}
			classId2class.put(e.getKey(), cls);
		}
		store.setClassId2class(classId2class);
		
		//去掉 jsp 类名的工作前缀
		Map<String, Integer> class2classId = new HashMap<>();
		Set<Map.Entry<String, Integer>> classEntries = store.getClass2classId().entrySet();
		for(Map.Entry<String, Integer> e : classEntries){
			String key = e.getKey();
			if(key.endsWith("__jsp") && key.startsWith(DebugAgent.workClassPrefix)){
				key = key.substring(DebugAgent.workClassPrefix.length());
			}
			class2classId.put(key, e.getValue());
		}
		store.setClass2classId(class2classId);
		
		//去掉 jsp 类名的工作前缀
		Map<String, String> jspClass2Path = new HashMap<>();
		Set<Map.Entry<String, String>> jspEntries =  store.getJspClass2Path().entrySet();
		for(Map.Entry<String, String> e : jspEntries){
			String key = e.getKey();
			if(key.endsWith("__jsp") && key.startsWith(DebugAgent.workClassPrefix)){
				key = key.substring(DebugAgent.workClassPrefix.length());
			}
			jspClass2Path.put(key, e.getValue());
		}
		store.setJspClass2Path(jspClass2Path);
		
		return store;
	}
	
	/**
	 * Reverses the export for the variable map: a "__jsp" key that lacks the current non-empty
	 * prefix gets it prepended, so "_a._b__jsp" becomes P + "_a._b__jsp". Only this map is
	 * re-keyed here, and every imported class is flagged as needing redefinition.
	 */
	public static DebugData importDebugData(DebugDataStore store){
		if(store == null)
			return null;
		DebugData debugData = new DebugData();
		debugData.fromStore(store);
		Map<String, VarClassData<Integer, VarLineData>> map = store.getVarDataMap();
		if(map == null)
			return debugData;
		Map<String, VarClassData<Integer, VarLineData>> tmpMap = new HashMap<>();
		for(Map.Entry<String, VarClassData<Integer, VarLineData>> entry: map.entrySet()){
			String key = entry.getKey();
			VarClassData vcd = entry.getValue();
			vcd.setNeedRedefine(true);
			if(!key.endsWith("__jsp")){
				tmpMap.put(key, vcd);
			}else{
				if(DebugAgent.workClassPrefix.length() > 0 && !key.startsWith(DebugAgent.workClassPrefix)){
					tmpMap.put(DebugAgent.workClassPrefix + key, vcd);
				}else{
					tmpMap.put(key, vcd);
				}
			}
		}
		debugData.setVarDataMap(tmpMap);
		return debugData;
	}
	
	public static DebugData createTestDebugData(){
		DebugData debugData = new DebugData();
		VarClassData vcd = new VarClassData();
		debugData.getVarDataMap().put("aaa.bbb.ccc.ABC", vcd);
		VarLineData vld = new VarLineData();
		vcd.put(13, vld);
		vld.getSelf().add("name");
		vld.getSelf().add("");
		List<String> attrs = new ArrayList<>();
		attrs.add("aaaa");
		attrs.add("bbbb");
		vld.getArgs().put(1, attrs);
		attrs = new ArrayList<>();
		attrs.add("");
		vld.getArgs().put(2, attrs);
		attrs = new ArrayList<>();
		attrs.add("size");
		attrs.add("elementData");
		vld.getLocal().put("java.util.ArrayList", attrs);
		
		vcd = new VarClassData();
		debugData.getVarDataMap().put("_aaa._bbb._aaa__jsp", vcd);
		vld = new VarLineData();
		vcd.put(155, vld);
		vld.getSelf().add("name");
		vld.getSelf().add("");
		attrs = new ArrayList<>();
		attrs.add("aaaa");
		attrs.add("bbbb");
		vld.getArgs().put(1, attrs);
		attrs = new ArrayList<>();
		attrs.add("");
		vld.getArgs().put(2, attrs);
		attrs = new ArrayList<>();
		attrs.add("size");
		attrs.add("elementData");
		vld.getLocal().put("java.util.ArrayList", attrs);
		return debugData;
	}
}

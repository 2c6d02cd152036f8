/*
 * Collects one request's trace: which lines of instrumented classes ran and how often, the order
 * they ran in, configured variable and argument values written to DebugAgent.logger, and the
 * request parameters seen per path. touchLine, recordArgs and recordVar share the class-id maps
 * and touchedLines, so the count shown in a record log comes from earlier touchLine calls. Class
 * names ending "__jsp" are lowercased, and their generated line numbers are translated to JSP
 * lines through DebugAgent.jsp2JavaLineMap. save applies the parameter filter, expands #{...} and
 * ${...} in logMark into a log name and hands the exported data to the logger; toStore and
 * fromStore move the tracked state into and out of a DebugDataStore.
 */
package com.zalmevel.onlinedebug.data;

import com.zalmevel.onlinedebug.DebugAgent;
import com.zalmevel.onlinedebug.handler.ConfigItem;
import com.zalmevel.onlinedebug.handler.UrlItem;
import com.zalmevel.onlinedebug.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DebugData {

	/**
	 * Possible values of trackType, which starts at TRACK_TYPE_ALL and is copied to and from
	 * DebugDataStore.
	 */
	public static int TRACK_TYPE_VAR_ONLY = 1;

	public static int TRACK_TYPE_ALL = 2;

	/**
	 * Next id handed out by registerClassData; it starts at 1 and clear does not reset it, so ids
	 * keep rising across clears.
	 */
	private Integer lastClassId = 1;

	/**
	 * Request path; it keys pageParams and urlFilter lookups and feeds #{path}.
	 */
	private String path;
	private String user;
	/**
	 * Log-name template; save matches on it directly, so it must be set before save.
	 */
	private String logMark;
	/**
	 * Compared in save with ConfigItem.CONFIG_TYPE_AUTO and CONFIG_TYPE_MANUAL to choose the
	 * log-name prefix.
	 */
	private int type;
	/**
	 * Directory segment for manual logs, e.g. "manual/10000/<name>" with the default.
	 */
	private int manualSeq = 10000;
	// 日志名中#{seq}使用的序号
	private int seq = 0;

	// 是否压缩
	private boolean isCompress = false;

	// 请求url的过滤规则
	private Map<String, UrlItem> urlFilter;

	// 是否是文件上传
	boolean isMultipart = false;

	// 一行的触发次数
	private int touchMaxCount = 100;

	// 跟踪模式【只跟踪变量，或者跟踪全部】
	private int trackType = TRACK_TYPE_ALL;

	/**
	 * When false, touchLine still counts lines but appends nothing to lineSeq.
	 */
	private boolean isTrackSeq = true;

	/**
	 * 类名 -> 各行要跟踪的变量配置
	 */
	private Map<String, VarClassData<Integer, VarLineData>> varDataMap = new HashMap<String, VarClassData<Integer, VarLineData>>();

	/**
	 * 类id
	 */
	private Map<Integer, String> classId2class = new HashMap<Integer, String>();

	/**
	 * 与上面是一对，类名 -> 类id，用于动态注册
	 */
	private Map<String, Integer> class2classId = new HashMap<String, Integer>();
	
	/**
	 * jsp类名 -> jsp路径，保存前由fillJspClass2Path填充
	 */
	public Map<String, String> jspClass2Path = new HashMap<String, String>();

	// 行号、次数
	private Map<LineData, Integer> touchedLines = new HashMap<LineData, Integer>();

	/**
	 * 行的顺序
	 */
	private List<LineData> lineSeq = new ArrayList<LineData>();

	/**
	 * url请求参数
	 */
	private Map<String, Map> pageParams = new HashMap<String, Map>();

	/**
	 * 抓取的额外参数
	 */
	private Map<String, Object> extParams = new HashMap<String, Object>();

	/**
	 * Returns the id already held for a name or assigns the next one, keeping class2classId and
	 * classId2class in step; e.g. the first two distinct names get 1 and 2, and a repeat of the
	 * first returns 1.
	 */
	private int registerClassData(String name) {

		// Lowercasing gives the same key that recordArgs and recordVar look up, since they
		// lowercase JSP names too.
		if (name.endsWith("__jsp")) {
			name = name.toLowerCase();
		}
		Integer res = class2classId.get(name);
		if (res == null) {
			int newId = this.lastClassId;
			this.class2classId.put(name, newId);
			this.classId2class.put(newId, name);
			this.lastClassId += 1;
			return newId;
		}
		return res;

	}

	/**
	 * Replaces any map already stored for the path, including one built by recordParameter.
	 */
	public void putPageParam(String path, Map params) {
		pageParams.put(path, params);
	}

	/**
	 * The class is registered before the JSP line lookup, so a JSP class gets an id even when its
	 * line has no JSP counterpart and the touch is dropped.
	 */
	public void touchLine(String className, int lineNumber) {
		int classId = this.registerClassData(className);
		if (className.endsWith("__jsp")) {
			className = className.toLowerCase();
			int toLine = DebugAgent.jsp2JavaLineMap.getJspLnByJavaLn(className, lineNumber);
			if (toLine == -1) {
				return;
			} else {
				lineNumber = toLine;
			}
		}

		// A new LineData is built on each call, so counts accumulate only through LineData's
		// equals and hashCode as HashMap keys.
		LineData lineData = new LineData(classId, lineNumber);
		Integer count = touchedLines.get(lineData);
		if (count == null) {
			count = 1;
			this.touchedLines.put(lineData, count);
		} else {
			count++;
			this.touchedLines.put(lineData, count);
		}
		// With touchMaxCount 100, the 101st run of a line is counted as 101 but not appended, so
		// lineSeq holds at most 100 entries per line.
		if (isTrackSeq() && count <= getTouchMaxCount()) {
			this.lineSeq.add(lineData);
		}
	}

	/**
	 * 记录方法参数
	 */
	public void recordArgs(Object[] varArgs, String method, String className, int lineNumber) {

		// Logs the configured arguments as "[class:method(...):line:count] { ... }". Only classes
		// in varDataMap and lines with an enabled VarLineData log anything. The count is read from
		// touchedLines, and is 0 for a line that touchLine did not record.
		boolean isJsp = false;
		if (className.endsWith("__jsp")) {
			className = className.toLowerCase();
			isJsp = true;
		}

		Map<Integer, VarLineData> lineVar = getVarDataMap().get(className);

		if (lineVar == null) {
			return;
		}

		VarLineData var = null;
		LineData lineData = null;
		int recordCount = 0;
		int ln = -1;

		// When the Java line has no JSP counterpart, ln is -1 and the lookup finds a setting only
		// if one is keyed by -1.
		if (isJsp) {
			ln = DebugAgent.jsp2JavaLineMap.getJspLnByJavaLn(className, lineNumber);
			lineData = new LineData(class2classId.get(className), ln);
			recordCount = touchedLines.containsKey(lineData) ? touchedLines.get(lineData) : 0;
			var = lineVar.get(ln);
		} else {
			lineData = new LineData(class2classId.get(className), lineNumber);
			recordCount = touchedLines.containsKey(lineData) ? touchedLines.get(lineData) : 0;
			var = lineVar.get(lineNumber);
		}

		if (var == null || !var.isEnable()) {
			return;
		}
		if (isJsp) {
			String jspPath = DebugAgent.jspClass2Path.get(className);
			DebugAgent.logger.log("\n[" + jspPath + ":" + method + "(...):" + ln + ":" + recordCount + "] {");
		} else {
			DebugAgent.logger.log("\n[" + className + ":" + method + "(...):" + lineNumber + ":" + recordCount + "] {");
		}

		int idx = 0;
		Map<String, List<String>> localVar = var.getLocal();
		// 参数倒序遍历，idx按遍历顺序递增
		for (int i = varArgs.length - 1; i >= 0; i--) {

			if (varArgs[i] == null) {
				DebugAgent.logger.log("method[" + idx + "]=null");
			} else if (varArgs[i].getClass().isPrimitive()) {
				DebugAgent.logger.log("method[" + idx + "]=" + varArgs[i]);
			} else {
				// Settings are keyed as method name plus "[idx]", e.g. "save[0]" for the last
				// element of varArgs; a blank entry logs the whole argument, others log the named
				// field through Util.getFieldValue.
				List<String> local = localVar.get(method + "[" + idx + "]");
				if (local != null) {
					for (String v : local) {
						if (v.trim().length() > 0) {
							DebugAgent.logger.log("method[" + idx + "]:" + v + "=" + Util.getFieldValue(varArgs[i], v));
						} else {
							DebugAgent.logger.log("method[" + idx + "]=" + varArgs[i]);
						}
					}
				} else {
					DebugAgent.logger.log("method[" + idx + "]=" + varArgs[i]);
				}
			}
			idx++;
		}

		DebugAgent.logger.log("}");

	}

	/**
	 * 记录变量
	 */
	public void recordVar(Object value, Object self, Object[] args, String className, int lineNumber) {
		// Logs, under a "[class:line:count] {" header, the configured fields of this, of each
		// argument and of the recorded value; like recordArgs it returns without logging when the
		// class or line has no enabled VarLineData.
		boolean isJsp = false;
		if (className.endsWith("__jsp")) {
			className = className.toLowerCase();
			isJsp = true;
		}

		Map<Integer, VarLineData> lineVar = getVarDataMap().get(className);

		if (lineVar == null) {
			return;
		}

		VarLineData var = null;
		LineData lineData = null;
		int recordCount = 0;
		int ln = -1;

		if (isJsp) {
			ln = DebugAgent.jsp2JavaLineMap.getJspLnByJavaLn(className, lineNumber);
			lineData = new LineData(class2classId.get(className), ln);
			recordCount = touchedLines.containsKey(lineData) ? touchedLines.get(lineData) : 0;
			var = lineVar.get(ln);
		} else {
			lineData = new LineData(class2classId.get(className), lineNumber);
			recordCount = touchedLines.containsKey(lineData) ? touchedLines.get(lineData) : 0;
			var = lineVar.get(lineNumber);
		}

		if (var == null || !var.isEnable()) {
			return;
		}

		if (isJsp) {
			String jspPath = DebugAgent.jspClass2Path.get(className);
			DebugAgent.logger.log("\n[" + jspPath + ":" + ln + ":" + recordCount + "] {");
		} else {
			DebugAgent.logger.log("\n[" + className + ":" + lineNumber + ":" + recordCount + "] {");
		}

		// self
		if (self != null) {
			// this:key=value
			List<String> selfVar = var.getSelf();
			// An empty entry logs the whole object; other entries name fields read through
			// Util.getFieldValue. Nothing is logged for this when self is null.
			if (selfVar != null && selfVar.size() > 0) {
				for (String v : selfVar) {
					if ("".equals(v)) {
						DebugAgent.logger.log("this=" + self);
					} else {
						DebugAgent.logger.log("this:" + v + "=" + Util.getFieldValue(self, v));
					}
				}
			}
		}

		// args[int]:key=value
		Map<Integer, List<String>> argsVar = var.getArgs();
		// Only indexes present both in args and in the argument settings are logged; settings for
		// indexes at or beyond args.length are ignored.
		for (int i = 0; i < args.length; i++) {
			List<String> argVarItems = argsVar.get(i);
			if (argVarItems != null) {
				for (String v : argVarItems) {
					if ("".equals(v)) {
						DebugAgent.logger.log("args[" + i + "]=" + args[i]);
					} else {
						DebugAgent.logger.log("args[" + i + "]:" + v + "=" + Util.getFieldValue(args[i], v));
					}
				}
			}
		}

		// local:className:key=value
		Map<String, List<String>> localVar = var.getLocal();
		if (value == null) {
			DebugAgent.logger.log("local=null");
		} else if (value.getClass().isPrimitive()) {
			DebugAgent.logger.log("local=" + value);
		} else {
			// 按值的类名查找要跟踪的字段
			String cn = value.getClass().getName();
			// Keyed by the value's runtime class name, e.g. "java.lang.String"; with no entry, or
			// a blank entry, the whole value is logged.
			List<String> local = localVar.get(cn);
			if (local != null) {
				for (String v : local) {
					if (v.trim().length() > 0) {
						DebugAgent.logger.log("local:" + cn + ":" + v + "=" + Util.getFieldValue(value, v));
					} else {
						DebugAgent.logger.log("local:" + cn + "=" + value);
					}
				}
			} else {
				DebugAgent.logger.log("local=" + value);
			}
		}

		DebugAgent.logger.log("}");

	}

	/**
	 * 记录当前路径下取到的请求参数
	 * 值
	 * key[这里使用一个key值]
	 */
	public void recordParameter(String value, Object[] key) {
		// Stores the single value under key[0], which must be a String, creating the path's map on
		// first use; a later value for the same key replaces the earlier one.
		Map<String, String[]> map = pageParams.get(this.path);
		if (map == null) {
			map = new HashMap<String, String[]>();
			pageParams.put(this.path, map);
		}
		map.put((String) key[0], new String[] { value });
	}

	// ${}
	public void recordParameters(String[] values, Object[] key) {
		// Keeps the whole array, but transParam and checkSecond later read only values[0].
		Map<String, String[]> map = pageParams.get(this.path);
		if (map == null) {
			map = new HashMap<String, String[]>();
			pageParams.put(this.path, map);
		}
		map.put((String) key[0], values);
	}

	/**
	 * Matches #{name}; the name may hold anything but '}', and transVar supplies its value.
	 */
	private static Pattern varRegP = Pattern.compile("#\\{([^\\}]*)\\}");
	/**
	 * Matches ${name}, filled by transParam from the request parameters recorded for the path.
	 */
	private static Pattern paramRegP = Pattern.compile("\\$\\{([^\\}]*)\\}");

	public void save() {

		if (!checkSecond()) {
			return;
		}

		// Filled before export so the exported jspClass2Path covers each registered JSP class.
		fillJspClass2Path();

		// Example: logMark "#{path}_${id}" with path "/order/list" and recorded id ["7"] gives
		// "_order_list_${id}" after this pass and "_order_list_7" after the next. Because #{...}
		// goes first, any ${...} produced by a #{...} value is expanded too.
		Matcher m = varRegP.matcher(logMark);
		StringBuffer sb = new StringBuffer();
		// 一直查找正则表达式
		boolean result = m.find();
		while (result) {
			// 获取出#{}里面的内容
			String key = m.group(1);// 保存对应的key
			// 将#{...}整个替换成定义的value
			String value = transVar(key);
			// quoteReplacement keeps '$' and '\' in values literal; String.valueOf turns a null
			// user into "null".
			m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(value)));
			result = m.find();// 再次匹配
		}
		m.appendTail(sb);

		// 用请求参数替换${...}
		m = paramRegP.matcher(sb);
		sb = new StringBuffer();
		// 一直查找正则表达式
		result = m.find();
		while (result) {
			// 获取出${}里面的内容
			String key = m.group(1);// 保存对应的key
			// 将${...}整个替换成定义的value
			String value = transParam(key);
			m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(value)));
			result = m.find();// 再次匹配
		}
		m.appendTail(sb);
		String logName = sb.toString();

		// Continuing the example, AUTO gives "auto/_order_list_7" and MANUAL with the default seq
		// gives "manual/10000/_order_list_7"; any other type adds no prefix.
		if (type == ConfigItem.CONFIG_TYPE_AUTO) {
			logName = "auto/" + logName;
		} else if (type == ConfigItem.CONFIG_TYPE_MANUAL) {
			logName = "manual/" + manualSeq + "/" + logName;
		}
		DebugAgent.logger.saveDebugData(Util.exportDebugData(this), logName, isCompress);

	}

	/**
	 * 标记类已重新定义，不再需要redefine
	 * 
	 * @param className
	 */
	public void setRedefined(String className) {
		// Looks up the exact name given, with no lowercasing, and does nothing for a class absent
		// from varDataMap.
		VarClassData<Integer, VarLineData> varClassData = this.varDataMap.get(className);
		if (varClassData != null) {
			varClassData.setNeedRedefine(false);
		}
	}

	/**
	 * 测试正则替换
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		// Standalone demo using no instance state: it prints "path11/time11_user11_${requestid}",
		// leaving ${...} untouched.
		String logName = "#{path}/#{time}_#{user}_${requestid}";
		Pattern p = Pattern.compile("#\\{([^\\}]*)\\}");
		Matcher m = p.matcher(logName);
		StringBuffer sb = new StringBuffer();
		// 一直查找正则表达式
		boolean result = m.find();
		while (result) {
			// 获取出#{}里面的内容
			String key = m.group(1);// 保存对应的key
			// 将#{...}整个替换成定义的value
			String value = key + "11";
			m.appendReplacement(sb, value);
			result = m.find();// 再次匹配
		}
		m.appendTail(sb);// 放在最后
		System.out.println(sb);
	}

	/**
	 * Unknown keys give "". So does "alias" when the path has no UrlItem or no alias. Slashes in
	 * path become '_' so the path stays one name segment.
	 */
	private String transVar(String var) {
		if ("user".equals(var)) {
			return this.user;
		} else if ("path".equals(var)) {
			return this.path.replace("/", "_");
		} else if ("time".equals(var)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
			return sdf.format(new Date());
		} else if ("alias".equals(var)) {
			// urlFilter must have been set before a mark using #{alias} is expanded.
			UrlItem ui = urlFilter.get(path);
			if (ui != null && ui.getAlias() != null) {
				return ui.getAlias();
			}
		} else if ("date".equals(var)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			return sdf.format(new Date());
		} else if ("seq".equals(var)) {
			return String.valueOf(this.seq);
		}
		return "";
	}

	/**
	 * 将${}换成当前路径下记录的请求参数值
	 * 没有记录参数时为空串，参数不存在时为"null"
	 */
	private String transParam(String param) {
		Map<String, String[]> map = pageParams.get(this.path);
		if (map == null) {
			return "";
		}
		String[] v = map.get(param);
		if (v == null) {
			return "null";
		}
		String value = v[0];
		if (value == null) {
			return "null";
		}
		// Both slash kinds become '_' so the value stays one name segment, e.g. "a/b\c" becomes
		// "a_b_c".
		return value.replace("/", "_").replace("\\", "_");
	}

	// 二级过滤器
	private boolean checkSecond() {

		// Save proceeds when the path has no recorded parameters, no UrlItem, or no parameter
		// filter.
		Map<String, String[]> map = pageParams.get(this.path);
		if (map == null) {
			return true;
		}

		UrlItem ui = urlFilter.get(path);
		if (ui == null) {
			return true;
		}
		Map<String, Set<String>> paramsFilter = ui.getParamsFilter();

		if (paramsFilter == null || paramsFilter.size() == 0) {
			return true;
		}

		// Passes as soon as one filter key is absent from the request or its first value is in
		// that key's allowed set; e.g. filter {type: {"a","b"}} with type ["c"] returns false and
		// save writes nothing.
		for (String key : paramsFilter.keySet()) {
			Set<String> set = paramsFilter.get(key);
			String[] value = map.get(key);
			if (value == null || set.contains(value[0])) {
				return true;
			}
		}

		// 没有一个参数通过过滤
		return false;
	}

	/**
	 * Copies DebugAgent's path for each registered "__jsp" class; a class with no known path is
	 * stored with a null value.
	 */
	private void fillJspClass2Path() {

		String[] classNames = this.getClass2classId().keySet().toArray(new String[]{});
		for (int i = 0; i < classNames.length; i++) {
			if (classNames[i].endsWith("__jsp")) {
				String jspPath = DebugAgent.jspClass2Path.get(classNames[i]);
				this.jspClass2Path.put(classNames[i], jspPath);
			}
		}
	}

	// getter setter

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getLogMark() {
		return logMark;
	}

	public void setLogMark(String logMark) {
		this.logMark = logMark;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getManualSeq() {
		return manualSeq;
	}

	public void setManualSeq(int manualSeq) {
		this.manualSeq = manualSeq;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public boolean isCompress() {
		return isCompress;
	}

	public void setCompress(boolean isCompress) {
		this.isCompress = isCompress;
	}

	public void setUrlFilter(Map<String, UrlItem> urlFilter) {
		this.urlFilter = urlFilter;
	}

	public void setMultipart(boolean isMultipart) {
		this.isMultipart = isMultipart;
	}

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

	public Map<LineData, Integer> getTouchedLines() {
		return touchedLines;
	}

	public void setTouchedLines(Map<LineData, Integer> touchedLines) {
		this.touchedLines = touchedLines;
	}

	public Map<String, Map> getPageParams() {
		return pageParams;
	}

	public void setPageParams(Map<String, Map> pageParams) {
		this.pageParams = pageParams;
	}

	public Map<String, String> getJspClass2Path() {
		return jspClass2Path;
	}

	public void setJspClass2Path(Map<String, String> jspClass2Path) {
		this.jspClass2Path = jspClass2Path;
	}

	public Map<String, Object> getExtParams() {
		return extParams;
	}

	public void setExtParams(Map<String, Object> extParams) {
		this.extParams = extParams;
	}

	public List<LineData> getLineSeq() {
		return lineSeq;
	}

	public void setLineSeq(List<LineData> lineSeq) {
		this.lineSeq = lineSeq;
	}

	/**
	 * Resets per-request records but keeps varDataMap, jspClass2Path, extParams and lastClassId,
	 * so ids assigned after clear continue from the old counter.
	 */
	public void clear() {
		this.classId2class.clear();
		this.class2classId.clear();
		this.touchedLines.clear();
		this.lineSeq.clear();
		this.pageParams.clear();
	}

	// store

	public DebugDataStore toStore() {
		// The store receives these very collection objects, not copies, so later changes here show
		// in the store. user, logMark, type, seq, manualSeq, the compress flag and urlFilter are
		// not carried.
		DebugDataStore store = new DebugDataStore();
		store.setTouchMaxCount(this.touchMaxCount);
		store.setTrackType(this.trackType);
		store.setTrackSeq(this.isTrackSeq);

		store.setPath(path);
		store.setVarDataMap(varDataMap);
		store.setClassId2class(classId2class);
		store.setClass2classId(class2classId);
		store.setJspClass2Path(jspClass2Path);
		store.setTouchedLines(touchedLines);
		store.setLineSeq(lineSeq);
		store.setPageParams(pageParams);
		store.setExtParams(extParams);
		return store;
	}

	public void fromStore(DebugDataStore store) {
		// Takes over the store's own collection objects; fields the store lacks keep their current
		// values. A store left at its defaults hands over null for classId2class, class2classId,
		// touchedLines and extParams.
		this.setTouchMaxCount(store.getTouchMaxCount());
		this.setTrackType(store.getTrackType());
		this.setTrackSeq(store.isTrackSeq());

		this.setPath(store.getPath());
		this.setVarDataMap(store.getVarDataMap());
		this.setClassId2class(store.getClassId2class());
		this.setClass2classId(store.getClass2classId());
		this.setJspClass2Path(store.getJspClass2Path());
		this.setTouchedLines(store.getTouchedLines());
		this.setLineSeq(store.getLineSeq());
		this.setPageParams(store.getPageParams());
		this.setExtParams(store.getExtParams());
	}
}

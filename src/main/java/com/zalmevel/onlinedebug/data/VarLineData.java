/*
 * Describes which values to capture at one source line: fields of the current object, fields of
 * method arguments keyed by argument index, and fields of local variables keyed by name. toString
 * flattens that selection into one ';'-separated string, and fromString rebuilds the collections
 * from that string. The getters return the live collections, which callers fill in place.
 */
package com.zalmevel.onlinedebug.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VarLineData implements Serializable {
	private static final long serialVersionUID = 1L;

	// 启用？
	private boolean enable= true;
	// 监控当前对象的属性
	private List<String> self = new ArrayList<String>();
	// 监控本地变量的属性
	private Map<String, List<String>> local = new LinkedHashMap<String, List<String>>();
	// 函数参数列表
	private Map<Integer, List<String>> args = new HashMap<Integer, List<String>>();

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public List<String> getSelf() {
		return self;
	}

	public Map<String, List<String>> getLocal() {
		return local;
	}

	public Map<Integer, List<String>> getArgs() {
		return args;
	}

	/**
	 * A blank field means the whole value. For the data built in main, the output is
	 * this:name;this;args[1]:aaaa;args[1]:bbbb;args[2];local:java.util.ArrayList:size;local:java.util.ArrayList:elementData;
	 * with argument indexes sorted ascending and locals in insertion order.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (String k : self) {
			if (k.trim().length() > 0) {
				sb.append("this:").append(k).append(";");
			} else {
				sb.append("this;");
			}
		}
		Object[] keys = args.keySet().toArray();
		Arrays.sort(keys);
		for (Object k : keys) {
			List<String> lst = args.get(k);
			for (String item : lst) {
				if (item.trim().length() > 0) {
					sb.append("args[").append(k).append("]:").append(item)
							.append(";");
				} else {
					sb.append("args[").append(k).append("];");
				}
			}
		}
		keys = local.keySet().toArray();
		for (Object k : keys) {
			List<String> lst = local.get(k);
			for (String item : lst) {
				sb.append("local:").append(k).append(":").append(item)
						.append(";");
			}
		}
		return sb.toString();
	}

	/**
	 * Replaces the current selection rather than merging into it. Entries with an unknown prefix
	 * are ignored, and a malformed entry is printed and skipped.
	 */
	public void fromString(String info) {
		self.clear();
		args.clear();
		local.clear();
		String[] infoArray = info.split(";");
		for (String item : infoArray) {
			if (item.startsWith("this")) {
				try {
					if (item.equals("this")) {
						self.add("");
					} else {
						// Keeps the trimmed text after the first ':', so this:name gives name; an
						// entry with no ':' is kept whole.
						self.add(item.substring(item.indexOf(':') + 1).trim());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (item.startsWith("args")) {
				try {
					// Splitting args[1]:aaaa on '[', ']' and ':' gives args, 1, an empty part and
					// aaaa, so the field sits at index 3. args[2] yields only two parts and maps
					// to a blank field.
					String[] parts = item.split("[\\[\\]:]");
					Integer idx = Integer.parseInt(parts[1]);
					List<String> v = args.get(idx);
					if (v == null) {
						v = new ArrayList<String>();
						args.put(idx, v);
					}
					if (parts.length > 3) {
						v.add(parts[3]);
					} else {
						v.add("");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (item.startsWith("local")) {
				try {
					// The -1 limit keeps a trailing empty part, so local:k: yields a blank field
					// instead of an index error.
					String[] parts = item.split(":", -1);
					List<String> v = local.get(parts[1]);
					if (v == null) {
						v = new ArrayList<String>();
						local.put(parts[1], v);
					}
					v.add(parts[2]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void main(String[] args) {

		VarLineData data = new VarLineData();

		data.getSelf().add("name");
		data.getSelf().add("");

		List<String> attrs = new ArrayList<String>();
		attrs.add("aaaa");
		attrs.add("bbbb");
		data.getArgs().put(1, attrs);

		attrs = new ArrayList<String>();
		attrs.add("");
		data.getArgs().put(2, attrs);

		attrs = new ArrayList<String>();
		attrs.add("size");
		attrs.add("elementData");
		data.getLocal().put("java.util.ArrayList", attrs);
		
		String to = data.toString();
		data.fromString(to);

	}
}

/*
 * Maps line numbers of a JSP's generated servlet source back to lines of the JSP. initLineMap
 * derives the generated .java path from the prefix and JSP name, then either reads cached pairs
 * from a .wswap file beside it or calls createSwapMap and writes the result there. createSwapMap
 * scans the JSP for scriptlet code and searches the java source forward for each fragment, so
 * pairs come out in increasing order on both sides. Pairs are stored as "jspLine:javaLine",
 * 1-based.
 */
package com.zalmevel.onlinedebug.webapp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Jsp2JavaLine {
	/**
	 * jspRoot and workRoot are prepended to the JSP name and to the derived source path;
	 * workPrefix is prepended to the JSP name before that path is derived.
	 */
	String jspRoot = null;
	String workRoot = null;
	String jspName = null;
	String workPrefix = null;

	public Jsp2JavaLine(String jspRoot, String workRoot,String workPrefix, String jspName) {
		this.jspRoot = jspRoot;
		this.workRoot = workRoot;
		this.jspName = jspName;
		this.workPrefix = workPrefix;
	}

	/**
	 * Returns a map keyed by java line with the JSP line as value; keys are unique, and an error
	 * leaves whatever pairs were read so far.
	 */
	public Map<Integer, Integer> initLineMap() {
		Map<Integer, Integer> retMap = new HashMap<Integer, Integer>();
		// derive the path of the generated servlet source from the JSP name
		// Example: prefix "/w", name "/a_b/P.jsp" gives "/_w/_a_0b/_P__jsp"; underscores are
		// escaped before slashes, and four characters are cut as the extension.
		String classPath = workPrefix + jspName;
		classPath = classPath.replace("_", "_0");
		classPath = classPath.replace("/", "._");
		classPath = classPath.substring(1,classPath.length() -4) +"__jsp";
		classPath = "/"+ classPath.replace('.','/');
		
		File jspFile = new File(jspRoot + jspName);
		File javaFile = new File(workRoot +classPath + ".java");
		File swapFile = new File(workRoot + classPath + ".wswap");
		BufferedReader wswapBr = null;
		BufferedWriter wswapBw = null;
		String line = null;
		// reuse the cached line map unless the generated java file is newer
		if (swapFile.exists() && (!javaFile.exists() || swapFile.lastModified() >= javaFile.lastModified())) {
			try {
				wswapBr = new BufferedReader(new FileReader(swapFile));
				while ((line = wswapBr.readLine()) != null) {
					int idx = line.indexOf(':');
					int left = Integer.parseInt(line.substring(0, idx));
					int right = Integer.parseInt(line.substring(idx + 1));
					retMap.put(right, left);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(wswapBr!=null){
					try {
						wswapBr.close();
					} catch (Exception e) {}
				}
			}
		}else{
			try {
				// A list left empty by an error, such as a missing java file, is still written,
				// and later calls reuse it while the swap file is not older than the java file.
				List<String> lineMap = createSwapMap(jspFile, javaFile);
				wswapBw = new BufferedWriter(new FileWriter(swapFile));
				for (String item : lineMap) {
					int idx = item.indexOf(':');
					int left = Integer.parseInt(item.substring(0, idx));
					int right = Integer.parseInt(item.substring(idx + 1));
					retMap.put(right, left);
					wswapBw.append(item).append('\n');
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(wswapBw!=null){
					try {
						wswapBw.close();
					} catch (Exception e) {}
				}
			}
		}
		return retMap;
	}
	
	    
	private String transUnicode(String inputStr){
	    StringBuilder sb = new StringBuilder();
	    for (int i = 0 ; i < inputStr.length() ; i++){
	    	int code = inputStr.charAt(i);
	    	if (code > 127){
	    		sb.append(String.format("\\u%04x", code));
	    	}else{
	    		sb.append((char) code);
	    	}
	    }
	    return sb.toString();
	}
	
	public List<String> createSwapMap(File jspFile, File javaFile){
		List<String> lineMap = null;
		BufferedReader jspBr = null;
		BufferedReader javaBr = null;
		String line = null;
		try {
			lineMap = new ArrayList<String>();
			List<String> jspArray = new ArrayList<String>();
			jspBr = new BufferedReader(new InputStreamReader(new FileInputStream(jspFile), "GBK"));
			while ((line = jspBr.readLine()) != null) {
				jspArray.add(transUnicode(line));
			}
			List<String> javaArray = new ArrayList<String>();
			javaBr = new BufferedReader(new FileReader(javaFile));
			while ((line = javaBr.readLine()) != null) {
				javaArray.add(line);
			}
			int javaIndex = 0;
			// isStart carries across JSP lines, so a scriptlet opened on one line stays open until
			// a later %>.
			boolean isStart = false;
			for (int i = 0; i < jspArray.size(); i++) {
				String ln = jspArray.get(i);
				StringBuilder sb = new StringBuilder();
				String qs = null;
				for (int m = 0; m < ln.length(); m++) {
					if (!isStart) {
						// Opens on "<%" at the very end of a line, or on "<%" followed by any
						// character but '@' or '=', so directives and expressions are skipped; m
						// then moves past both characters.
						if((m + 1 == ln.length() - 1 &&  ln.charAt(m) == '<' && ln.charAt(m + 1) == '%') || 
								(m + 1 < ln.length() - 1 && ln.charAt(m) == '<' && ln.charAt(m + 1) == '%' && ln.charAt(m + 2) != '@' && ln.charAt(m + 2) != '=')) {
							isStart = true;
							m++;
							m++;
							if (m >= ln.length())
								break;
						}
					}
					// On %> the text gathered on this line becomes the fragment and m skips the
					// '>'.
					if (isStart && m + 1 <= ln.length() - 1 && ln.charAt(m) == '%' && ln.charAt(m + 1) == '>') {
						isStart = false;
						qs = sb.toString();
						m++;
					}
					if (isStart && m == ln.length() - 1) {
						qs = sb.toString();
					}
					if (isStart)
						sb.append(ln.charAt(m));
					// Whitespace-only fragments are dropped; others are matched untrimmed, so
					// their spacing must appear verbatim in the java line.
					if (qs != null && qs.trim().length() == 0) {
						qs = null;
					}
					if (qs != null) {
						// find the scriptlet code in the generated java source
						for (int idx = javaIndex; idx < javaArray.size(); idx++) {
							String javaStr = javaArray.get(idx);
							if (javaStr.indexOf(qs) != -1) {
								javaIndex = idx;
								lineMap.add((i + 1) + ":" + (javaIndex + 1));
								javaIndex++;
								break;

							}
						}
						qs = null;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(jspBr!=null){
				try {
					jspBr.close();
				} catch (Exception e) {}
			}
			if(javaBr!=null){
				try {
					javaBr.close();
				} catch (Exception e) {}
			}
		}
		return lineMap;
	}
	/**
	 * Prints the raw pairs for one file pair; the constructor gets nulls because createSwapMap
	 * reads only its parameters.
	 */
	public static void main(String[] args) {
		File jspFile = new File( "D:/weaver/ecology60/system/systemmonitor/workflow/WorkflowMonitor.jsp");
		File javaFile = new File("D:/weaver/ecology60/WEB-INF/work/_jsp/_system/_systemmonitor/_workflow/_workflowmonitor__jsp.java");
		Jsp2JavaLine j2j = new Jsp2JavaLine(null, null, null, null);
		List<String> list = j2j.createSwapMap(jspFile, javaFile);
		System.out.println(list);
	}
}

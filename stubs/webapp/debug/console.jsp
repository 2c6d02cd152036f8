<%-- Stand-in for the debugging console, which is not part of this project: it makes the console's
     calls from request parameters. Pages under /debug/ are never traced nor rewritten. --%>
<%@ page import="com.zalmevel.onlinedebug.DebugAgent,com.zalmevel.onlinedebug.util.Util,com.zalmevel.onlinedebug.handler.*" %>
<%
	String action = request.getParameter("action");
	String cls = request.getParameter("class");
	String line = request.getParameter("line");
	if ("add".equals(action)) {
		Util.addVarLineData(DebugAgent.debugData, cls, Integer.parseInt(line));
	} else if ("edit".equals(action)) {
		String newLine = request.getParameter("newLine");
		Util.editVarLineData(DebugAgent.debugData, cls, Integer.parseInt(line),
				Integer.parseInt(newLine == null ? line : newLine), request.getParameter("info"));
	} else if ("enable".equals(action)) {
		Util.setEnableVarLineData(DebugAgent.debugData, cls, Integer.parseInt(line), "true".equals(request.getParameter("enable")));
	} else if ("delete".equals(action)) {
		Util.deleteVarLineData(DebugAgent.debugData, cls, Integer.parseInt(line));
	} else if ("apply".equals(action)) {
		DebugAgent.reDefineClasses();
	} else if ("manual".equals(action)) {
		ConfigItem item = new ConfigItem(ConfigItem.CONFIG_TYPE_MANUAL);
		item.setManualSeq(ConfigItem.getManualSeqCount());
		item.setVarDataMap(DebugAgent.debugData.getVarDataMap());
		item.setUserMap(request.getParameter("users"));
		item.setLogMark(request.getParameter("logMark"));
		DebugConfig.getInstance().setManualConfig(item);
		out.println("manual " + item.getManualSeq());
	}
	for (String item : Util.data2VaList(DebugAgent.debugData)) {
		String[] parts = item.split("\\|");
		out.println(item + " " + Util.getVarLineData(DebugAgent.debugData, parts[0], Integer.parseInt(parts[1])));
	}
%>

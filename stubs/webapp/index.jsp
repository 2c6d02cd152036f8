<%-- Stand-in page: scriptlets over several lines, a weaver.* call and an include. --%>
<html><body>
<%
	String id = request.getParameter("id");
	weaver.general.Calc calc = new weaver.general.Calc();
	String text = calc.describe(3);
	out.println(id + " " + text);
%>
<jsp:include page="inc.jsp"/>
</body></html>

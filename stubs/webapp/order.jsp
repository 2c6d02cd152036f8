<%-- Stand-in page traced only when its type is a or b. --%>
<%
	String type = request.getParameter("type");
	out.println("order " + type);
%>

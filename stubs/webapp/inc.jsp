<%-- Stand-in page included by index.jsp. --%>
<%
	int count = 0;
	for (int i = 0; i < 2; i++) {
		count += i;
	}
	out.println("included " + count);
%>

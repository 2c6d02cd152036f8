<%-- Stand-in login: puts the user named by ?loginid= into the session. --%>
<%
	session.setAttribute("weaver_user@bean", new weaver.hrm.User(request.getParameter("loginid")));
%>
logged in

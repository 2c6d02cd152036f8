<%-- Stand-in page with a multipart form, read through weaver.file.FileUpload. --%>
<%
	if (request.getContentType() != null && request.getContentType().startsWith("multipart/form-data")) {
		weaver.file.FileUpload fu = new weaver.file.FileUpload(request);
		String[] tags = fu.getParameters("tag");
		out.println("id=" + fu.getParameter("id") + " kind=" + fu.getParameter("kind") + " tags=" + (tags == null ? 0 : tags.length));
	}
%>
<form method="post" enctype="multipart/form-data">
id <input name="id"> kind <input name="kind"> tag <input name="tag"> tag <input name="tag">
file <input type="file" name="file"> <input type="submit">
</form>

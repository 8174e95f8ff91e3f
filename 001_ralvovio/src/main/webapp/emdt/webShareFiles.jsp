<%-- Web-share files: the files of the shared folder (WebShareFilesController), with view, delete and upload. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="webShareFiles.title"/></title></head>
<body>
<h1><spring:message code="webShareFiles.title"/></h1>
<c:if test="${not empty successMsg}"><p class="success"><c:out value="${successMsg}"/></p></c:if>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<c:if test="${not empty error}"><p class="error"><c:out value="${error}"/></p></c:if>
<table>
  <c:forEach var="f" items="${files}">
  <tr><td><c:out value="${f.key.name}"/></td><td><c:out value="${f.value}"/></td>
      <td><form method="post" action="webShareFiles.form"><input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/><input type="hidden" name="fileName" value="<c:out value='${f.key.name}'/>"/>
        <button type="submit" name="actionRequired" value="fileView"><spring:message code="patientFiles.view"/></button>
        <button type="submit" name="actionRequired" value="fileDelete"><spring:message code="patientFiles.delete"/></button></form></td></tr>
  </c:forEach>
</table>
<form:form modelAttribute="fileUploadForm" method="post" action="webShareFiles.form" enctype="multipart/form-data">
  <input type="file" name="file"/>
  <button type="submit"><spring:message code="patientFiles.upload"/></button>
</form:form>
</body>
</html>

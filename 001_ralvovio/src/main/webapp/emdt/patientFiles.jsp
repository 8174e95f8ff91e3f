<%-- Patient files: the documents of the open patient (PatientFilesController), with view, delete and upload. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="patientFiles.title"/></title></head>
<body>
<h1><spring:message code="patientFiles.title"/></h1>
<c:if test="${not empty successMsg}"><p class="success"><c:out value="${successMsg}"/></p></c:if>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<c:if test="${not empty error}"><p class="error"><c:out value="${error}"/></p></c:if>
<table>
  <tr><th><spring:message code="patientFiles.file"/></th><th><spring:message code="patientFiles.title.label"/></th><th><spring:message code="patientFiles.uploadedOn"/></th><th></th></tr>
  <c:forEach var="d" items="${patientFileUploadDto.patientDocumentMetaDataList}">
  <tr><td><c:out value="${d.fileName}"/></td><td><c:out value="${d.title}"/></td><td><c:out value="${d.uploadedOn}"/></td>
      <td><form method="post" action="patientfiles.form"><input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/><input type="hidden" name="fileName" value="<c:out value='${d.fileName}'/>"/>
        <button type="submit" name="actionRequired" value="fileView"><spring:message code="patientFiles.view"/></button>
        <button type="submit" name="actionRequired" value="fileDelete"><spring:message code="patientFiles.delete"/></button></form></td></tr>
  </c:forEach>
</table>
<form:form modelAttribute="patientFileUploadDto" method="post" action="patientfiles.form" enctype="multipart/form-data">
  <label><spring:message code="patientFiles.title.label"/> <form:input path="patientDocumentMetaData.title"/></label>
  <label><spring:message code="patientFiles.category"/> <form:input path="patientDocumentMetaData.category"/></label>
  <label><spring:message code="patientFiles.uploadedOn"/> (dd/MM/yyyy) <form:input path="patientDocumentMetaData.uploadedOnStr"/></label>
  <form:hidden path="patientDocumentMetaData.selectedUser"/>
  <form:hidden path="patientDocumentMetaData.patientGuid"/>
  <input type="file" name="file"/>
  <button type="submit"><spring:message code="patientFiles.upload"/></button>
</form:form>
</body>
</html>

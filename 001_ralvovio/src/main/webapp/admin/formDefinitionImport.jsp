<%-- Import form definitions from an XML export into a form group (FormDefinitionImportController). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="admin.formimport"/></title></head>
<body>
<h1><spring:message code="admin.formimport"/></h1>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<c:if test="${not empty totalForms}">
  <p><spring:message code="formimport.result" arguments="${totalForms},${numberOfInsertedForms},${numberOfDuplcateForms},${numberOfFailedForms}"/></p>
  <c:if test="${not empty duplicateFormNames}"><p><spring:message code="formimport.duplicates"/> <c:out value="${duplicateFormNames}"/></p></c:if>
  <c:if test="${not empty failedFormNames}"><p class="error"><spring:message code="formimport.failed"/> <c:out value="${failedFormNames}"/></p></c:if>
</c:if>
<form method="post" action="${pageContext.request.contextPath}/admin/formDefinitionImport.form?${_csrf.parameterName}=${_csrf.token}" enctype="multipart/form-data">
  <label><spring:message code="formimport.group"/> <input type="text" name="groupId" value="${fn:escapeXml(param.groupId)}"/></label>
  <label><spring:message code="import.xml"/> <input type="file" name="data"/></label>
  <button type="submit"><spring:message code="button.import"/></button>
</form>
</body>
</html>

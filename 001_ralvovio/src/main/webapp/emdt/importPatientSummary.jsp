<%-- Upload of a patient summary XML export (ImportPatientSummary). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="setup.summaries.import"/></title></head>
<body>
<h1><spring:message code="setup.summaries.import"/></h1>
<spring:hasBindErrors name="fileUploadBean"><c:forEach var="e" items="${errors.allErrors}"><p class="error"><spring:message message="${e}"/></p></c:forEach></spring:hasBindErrors>
<c:if test="${totalPatientSummary != null}"><p><spring:message code="setup.import.result" arguments="${numberInsertedRecs},${totalPatientSummary}"/></p></c:if>
<form method="post" action="importPatientSummary.form?${_csrf.parameterName}=${_csrf.token}" enctype="multipart/form-data">
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <input type="file" name="document"/>
  <button type="submit"><spring:message code="button.import"/></button>
</form>
</body>
</html>

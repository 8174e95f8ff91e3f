<%-- Rebuild of the reporting/export database: last run's outcome and logs, and the start button (ReportingExportController). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="setup.reportingExport.title"/></title></head>
<body>
<h1><spring:message code="setup.reportingExport.title"/></h1>
<c:if test="${not empty message}"><p><c:out value="${message}"/></p></c:if>
<c:forEach var="r" items="${results}"><p class="success"><c:out value="${r}"/></p></c:forEach>
<c:forEach var="e" items="${errors}"><p class="error"><c:out value="${e}"/></p></c:forEach>
<c:if test="${allowExport}">
  <form method="post" action="ReportingExport.form">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <button type="submit"><spring:message code="setup.reportingExport.start"/></button>
  </form>
</c:if>
<p><a href="ReportingExport.form?initially=true"><spring:message code="setup.reportingExport.refresh"/></a></p>
</body>
</html>

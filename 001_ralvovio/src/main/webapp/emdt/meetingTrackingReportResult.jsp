<%-- Meeting tracking report with its speciality, clinician and date filter (MeetingtrackingReportController). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><c:out value="${title}"/></title></head>
<body>
<h1><c:out value="${title}"/></h1>
<form method="post" action="meetingtrackingReport.form">
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <spring:message code="setup.reports.speciality"/> <input type="text" name="selectedSpeciality" value="${fn:escapeXml(selectedSpeciality)}"/>
  <spring:message code="setup.reports.clinician"/> <input type="text" name="selectedClinician" value="${fn:escapeXml(selectedClinician)}"/>
  <spring:message code="setup.reports.addedDate"/> <input type="text" name="addedDate" value="${fn:escapeXml(addedDate)}"/>
  <button type="submit"><spring:message code="setup.reports.run"/></button>
  <button type="submit" name="view" value="csv">CSV</button>
</form>
<table>
  <c:forEach var="row" items="${results}"><tr><c:forEach var="cell" items="${row}"><td><c:out value="${cell}"/></td></c:forEach></tr></c:forEach>
</table>
</body>
</html>

<%-- A management or observations report: headline figures and rows (GeneralReportsController, ObservationReportController). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><c:out value="${title}"/></title></head>
<body>
<h1><c:out value="${title}"/></h1>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<c:if test="${numberOfPatients != null}"><p><spring:message code="setup.reports.patients"/> <c:out value="${numberOfPatients}"/>,
  <spring:message code="setup.reports.patientsLastMonth"/> <c:out value="${numberOfPatientsInLastMonth}"/>,
  <spring:message code="setup.reports.referralsLastMonth"/> <c:out value="${numberOfReferralsInLastMonth}"/></p></c:if>
<c:if test="${numberOfUserAccounts != null}"><p><spring:message code="setup.reports.userAccounts"/> <c:out value="${numberOfUserAccounts}"/></p></c:if>
<c:if test="${numberOfUserLogins != null}"><p><spring:message code="setup.reports.userLogins"/> <c:out value="${numberOfUserLogins}"/></p>
  <table><c:forEach var="row" items="${top10List}"><tr><c:forEach var="cell" items="${row}"><td><c:out value="${cell}"/></td></c:forEach></tr></c:forEach></table></c:if>
<table>
  <c:forEach var="row" items="${results}"><tr><c:forEach var="cell" items="${row}"><td><c:out value="${cell}"/></td></c:forEach></tr></c:forEach>
</table>
<p><a href="?${pageContext.request.queryString}&amp;view=csv">CSV</a></p>
</body>
</html>

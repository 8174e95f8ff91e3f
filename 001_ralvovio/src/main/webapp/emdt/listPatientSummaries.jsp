<%-- The patient summary definitions, with create, delete and XML export/import (PatientSummaryController). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="setup.summaries.title"/></title></head>
<body>
<h1><spring:message code="setup.summaries.title"/></h1>
<c:if test="${not empty message}"><p class="success"><c:out value="${message}"/></p></c:if>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<c:forEach var="m" items="${patientSummaryReferencesMessage}"><p class="error"><c:out value="${m}"/></p></c:forEach>
<spring:hasBindErrors name="patientSummaryForm"><c:forEach var="e" items="${errors.allErrors}"><p class="error"><spring:message message="${e}"/></p></c:forEach></spring:hasBindErrors>
<p><a href="patientSummaryActions.form?method=list&amp;filter=true"><spring:message code="setup.summaries.mine"/></a>
   <a href="patientSummaryActions.form?method=list&amp;filter=false"><spring:message code="setup.summaries.all"/></a></p>
<form method="post" action="patientSummaryActions.form">
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <table>
    <c:forEach var="s" items="${sessionScope.summaries}">
      <tr><td><input type="checkbox" name="selected" value="${s.id}"/></td>
        <td><a href="patientSummaryActions.form?method=load&amp;id=${s.guid}"><c:out value="${s.title}"/></a></td>
        <td><c:out value="${s.createdBy.username}"/></td></tr>
    </c:forEach>
  </table>
  <button type="submit" name="method" value="create"><spring:message code="button.new"/></button>
  <button type="submit" name="method" value="delete"><spring:message code="button.delete"/></button>
  <button type="submit" formaction="exportPatientSummary.form"><spring:message code="button.export"/></button>
</form>
<p><a href="importPatientSummary.form"><spring:message code="button.import"/></a></p>
</body>
</html>

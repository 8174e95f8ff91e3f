<%-- Patient search: the criteria form posted to PatientSearchController and the results it flashes back. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="patientSearch.title"/></title></head>
<body>
<h1><spring:message code="patientSearch.title"/></h1>
<c:if test="${not empty successMsg}"><p class="success"><c:out value="${successMsg}"/></p></c:if>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<c:if test="${not empty error}"><p class="error"><c:out value="${error}"/></p></c:if>
<c:forEach var="e" items="${errors}"><p class="error"><c:out value="${e}"/></p></c:forEach>
<c:if test="${not empty patientsMaxMessage}"><p><c:out value="${patientsMaxMessage}"/></p></c:if>
<c:if test="${not empty noResults}"><p><spring:message code="patientSearch.noResults"/></p></c:if>
<c:if test="${singleResult}"><p><a href="${redirect}"><spring:message code="patientSearch.openPatient"/></a></p></c:if>
<form:form modelAttribute="patientSearchForm" method="post" action="patientSearch.form">
  <label><spring:message code="patient.nhsNumber"/> <form:input path="nhsNumber"/></label>
  <label><spring:message code="patient.hospitalNumber"/> <form:input path="hospitalNumber"/></label>
  <label><spring:message code="patient.name"/> <form:input path="name"/></label>
  <label><spring:message code="patient.dob"/> <form:input path="dob"/></label>
  <label><spring:message code="patientSearch.status"/> <form:input path="patientStatus"/></label>
  <label><spring:message code="patientSearch.clinician"/> <form:input path="primaryClinician"/></label>
  <label><spring:message code="patientSearch.site"/> <form:input path="primarySite"/></label>
  <label><spring:message code="patientSearch.scope"/>
    <form:select path="scope"><form:option value="all"/><form:option value="user"/><form:option value="meeting"/></form:select></label>
  <button type="submit"><spring:message code="patientSearch.search"/></button>
</form:form>
<c:if test="${not empty patientSearchResults}">
<table>
  <tr><th><a href="patientSearch.form?action=sort&amp;searchFieldId=1"><spring:message code="patient.name"/></a></th>
      <th><spring:message code="patient.nhsNumber"/></th><th><spring:message code="patient.hospitalNumber"/></th><th></th></tr>
  <c:forEach var="p" items="${patientSearchResults}">
  <tr><td><c:out value="${p.patient_forename} ${p.patient_surname}"/></td><td><c:out value="${p.patient_nhsNumber}"/></td><td><c:out value="${p.patient_hospitalNumber}"/></td>
      <td><form method="post" action="patientSearch.form"><input type="hidden" name="id" value="${p.patient_id}"/>
      <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/><button type="submit"><spring:message code="patientSearch.openPatient"/></button></form></td></tr>
  </c:forEach>
</table>
</c:if>
<c:if test="${not empty sessionScope.emdt.patient}"><p><a href="patientHistoryActions.form"><spring:message code="patientHistory.title"/></a>
 | <a href="patientSearch.form?action=closePatient"><spring:message code="patientSearch.closePatient"/></a></p></c:if>
</body>
</html>

<%-- Patients of the current meeting (MeetingPatientsController, form meetingPatientForm): remove one, search for patients and add the chosen ones. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="meetings.patients"/></title></head>
<body>
<h1><spring:message code="meetings.patients"/></h1>
<%@ include file="/meetings/menu.jspf" %>
<%@ include file="/meetings/messages.jspf" %>
<c:if test="${not empty patientsInMeetingMaxMessage}"><p class="error"><c:out value="${patientsInMeetingMaxMessage}"/></p></c:if>
<c:set var="action" value="${pageContext.request.contextPath}/meetings/addMeetingPatients.form"/>
<table>
  <c:forEach var="i" items="${sessionScope.emdt.currentMeeting.items}">
  <tr><td><c:out value="${i.patientDiscussed.surname}, ${i.patientDiscussed.forename}"/></td><td><c:out value="${i.patientDiscussed.hospitalNumber}"/></td>
    <td><form method="post" action="${action}"><input type="hidden" name="patientAction" value="removePatientFromMeeting"/>
      <input type="hidden" name="patientToDelete" value="${i.patientDiscussed.guid}"/><input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
      <button type="submit"><spring:message code="button.delete"/></button></form></td></tr>
  </c:forEach>
</table>
<h2><spring:message code="patientSearch.title"/></h2>
<form method="post" action="${action}">
  <input type="hidden" name="patientAction" value=""/><input type="hidden" name="resultPart" value="1"/>
  <spring:message code="patient.name"/> <input type="text" name="name" value="${fn:escapeXml(meetingPatientForm.name)}"/>
  <spring:message code="patient.nhsNumber"/> <input type="text" name="nhsNumber" value="${fn:escapeXml(meetingPatientForm.nhsNumber)}"/>
  <spring:message code="patient.hospitalNumber"/> <input type="text" name="hospitalNumber" value="${fn:escapeXml(meetingPatientForm.hospitalNumber)}"/>
  <spring:message code="patient.dob"/> <input type="text" name="dob" value="${fn:escapeXml(meetingPatientForm.dob)}"/>
  <spring:message code="patientSearch.status"/> <input type="text" name="patientStatus" value="${fn:escapeXml(meetingPatientForm.patientStatus)}"/>
  <spring:message code="patientSearch.clinician"/> <select name="primaryClinician"><option value=""></option>
    <c:forEach var="u" items="${meetingPatientForm.userMap}"><option value="${fn:escapeXml(u.key)}"><c:out value="${u.value}"/></option></c:forEach></select>
  <spring:message code="patientSearch.site"/> <input type="text" name="primarySite" value="${fn:escapeXml(meetingPatientForm.primarySite)}"/>
  <spring:message code="patientSearch.scope"/> <select name="scope"><option value="all"><spring:message code="meetings.scope.all"/></option>
    <option value="user"><spring:message code="meetings.scope.user"/></option><option value="meeting"><spring:message code="meetings.scope.meeting"/></option></select>
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/><button type="submit"><spring:message code="patientSearch.search"/></button>
</form>
<c:if test="${not empty sessionScope.searchpatient}">
<form method="post" action="${action}">
  <input type="hidden" name="patientAction" value="addPatientsToMeeting"/>
  <table>
  <c:forEach var="p" items="${sessionScope.searchpatient}">
    <tr><td><input type="checkbox" name="selected" value="${p.patient_guid}"/><input type="hidden" name="patientIdsDisplayed" value="${p.patient_guid}"/></td>
      <td><c:out value="${p.patient_surname}, ${p.patient_forename}"/></td><td><c:out value="${p.patient_hospitalNumber}"/></td>
      <td><c:out value="${p.patient_nhsNumber}"/></td><td><c:out value="${p.patient_careSpells_primarySite}"/></td></tr>
  </c:forEach>
  </table>
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/><button type="submit"><spring:message code="meetings.addPatients"/></button>
</form>
</c:if>
</body>
</html>

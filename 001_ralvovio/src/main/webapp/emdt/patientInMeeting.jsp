<%-- My patients in meetings (PatientInMeetingController): search the coming (or, with clickedFrom, past) meetings of the user for patients; session meetingList. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="meetings.myPatients"/></title></head>
<body>
<h1><spring:message code="meetings.myPatients"/></h1>
<%@ include file="/meetings/messages.jspf" %>
<form method="post" action="patientInMeeting.form">
  <spring:message code="patient.name"/> <input type="text" name="patientForename" value="${fn:escapeXml(patientForename)}"/> <input type="text" name="patientSurname" value="${fn:escapeXml(patientSurname)}"/>
  <spring:message code="meetings.speciality"/> <input type="text" name="speciality" value="${fn:escapeXml(speciality)}"/>
  <spring:message code="meetings.date"/> <input type="text" name="meetingdate" value="${fn:escapeXml(meetingdate)}"/>
  <spring:message code="patient.hospitalNumber"/> <input type="text" name="hospitalnumber" value="${fn:escapeXml(hospitalnumber)}"/>
  <select name="selectedHospital"><option value=""><spring:message code="meetings.allHospitals"/></option>
    <c:forEach var="h" items="${sessionScope.webapp.hospMap}"><option value="${h.key}" ${h.key == selectedHospital ? 'selected' : ''}><c:out value="${h.value}"/></option></c:forEach></select>
  <c:if test="${not empty clickedFrom}"><input type="hidden" name="clickedFrom" value="${fn:escapeXml(clickedFrom)}"/></c:if><input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <button type="submit"><spring:message code="patientSearch.search"/></button>
</form>
<table>
  <tr><th><a href="patientInMeeting.form?sortCol=meetingDate&amp;sortOrder=asc"><spring:message code="meetings.date"/></a></th><th><spring:message code="meetings.title"/></th><th><spring:message code="patient.name"/></th><th><spring:message code="patient.hospitalNumber"/></th></tr>
  <c:forEach var="d" items="${sessionScope.meetingList}">
  <tr><td><fmt:formatDate value="${d.meeting.date}" pattern="dd/MM/yyyy HH:mm"/></td>
    <td><a href="${pageContext.request.contextPath}/meetings/selectMeeting.form?id=${d.meeting.guid}&amp;forward=selectItem&amp;itemId=${d.meetingItem.guid}"><c:out value="${d.meeting.title}"/></a></td>
    <td><c:out value="${d.meetingItem.patientDiscussed.surname}, ${d.meetingItem.patientDiscussed.forename}"/></td><td><c:out value="${d.meetingItem.patientDiscussed.hospitalNumber}"/></td></tr>
  </c:forEach>
</table>
</body>
</html>

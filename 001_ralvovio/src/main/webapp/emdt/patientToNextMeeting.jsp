<%-- Add the current patient (or the chosen ones) to a coming meeting (CurrentPatientToNextMeetingController, form patientsToNextMeetingForm): existing meetings and those the meeting schedules suggest. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="w" uri="http://ralvovio.com/tags/webapp" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="meetings.addToNext"/></title></head>
<body>
<h1><spring:message code="meetings.addToNext"/></h1>
<%@ include file="/meetings/messages.jspf" %>
<c:if test="${not empty PatientAddedToMeetingMessage}"><p class="success"><c:out value="${PatientAddedToMeetingMessage}"/></p></c:if>
<c:if test="${not empty noSpecialtyErrMsg}"><p class="error"><c:out value="${noSpecialtyErrMsg}"/></p></c:if>
<c:set var="f" value="${patientsToNextMeetingForm}"/>
<form method="get" action="addCurrentPatientToNextMeeting.form">
  <input type="hidden" name="task" value="selectNextMeeting"/>
  <select name="selectedspeciality"><option value="allSpeciality"><spring:message code="meetings.allSpecialities"/></option>
    <w:namedList id="specialities" domain="EMDT" name="Speciality" filterHospCode="${sessionScope.webapp.currentUser.hospital.hospitalCode}"/><c:forEach var="p" items="${specialities.pairs}"><w:option value="${p.first}" currentValue="${f.selectedspeciality}"><c:out value="${p.second}"/></w:option></c:forEach>
    <c:if test="${not empty f.selectedspeciality}"><option value="${fn:escapeXml(f.selectedspeciality)}" selected><c:out value="${f.selectedspeciality}"/></option></c:if></select>
  <select name="hospId"><option value=""><spring:message code="meetings.allHospitals"/></option>
    <c:forEach var="h" items="${sessionScope.webapp.hospMap}"><option value="${h.key}" ${h.key == f.selectedHospital ? 'selected' : ''}><c:out value="${h.value}"/></option></c:forEach></select>
  <c:if test="${not f.addingCurrentPatient and not empty f.selected}"><input type="hidden" name="isMultipleSelect" value="true"/><c:forEach var="s" items="${f.selected}"><input type="hidden" name="selected" value="${s}"/></c:forEach></c:if>
  <button type="submit"><spring:message code="button.filter"/></button>
</form>
<form method="post" action="addCurrentPatientToNextMeeting.form">
  <table>
  <c:forEach var="e" items="${f.futureMeetingMap}">
    <fmt:formatDate var="day" value="${e.key.date}" pattern="yyyy-MM-dd"/>
    <tr><td><input type="radio" name="meetingId" value="${empty e.value ? e.key.id : 'scheduleId=' += e.value += ',date=' += day}"/></td>
      <td><c:out value="${e.key.title}"/></td><td><fmt:formatDate value="${e.key.date}" pattern="dd/MM/yyyy HH:mm"/></td>
      <td><c:out value="${e.key.hospital.hospitalName}"/> <c:out value="${e.key.location}"/></td></tr>
  </c:forEach>
  </table>
  <input type="hidden" name="selectedHospital" value="${f.selectedHospital}"/>
  <input type="hidden" name="action" value="addToSelectedMeeting"/><input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <button type="submit"><spring:message code="meetings.addToMeeting"/></button>
</form>
<p><a href="${pageContext.request.contextPath}/meetings/createAndEditMeeting.form?action=create"><spring:message code="meetings.create"/></a></p>
</body>
</html>

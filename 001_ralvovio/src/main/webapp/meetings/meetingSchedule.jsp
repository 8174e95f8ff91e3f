<%-- Meeting schedules (MeetingScheduleController, form meetingSchedule): add or edit one with its attendees, filter, edit or delete the listed ones. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="w" uri="http://ralvovio.com/tags/webapp" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="meetings.schedule"/></title></head>
<body>
<h1><spring:message code="meetings.schedule"/></h1>
<%@ include file="/meetings/menu.jspf" %>
<%@ include file="/meetings/messages.jspf" %>
<c:set var="action" value="${pageContext.request.contextPath}/meetings/meetingSchedule.form"/>
<c:set var="ms" value="${meetingSchedule}"/>
<form method="post" action="${action}">
  <table>
    <tr><td><spring:message code="meetings.speciality"/></td><td><w:namedListForSpring domain="EMDT" name="Speciality" path="speciality" id="speciality" currentValue="${ms.speciality}"/></td></tr>
    <tr><td><spring:message code="meetings.hospital"/></td><td><select name="selectedHospital"><option value=""></option>
      <c:forEach var="h" items="${sessionScope.webapp.hospMap}"><option value="${h.key}" ${h.key == ms.selectedHospital ? 'selected' : ''}><c:out value="${h.value}"/></option></c:forEach></select></td></tr>
    <tr><td><spring:message code="meetings.schedule.day"/></td><td><select name="dayOfWeek">
      <c:forEach var="d" items="Monday,Tuesday,Wednesday,Thursday,Friday,Saturday,Sunday"><option ${d == ms.dayOfWeek ? 'selected' : ''}>${d}</option></c:forEach></select></td></tr>
    <tr><td><spring:message code="meetings.date"/></td><td><input type="text" size="5" name="startTime" value="${fn:escapeXml(ms.startTime)}"/> - <input type="text" size="5" name="endTime" value="${fn:escapeXml(ms.endTime)}"/></td></tr>
    <tr><td><spring:message code="meetings.location"/></td><td><input type="text" name="location" value="${fn:escapeXml(ms.location)}"/></td></tr>
    <tr><td><spring:message code="meetings.form"/></td><td><input type="text" name="formPath" value="${fn:escapeXml(ms.formPath)}"/></td></tr>
    <tr><td><spring:message code="meetings.summary"/></td><td><select name="patientSummaryId"><option value=""></option>
      <c:forEach var="s" items="${sessionScope.emdt.patientSummaries}"><option value="${s.id}" ${s.id == ms.patientSummaryId ? 'selected' : ''}><c:out value="${s.title}"/></option></c:forEach></select></td></tr>
    <tr><td><spring:message code="meetings.virtual"/></td><td><input type="hidden" name="_virtualMeeting" value="on"/><input type="checkbox" name="virtualMeeting" value="true" ${ms.virtualMeeting ? 'checked' : ''}/></td></tr>
    <tr><td><spring:message code="meetings.attendees"/></td><td>
      <c:forEach var="u" items="${ms.attendees}"><c:out value="${u.username}"/> <input type="hidden" name="attendeesIdList" value="${u.id}"/>; </c:forEach>
      <select name="newAttendeeId"><option value=""></option><c:forEach var="u" items="${sessionScope.webapp.users}"><option value="${u.id}"><c:out value="${u.username}"/></option></c:forEach></select>
      <button type="submit" name="action" value="addAttendee"><spring:message code="button.add"/></button>
      <button type="submit" name="action" value="removeAttendee"><spring:message code="button.delete"/></button></td></tr>
  </table><input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <button type="submit" name="action" value="save"><spring:message code="button.save"/></button>
</form>
<form method="post" action="${action}">
  <input type="text" name="specialityFilter"/>
  <select name="hospitalFilter"><option value=""></option><c:forEach var="h" items="${sessionScope.webapp.hospMap}"><option value="${h.key}"><c:out value="${h.value}"/></option></c:forEach></select>
  <input type="hidden" name="action" value="filterList"/><input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <button type="submit"><spring:message code="button.filter"/></button>
</form>
<table>
  <c:forEach var="s" items="${meetingScheduleList}">
  <tr><td><c:out value="${s.specialityDescription}"/> <c:out value="${s.speciality}"/></td><td><c:out value="${s.hospital.hospitalName}"/></td>
    <td><c:out value="${s.dayOfWeek}"/> <c:out value="${s.startTime}"/>-<c:out value="${s.endTime}"/></td><td><c:out value="${s.location}"/></td>
    <td><a href="${action}?actionRequired=edit&amp;meetingScheduleId=${s.id}"><spring:message code="button.edit"/></a>
        <a href="${action}?actionRequired=delete&amp;meetingScheduleId=${s.id}"><spring:message code="button.delete"/></a></td></tr>
  </c:forEach>
</table>
</body>
</html>

<%-- Attendees of the current meeting (MeetingAttendeeSummaryController, form meetingInviteForm): the list, adding an attendee, and the MDT lists of its speciality. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="meetings.attendees"/></title></head>
<body>
<h1><spring:message code="meetings.attendees"/></h1>
<%@ include file="/meetings/menu.jspf" %>
<%@ include file="/meetings/messages.jspf" %>
<p><a href="${pageContext.request.contextPath}/meetings/addMeetingAttendee.form"><spring:message code="meetings.addAttendees"/></a> |
   <a href="${pageContext.request.contextPath}/meetings/changeMeetingAttendee.form"><spring:message code="meetings.changeAttendees"/></a> |
   <a href="${pageContext.request.contextPath}/meetings/mdtList.form"><spring:message code="meetings.mdtLists"/></a></p>
<table>
  <c:forEach var="a" items="${meetingInviteForm.meeting.attendees}">
  <tr><td><c:out value="${a.user.fullName}"/></td><td><c:out value="${a.user.username}"/></td><td><c:out value="${a.user.email}"/></td><td><c:out value="${a.inviteMethod}"/></td></tr>
  </c:forEach>
</table>
<c:if test="${not meetingInviteForm.locked}">
<form method="post" action="${pageContext.request.contextPath}/meetings/viewMeetingAttendee.form">
  <select name="selectedUserId"><option value="0"></option>
    <c:forEach var="u" items="${meetingInviteForm.users}"><option value="${u.id}"><c:out value="${u.username}"/></option></c:forEach></select>
  <input type="hidden" name="newAttendee.user.username" value=""/><input type="hidden" name="action" value="add"/><input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <button type="submit"><spring:message code="button.add"/></button>
</form>
</c:if>
<c:if test="${not empty mdtLists}"><p><spring:message code="meetings.mdtLists"/>: <c:forEach var="l" items="${mdtLists}"><c:out value="${l.mdtListName}"/> </c:forEach></p></c:if>
</body>
</html>

<%-- Change the attendees of the current meeting (ChangeMeetingAttendeeController, form meetingAttendeesForm): delete the ticked ones or save. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="meetings.changeAttendees"/></title></head>
<body>
<h1><spring:message code="meetings.changeAttendees"/></h1>
<%@ include file="/meetings/menu.jspf" %>
<%@ include file="/meetings/messages.jspf" %>
<spring:hasBindErrors name="meetingAttendeesForm"><c:forEach var="e" items="${errors.allErrors}"><p class="error"><c:out value="${e.defaultMessage}"/></p></c:forEach></spring:hasBindErrors>
<form method="post" action="${pageContext.request.contextPath}/meetings/changeMeetingAttendee.form">
  <table>
  <c:forEach var="a" items="${meetingAttendeesForm.meeting.attendees}">
    <tr><td><input type="checkbox" name="selected" value="${a.id}"/></td><td><c:out value="${a.user.fullName}"/></td><td><c:out value="${a.user.email}"/></td></tr>
  </c:forEach>
  </table><input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <button type="submit" name="action" value="Delete"><spring:message code="button.delete"/></button>
  <button type="submit" name="action" value="Save"><spring:message code="button.save"/></button>
</form>
</body>
</html>

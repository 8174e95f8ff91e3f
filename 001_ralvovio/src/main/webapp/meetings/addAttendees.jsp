<%-- Add attendees to the current meeting (AddAttendeeController, form addAttendeeForm): pick users or name one, then save the list. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="meetings.addAttendees"/></title></head>
<body>
<h1><spring:message code="meetings.addAttendees"/></h1>
<%@ include file="/meetings/menu.jspf" %>
<%@ include file="/meetings/messages.jspf" %>
<c:set var="action" value="${pageContext.request.contextPath}/meetings/addMeetingAttendee.form"/>
<form method="post" action="${action}">
  <select name="selectedUserId"><option value=""></option>
    <c:forEach var="u" items="${addAttendeeForm.users}"><option value="${u.id}"><c:out value="${u.username}"/> (<c:out value="${u.fullName}"/>)</option></c:forEach></select>
  <spring:message code="meetings.attendee.username"/> <input type="text" name="newAttendee.user.username"/>
  <spring:message code="meetings.attendee.email"/> <input type="text" name="newAttendee.user.email"/>
  <input type="hidden" name="action" value="Add"/><input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <button type="submit"><spring:message code="button.add"/></button>
</form>
<table>
  <c:forEach var="a" items="${addAttendeeForm.addListAttendees}"><tr><td><c:out value="${a.user.username}"/></td><td><c:out value="${a.user.email}"/></td></tr></c:forEach>
</table>
<form method="post" action="${action}"><input type="hidden" name="action" value="Save"/><input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <button type="submit"><spring:message code="button.save"/></button></form>
</body>
</html>

<%-- MDT lists of the speciality of the current meeting (MDTListController, form mdtListForm): add their attendees to the meeting, keep the attendees as a list, delete a list, edit its attendees. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="meetings.mdtLists"/></title></head>
<body>
<h1><spring:message code="meetings.mdtLists"/></h1>
<%@ include file="/meetings/menu.jspf" %>
<%@ include file="/meetings/messages.jspf" %>
<c:set var="action" value="${pageContext.request.contextPath}/meetings/mdtList.form"/>
<form method="post" action="${action}">
  <select name="selectedmdtList"><option value="0"></option><c:forEach var="l" items="${mdtListForm.mdtListLists}"><option value="${l.id}"><c:out value="${l.mdtListName}"/></option></c:forEach></select>
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/><button type="submit" name="action" value="Add current meeting attendees from MDT list"><spring:message code="meetings.mdt.load"/></button>
</form>
<form method="post" action="${action}">
  <input type="text" name="mdtlistname" value="${fn:escapeXml(mdtListForm.mdtlistname)}"/>
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/><button type="submit" name="action" value="Remember current attendees as MDT list"><spring:message code="meetings.mdt.save"/></button>
</form>
<form method="post" action="${action}">
  <select name="selectedmdtListDel"><c:forEach var="l" items="${mdtListForm.mdtListLists}"><option value="${l.id}"><c:out value="${l.mdtListName}"/></option></c:forEach></select>
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/><button type="submit" name="action" value="Delete MDT"><spring:message code="button.delete"/></button>
</form>
<c:forEach var="l" items="${mdtListForm.mdtListLists}">
<h2><c:out value="${l.mdtListName}"/></h2>
<ul><c:forEach var="d" items="${l.mdtListAttendeeDetails}"><li><c:out value="${d.attendee.username}"/>
  <form method="post" action="${action}"><input type="hidden" name="mdtBeingEdited" value="${l.id}"/><input type="hidden" name="attendeeToDeleteUserName" value="${fn:escapeXml(d.attendee.username)}"/>
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/><button type="submit" name="action" value="Remove Attendee"><spring:message code="button.delete"/></button></form></li></c:forEach></ul>
<form method="post" action="${action}"><input type="hidden" name="mdtBeingEdited" value="${l.id}"/>
  <select name="newAttendeeId"><c:forEach var="u" items="${sessionScope.webapp.users}"><option value="${u.id}"><c:out value="${u.username}"/></option></c:forEach></select>
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/><button type="submit" name="action" value="Add Attendee"><spring:message code="button.add"/></button></form>
</c:forEach>
</body>
</html>

<%-- The current meeting after its patients were put in a new order (MoveMeetingItem, dispatchMethod=reOrderMeeting). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="meetings.reorder"/></title></head>
<body>
<h1><spring:message code="meetings.reorder"/></h1>
<%@ include file="/meetings/menu.jspf" %>
<c:set var="meeting" value="${sessionScope.emdt.currentMeeting}"/>
<form method="post" action="${pageContext.request.contextPath}/meetings/moveMeetingItem.form">
<table>
  <c:forEach var="i" items="${meeting.items}" varStatus="s">
  <tr><td><input type="text" size="2" name="${i.guid}" value="${s.index}"/></td><td><c:out value="${i.patientDiscussed.surname}, ${i.patientDiscussed.forename}"/></td></tr>
  </c:forEach>
</table>
  <input type="hidden" name="dispatchMethod" value="reOrderMeeting"/><input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <button type="submit"><spring:message code="meetings.reorder"/></button>
</form>
<p><a href="${pageContext.request.contextPath}/meetings/resumeMeeting.form"><spring:message code="meetings.meeting"/></a></p>
</body>
</html>

<%-- The calendar (CalendarActions, session calendar): the current view and date with their events, the subscriptions to show, and who may edit the calendar. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="calendar.title"/></title></head>
<body>
<h1><spring:message code="calendar.title"/></h1>
<%@ include file="/meetings/messages.jspf" %>
<c:set var="cal" value="${sessionScope.calendar}"/>
<c:set var="base" value="${pageContext.request.contextPath}/calendar"/>
<p><c:forEach var="v" items="day,week,month,planner,report"><a href="${base}/calendarActions.form?method=changeView&amp;view=${v}"><spring:message code="calendar.view.${v}"/></a> </c:forEach></p>
<fmt:formatDate var="prev" value="${cal.currentView.previous}" pattern="dd/MM/yyyy"/>
<fmt:formatDate var="next" value="${cal.currentView.next}" pattern="dd/MM/yyyy"/>
<form method="get" action="${base}/calendarActions.form">
  <a href="${base}/calendarActions.form?method=changeDate&amp;date=${prev}">&lt;</a>
  <input type="hidden" name="method" value="changeDate"/><input type="text" name="date" value="<fmt:formatDate value="${cal.currentDate}" pattern="dd/MM/yyyy"/>"/>
  <button type="submit"><spring:message code="button.apply"/></button>
  <a href="${base}/calendarActions.form?method=changeDate&amp;date=today"><spring:message code="calendar.today"/></a>
  <a href="${base}/calendarActions.form?method=changeDate&amp;date=${next}">&gt;</a>
</form>
<h2><c:out value="${cal.currentView.name}"/></h2>
<table>
  <c:forEach var="e" items="${cal.currentView.events}">
  <tr><td><fmt:formatDate value="${e.startDate}" pattern="dd/MM/yyyy HH:mm"/> - <fmt:formatDate value="${e.endDate}" pattern="HH:mm"/></td>
    <td><a href="${e.editUrl}"><c:out value="${e.title}"/></a></td><td><c:out value="${e.location}"/></td><td><c:out value="${e.category}"/></td></tr>
  </c:forEach>
</table>
<p><a href="${base}/eventActions.form?id=new&amp;type=event&amp;date=<fmt:formatDate value="${cal.currentDate}" pattern="dd/MM/yyyy"/>"><spring:message code="calendar.newEvent"/></a></p>
<h2><spring:message code="calendar.subscriptions"/></h2>
<form method="post" action="${base}/enableSubscriptions.form">
  <c:forEach var="s" items="${cal.userCalendar.subscriptions}">
    <p><label><input type="checkbox" name="selected" value="${fn:escapeXml(s.name)}" ${s.enabled ? 'checked' : ''}/> <c:out value="${s.name}"/></label>
       <a href="${base}/subscription.form?name=${fn:escapeXml(s.name)}"><spring:message code="button.edit"/></a>
       <a href="${base}/subscription.form?method=remove&amp;name=${fn:escapeXml(s.name)}"><spring:message code="button.delete"/></a></p>
  </c:forEach><input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <button type="submit"><spring:message code="button.apply"/></button>
</form>
<p><c:forEach var="t" items="user,group,meeting,discussion"><a href="${base}/subscription.form?method=create&amp;type=${t}"><spring:message code="calendar.subscribe.${t}"/></a> </c:forEach></p>
<h2><spring:message code="calendar.editors"/></h2>
<form method="post" action="${base}/changeEditors.form">
  <select name="selected" multiple>
    <c:forEach var="u" items="${sessionScope.webapp.users}"><option value="${fn:escapeXml(u.username)}" ${cal.userCalendar.editors.contains(u.username) ? 'selected' : ''}><c:out value="${u.username}"/></option></c:forEach></select><input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <button type="submit"><spring:message code="button.save"/></button>
</form>
</body>
</html>

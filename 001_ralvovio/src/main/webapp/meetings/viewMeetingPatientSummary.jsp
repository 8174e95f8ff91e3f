<%-- The current meeting with its patient summary (ChangeMeetingSummary, forward=patientSummary): choose the summary the meeting shows, run for the current patient. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="e" uri="http://ralvovio.com/tags/emdt" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="meetings.summary"/></title></head>
<body>
<h1><spring:message code="meetings.summary"/></h1>
<%@ include file="/meetings/menu.jspf" %>
<%@ include file="/meetings/messages.jspf" %>
<c:set var="meeting" value="${sessionScope.emdt.currentMeeting}"/>
<h2><c:out value="${meeting.title}"/></h2>
<form method="get" action="${pageContext.request.contextPath}/meetings/changeSummary.form">
  <select name="summaryId"><option value=""></option>
    <c:forEach var="s" items="${sessionScope.emdt.patientSummaries}"><option value="${s.id}" ${s.id == meeting.summaryId ? 'selected' : ''}><c:out value="${s.title}"/></option>
      <c:if test="${s.id == meeting.summaryId}"><c:set var="summaryGuid" value="${s.guid}"/></c:if></c:forEach></select>
  <input type="hidden" name="forward" value="patientSummary"/>
  <button type="submit"><spring:message code="button.apply"/></button>
</form>
<table>
  <c:forEach var="i" items="${meeting.items}">
  <tr><td><a href="${pageContext.request.contextPath}/meetings/selectMeetingItem.form?itemId=${i.guid}"><c:out value="${i.patientDiscussed.surname}, ${i.patientDiscussed.forename}"/></a></td>
    <td><c:out value="${i.patientDiscussed.hospitalNumber}"/></td><td><c:out value="${i.meetingItemAction}"/></td></tr>
  </c:forEach>
</table>
<%-- the chosen summary run for the current patient --%>
<c:if test="${not empty meeting.currentItem and not empty summaryGuid}">
<h2><c:out value="${meeting.currentItem.patientDiscussed.fullName}"/></h2>
<e:runSummary patientId="${meeting.currentItem.patientDiscussed.guid}" summaryId="${summaryGuid}"/>
<%@ include file="/emdt/patientSummary.jspf" %>
</c:if>
<p><a href="${pageContext.request.contextPath}/meetings/changeSummary.form?summaryId=${meeting.summaryId}&amp;forward=patientList"><spring:message code="meetings.meeting"/></a></p>
</body>
</html>

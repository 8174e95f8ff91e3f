<%-- The patients of the current meeting with their actions, fetched over HTTP in the user's session and archived as a PDF when emdt.archive.pdf.enabled is set (MeetingUtils.archiveMeetingDetails). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="meetings.meeting"/></title></head>
<body>
<h1><spring:message code="meetings.meeting"/></h1>
<%-- Fetched without a browser language, so the locale is set here for the dates. --%>
<fmt:setLocale value="${pageContext.request.locale}"/>
<c:set var="meeting" value="${sessionScope.emdt.currentMeeting}"/>
<h2><c:out value="${meeting.title}"/> <fmt:formatDate value="${meeting.date}" pattern="dd/MM/yyyy HH:mm"/></h2>
<table>
  <c:forEach var="i" items="${meeting.items}">
  <tr><td><c:out value="${i.patientDiscussed.surname}, ${i.patientDiscussed.forename}"/></td><td><c:out value="${i.patientDiscussed.hospitalNumber}"/></td>
    <td><c:out value="${i.discussed}"/></td><td><c:out value="${i.meetingItemAction}"/></td><td><c:out value="${i.meetingResponse.responsetoPrimaryClinician}"/></td></tr>
  </c:forEach>
</table>
</body>
</html>

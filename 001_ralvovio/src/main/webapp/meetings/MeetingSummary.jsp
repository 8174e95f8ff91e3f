<%-- Summary of the current meeting, fetched over HTTP in the user's session and made into the PDF attached to the meeting invitation (emdt.meeting.invitation.attachJspToBeConvertedToPdf). --%>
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
<h2><c:out value="${meeting.title}"/></h2>
<p><fmt:formatDate value="${meeting.date}" pattern="dd/MM/yyyy HH:mm"/> - <fmt:formatDate value="${meeting.endDate}" pattern="HH:mm"/>, <c:out value="${meeting.hospital.hospitalName}"/> <c:out value="${meeting.location}"/></p>
<p><c:out value="${meeting.notes}"/></p>
<table>
  <tr><th><spring:message code="patient.name"/></th><th><spring:message code="patient.hospitalNumber"/></th><th><spring:message code="patient.nhsNumber"/></th></tr>
  <c:forEach var="i" items="${meeting.items}">
  <tr><td><c:out value="${i.patientDiscussed.surname}, ${i.patientDiscussed.forename}"/></td><td><c:out value="${i.patientDiscussed.hospitalNumber}"/></td><td><c:out value="${i.patientDiscussed.nhsNumber}"/></td></tr>
  </c:forEach>
</table>
</body>
</html>

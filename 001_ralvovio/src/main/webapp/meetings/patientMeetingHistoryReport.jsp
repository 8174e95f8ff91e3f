<%-- A patient's meetings (PatientMeetingHistoryReportController, model patientMeetingReportDtoList): each meeting with its attendees, action, response and comments. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="meetings.historyReport"/></title></head>
<body>
<h1><spring:message code="meetings.historyReport"/></h1>
<c:forEach var="r" items="${patientMeetingReportDtoList}">
<h2><c:out value="${r.meetingTitle}"/> <fmt:formatDate value="${r.meetingDate}" pattern="dd/MM/yyyy HH:mm"/></h2>
<p><c:out value="${r.meetingSpeciality}"/>, <c:out value="${r.meetingHospitalName}"/> <c:out value="${r.meetingLocation}"/>
  <c:if test="${r.nationalMeeting}">(<spring:message code="meetings.national"/>)</c:if></p>
<p><spring:message code="meetings.attendees"/>: <c:forEach var="a" items="${r.attendeeAttendedMap}"><c:out value="${a.key}"/> <c:out value="${a.value}"/>; </c:forEach></p>
<p><spring:message code="meetings.discussed"/>: <c:out value="${r.discussed}"/>. <spring:message code="meetings.action"/>: <c:out value="${r.meetingItemAction}"/>
  <c:if test="${r.meetingItemActionCompleted}">(<spring:message code="meetings.actionCompleted"/>)</c:if></p>
<c:if test="${not empty r.meetingResponse}"><p><spring:message code="meetings.response"/>: <c:out value="${r.meetingResponse.title}"/> <c:out value="${r.meetingResponse.dateOfInformation}"/> <c:out value="${r.meetingResponse.responsetoPrimaryClinician}"/></p></c:if>
<c:forEach var="b" items="${r.blogComments}"><p><c:out value="${b.userMakingComment.fullName}"/>: <c:out value="${b.comment}"/></p></c:forEach>
</c:forEach>
</body>
</html>

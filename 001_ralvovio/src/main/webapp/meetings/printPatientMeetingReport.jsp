<%-- Printable meeting report of one patient (PatientMeetingReportController): the meeting and the patient's item with its action, response, comments and the meeting note's values. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="emdt" uri="http://ralvovio.com/tags/emdt" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="meetings.printReport"/></title></head>
<body>
<h1><spring:message code="meetings.printReport"/></h1>
<c:set var="meeting" value="${sessionScope.emdt.currentMeeting}"/>
<c:set var="item" value="${meeting.currentItem}"/>
<h2><c:out value="${meeting.title}"/> <fmt:formatDate value="${meeting.date}" pattern="dd/MM/yyyy HH:mm"/></h2>
<p><c:out value="${meeting.hospital.hospitalName}"/> <c:out value="${meeting.location}"/></p>
<h2><c:out value="${item.patientDiscussed.fullName}"/> <c:out value="${item.patientDiscussed.hospitalNumber}"/></h2>
<p><spring:message code="meetings.discussed"/>: <c:out value="${item.discussed}"/>. <spring:message code="meetings.action"/>: <c:out value="${item.meetingItemAction}"/></p>
<c:if test="${not empty item.meetingResponse}"><p><spring:message code="meetings.response"/>: <c:out value="${item.meetingResponse.title}"/> <c:out value="${item.meetingResponse.responsetoPrimaryClinician}"/></p></c:if>
<c:forEach var="b" items="${item.blogComments}"><p><c:out value="${b.userMakingComment.fullName}"/>: <c:out value="${b.comment}"/></p></c:forEach>
<emdt:getConsultationNote meeting="${meeting}" item="${item}"/>
<c:if test="${showForm != false and not empty sessionScope.consultationNoteForm.view}">
<h3><c:out value="${sessionScope.consultationNoteForm.view.form.label}"/></h3>
<c:set var="noteValues" value="${sessionScope.printMeetingNote.valuesMap}"/>
<c:forEach var="pg" items="${sessionScope.consultationNoteForm.view.form.children}"><c:forEach var="section" items="${pg.children}">
<table><c:forEach var="field" items="${section.children}"><tr><th><c:out value="${field.label}"/></th><td><c:out value="${noteValues[field.name]}"/></td></tr></c:forEach></table>
</c:forEach></c:forEach>
</c:if>
<p><spring:message code="meetings.attendees"/>: <c:forEach var="a" items="${meeting.attendees}"><c:out value="${a.user.fullName}"/>; </c:forEach></p>
</body>
</html>

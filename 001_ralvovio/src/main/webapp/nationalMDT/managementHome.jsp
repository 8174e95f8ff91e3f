<%-- Home of the national MDT coordinator (NMDMManagementHomeController): the counts of each worklist with their links. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="nmdm.home"/></title></head>
<body>
<h1><spring:message code="nmdm.home"/></h1>
<c:set var="base" value="${pageContext.request.contextPath}/nationalMDT"/>
<table>
  <tr><td><a href="${base}/patientnotsubmitted.form"><spring:message code="nmdm.notSubmitted"/></a></td><td><c:out value="${unregisteredPatientsCount}"/></td></tr>
  <tr><td><a href="${base}/referralsIn.form"><spring:message code="nmdm.referralsIn"/></a></td><td><c:out value="${referralsInCount}"/></td></tr>
  <tr><td><a href="${base}/patientAssigned.form"><spring:message code="nmdm.assigned"/></a></td><td><c:out value="${actiontakenCount}"/></td></tr>
  <tr><td><a href="${base}/responseSent.form"><spring:message code="nmdm.responseSent"/></a></td><td><c:out value="${responsesSentCount}"/></td></tr>
  <tr><td><a href="${base}/completed.form"><spring:message code="nmdm.completed"/></a></td><td><c:out value="${completedCount}"/></td></tr>
  <tr><td><a href="${base}/patientInMeeting.form"><spring:message code="meetings.myPatients"/></a></td><td><c:out value="${patientsinmeeting}"/></td></tr>
  <tr><td><a href="${base}/patientInMeeting.form?clickedFrom=managementHome"><spring:message code="nmdm.actionsPending"/></a></td><td><c:out value="${meetingActionPendingList}"/></td></tr>
  <tr><td><spring:message code="nmdm.inbox"/></td><td><c:out value="${inboxMessagesSize}"/></td></tr>
</table>
<p><a href="${base}/nmdmSubmissionsReport.jsp"><spring:message code="nmdm.report"/></a> |
   <a href="${pageContext.request.contextPath}/emdt/nationalMdtMeetingController.form"><spring:message code="nmdm.pathways"/></a> |
   <a href="${pageContext.request.contextPath}/meetings/setMeetingFilter.form"><spring:message code="meetings.history"/></a></p>
</body>
</html>

<%-- Detailed report of national MDT submissions (NMDMSubmissionsReportController, model detailReportListDTO): the counts and one row per submission. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="nmdm.report"/></title></head>
<body>
<h1><spring:message code="nmdm.report"/></h1>
<p><c:out value="${fromDate}"/> - <c:out value="${toDate}"/></p>
<c:set var="r" value="${detailReportListDTO}"/>
<table>
  <tr><td><spring:message code="nmdm.count.referrals"/></td><td><c:out value="${r.numOfReferrals}"/></td></tr>
  <tr><td><spring:message code="nmdm.count.draft"/></td><td><c:out value="${r.numOfReferralsInDraft}"/></td></tr>
  <tr><td><spring:message code="nmdm.count.assigned"/></td><td><c:out value="${r.numOfReferralsAssigned}"/></td></tr>
  <tr><td><spring:message code="nmdm.count.waitingAck"/></td><td><c:out value="${r.numOfReferralsWaitingAck}"/></td></tr>
  <tr><td><spring:message code="nmdm.count.waitingResp"/></td><td><c:out value="${r.numOfReferralsWaitingResp}"/></td></tr>
  <tr><td><spring:message code="nmdm.count.completed"/></td><td><c:out value="${r.numOfReferralsCompleted}"/></td></tr>
  <tr><td><spring:message code="nmdm.count.actions"/></td><td><c:out value="${r.numOfActionsFromMeeting}"/></td></tr>
</table>

<table>
  <tr><th><spring:message code="patient.nhsNumber"/></th><th><spring:message code="nmdm.referredFrom"/></th><th><spring:message code="nmdm.referralDate"/></th><th><spring:message code="nmdm.days"/></th></tr>
  <c:forEach var="d" items="${r.detailReportList}">
  <tr><td><c:out value="${d.nhsNum}"/></td><td><c:out value="${d.referredFrom}"/></td><td><c:out value="${d.referralDate}"/></td><td><c:out value="${d.timeTakenForReferral}"/></td></tr>
  </c:forEach>
</table>
</body>
</html>

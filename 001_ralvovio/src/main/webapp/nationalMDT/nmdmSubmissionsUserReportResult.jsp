<%-- User statistics of national MDT submissions (NMDMSubmissionsReportController, model referralsUserReport and the totals). --%>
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
<table>
  <tr><th><spring:message code="nmdm.user"/></th><th><spring:message code="nmdm.signIns"/></th><th><spring:message code="nmdm.count.referrals"/></th><th><spring:message code="nmdm.viewed"/></th>
      <th><spring:message code="nmdm.responseSent"/></th><th><spring:message code="nmdm.completed"/></th><th><spring:message code="nmdm.assigned"/></th><th><spring:message code="nmdm.notSubmitted"/></th></tr>
  <c:forEach var="u" items="${referralsUserReport}">
  <tr><td><c:out value="${u.userName}"/></td><td><c:out value="${u.numTimesLogged}"/></td><td><c:out value="${u.numPatientsRef}"/></td><td><c:out value="${u.numPatientsViewed}"/></td>
      <td><c:out value="${u.numRespSent}"/></td><td><c:out value="${u.numRefCompleted}"/></td><td><c:out value="${u.numNmdmSubmissionAssigned}"/></td><td><c:out value="${u.numincompleteNmdmSubmission}"/></td></tr>
  </c:forEach>
  <tr><td><c:out value="${totalNumberOfUsers}"/></td><td><c:out value="${totalSignIn}"/></td><td><c:out value="${totalPatientReferred}"/></td><td><c:out value="${totalPatientViewed}"/></td>
      <td><c:out value="${totalResponseSent}"/></td><td><c:out value="${toatlCompleteReferralsViewed}"/></td><td><c:out value="${totalAssigned}"/></td><td><c:out value="${totalIncomplete}"/></td></tr>
</table>
</body>
</html>

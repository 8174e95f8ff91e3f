<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%-- Referrals user report (ReferralsUserReportController). --%>
<!DOCTYPE html>
<html>
<head><title><spring:message code="referrals.usersReport.title"/></title></head>
<body>
<h1><spring:message code="referrals.usersReport.title"/></h1>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<c:if test="${not empty param.errorMsg}"><p class="error"><c:out value="${param.errorMsg}"/></p></c:if>
<c:if test="${not empty successMsg}"><p class="success"><c:out value="${successMsg}"/></p></c:if>
<c:if test="${not empty param.successMsg}"><p class="success"><c:out value="${param.successMsg}"/></p></c:if>
<p><c:out value="${startDate}"/> - <c:out value="${endDate}"/></p>
<table>
  <tr><th><spring:message code="referrals.imaging.log.user"/></th><th><spring:message code="referrals.usersReport.signIn"/></th><th><spring:message code="referrals.usersReport.referred"/></th>
      <th><spring:message code="referrals.usersReport.viewed"/></th><th><spring:message code="referrals.usersReport.responses"/></th><th><spring:message code="referrals.report.completed"/></th></tr>
  <c:forEach var="u" items="${referralsUserReport}">
  <tr><td><c:out value="${u.userName}"/></td><td><c:out value="${u.numTimesLogged}"/></td><td><c:out value="${u.numPatientsRef}"/></td>
      <td><c:out value="${u.numPatientsViewed}"/></td><td><c:out value="${u.numRespSent}"/></td><td><c:out value="${u.numRefCompleted}"/></td></tr>
  </c:forEach>
  <tr><th><c:out value="${totalNumberOfUsers}"/></th><th><c:out value="${totalSignIn}"/></th><th><c:out value="${totalPatientReferred}"/></th>
      <th><c:out value="${totalPatientViewed}"/></th><th><c:out value="${totalResponseSent}"/></th><th><c:out value="${toatlCompleteReferralsViewed}"/></th></tr>
</table>
</body>
</html>

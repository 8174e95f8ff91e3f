<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%-- Referral statistics detail report with CSV download (ReferralsDetailReportController). --%>
<!DOCTYPE html>
<html>
<head><title><spring:message code="referrals.detailReport.title"/></title></head>
<body>
<h1><spring:message code="referrals.detailReport.title"/></h1>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<c:if test="${not empty param.errorMsg}"><p class="error"><c:out value="${param.errorMsg}"/></p></c:if>
<c:if test="${not empty successMsg}"><p class="success"><c:out value="${successMsg}"/></p></c:if>
<c:if test="${not empty param.successMsg}"><p class="success"><c:out value="${param.successMsg}"/></p></c:if>
<form method="post" action="refDetailReport.form">
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <label><spring:message code="referrals.report.from"/> <input name="fromDate" value="${fromDate}"/></label>
  <label><spring:message code="referrals.report.to"/> <input name="toDate" value="${toDate}"/></label>
  <input type="hidden" name="module" value="${module}"/>
  <label><spring:message code="referrals.report.sort"/> <input name="sortOption" value="${sortOption}"/></label>
  <label><spring:message code="referrals.report.includeHosp"/> <input name="includeHosp" value="${includeHosp}"/></label>
  <button type="submit"><spring:message code="referrals.report.run"/></button>
  <button type="submit" name="mode" value="CSV"><spring:message code="referrals.report.csv"/></button>
</form>
<c:set var="r" value="${detailReportListDTO}"/>
<p><spring:message code="referrals.report.referrals"/> <c:out value="${r.numOfReferrals}"/>,
   <spring:message code="referrals.report.waitingResponse"/> <c:out value="${r.numOfReferralsWaitingResp}"/>,
   <spring:message code="referrals.report.completed"/> <c:out value="${r.numOfReferralsCompleted}"/>,
   <spring:message code="referrals.report.draft"/> <c:out value="${r.numOfReferralsInDraft}"/>,
   <spring:message code="referrals.report.maxTime"/> <c:out value="${maxTimeTakenForReferral}"/></p>
<table>
  <tr><th><spring:message code="referrals.patient.nhsNumber"/></th><th><spring:message code="referrals.responses.referrer"/></th>
      <th><spring:message code="referrals.patient.referralDate"/></th><th><spring:message code="referrals.responses.date"/></th></tr>
  <c:forEach var="d" items="${r.detailReportList}">
  <tr><td><c:out value="${d.nhsNum}"/></td><td><c:out value="${d.referredFrom}"/></td><td><c:out value="${d.referralDate}"/></td>
      <td><c:out value="${d.responseDateOfInformation}"/></td></tr>
  </c:forEach>
</table>
</body>
</html>

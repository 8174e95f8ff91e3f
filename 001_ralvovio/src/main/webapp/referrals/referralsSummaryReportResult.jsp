<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%-- Referral summary report (ReferralsSummaryReportController). --%>
<!DOCTYPE html>
<html>
<head><title><spring:message code="referrals.summaryReport.title"/></title></head>
<body>
<h1><spring:message code="referrals.summaryReport.title"/></h1>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<c:if test="${not empty param.errorMsg}"><p class="error"><c:out value="${param.errorMsg}"/></p></c:if>
<c:if test="${not empty successMsg}"><p class="success"><c:out value="${successMsg}"/></p></c:if>
<c:if test="${not empty param.successMsg}"><p class="success"><c:out value="${param.successMsg}"/></p></c:if>
<form method="post" action="refSummaryReport.form">
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <label><spring:message code="referrals.report.from"/> <input name="fromDate" value="${fromDate}"/></label>
  <label><spring:message code="referrals.report.to"/> <input name="toDate" value="${toDate}"/></label>
  <input type="hidden" name="module" value="${module}"/>
  <button type="submit"><spring:message code="referrals.report.run"/></button>
</form>
<c:set var="r" value="${detailReportListDTO}"/>
<table>
  <tr><td><spring:message code="referrals.report.referrals"/></td><td><c:out value="${r.numOfReferrals}"/></td></tr>
  <tr><td><spring:message code="referrals.report.waitingAck"/></td><td><c:out value="${r.numOfReferralsWaitingAck}"/></td></tr>
  <tr><td><spring:message code="referrals.report.waitingResponse"/></td><td><c:out value="${r.numOfReferralsWaitingResp}"/></td></tr>
  <tr><td><spring:message code="referrals.report.completed"/></td><td><c:out value="${r.numOfReferralsCompleted}"/></td></tr>
  <tr><td><spring:message code="referrals.report.draft"/></td><td><c:out value="${r.numOfReferralsInDraft}"/></td></tr>
</table>
</body>
</html>

<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%-- Management home (ManagementHomeController): worklist counters. --%>
<!DOCTYPE html>
<html>
<head><title><spring:message code="referrals.management.title"/></title></head>
<body>
<h1><spring:message code="referrals.management.title"/></h1>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<c:if test="${not empty param.errorMsg}"><p class="error"><c:out value="${param.errorMsg}"/></p></c:if>
<c:if test="${not empty successMsg}"><p class="success"><c:out value="${successMsg}"/></p></c:if>
<c:if test="${not empty param.successMsg}"><p class="success"><c:out value="${param.successMsg}"/></p></c:if>
<ul>
  <li><a href="referralsIn.form"><spring:message code="referrals.referralsIn.title"/></a> (<c:out value="${referralsInCount}"/>)</li>
  <li><a href="unregisteredPatients.form"><spring:message code="referrals.unregistered.title"/></a> (<c:out value="${unregisteredPatientsCount}"/>)</li>
  <li><a href="responseSent.form"><spring:message code="referrals.responseSent.title"/></a> (<c:out value="${responsesSentCount}"/>)</li>
  <li><a href="completed.form"><spring:message code="referrals.completed.title"/></a> (<c:out value="${completedCount}"/>)</li>
  <li><a href="inboxMessages.form"><spring:message code="referrals.inbox.title"/></a> (<c:out value="${inboxMessagesSize}"/>)</li>
  <li><a href="refDetailReport.form"><spring:message code="referrals.detailReport.title"/></a></li>
  <li><a href="refSummaryReport.form"><spring:message code="referrals.summaryReport.title"/></a></li>
  <li><a href="commentsReport.form?dateRange=Today"><spring:message code="referrals.commentsReport.title"/></a></li>
  <li><a href="notificationReport.form"><spring:message code="referrals.notificationReport.title"/></a></li>
</ul>
</body>
</html>

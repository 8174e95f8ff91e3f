<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%-- Referrals home (ReferralsHomeController): counters from the session. --%>
<!DOCTYPE html>
<html>
<head><title><spring:message code="referrals.home.title"/></title></head>
<body>
<h1><spring:message code="referrals.home.title"/></h1>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<c:if test="${not empty param.errorMsg}"><p class="error"><c:out value="${param.errorMsg}"/></p></c:if>
<c:if test="${not empty successMsg}"><p class="success"><c:out value="${successMsg}"/></p></c:if>
<c:if test="${not empty param.successMsg}"><p class="success"><c:out value="${param.successMsg}"/></p></c:if>
<ul>
  <li><a href="../emdt/referralsDefinition.form?task=8"><spring:message code="referrals.referPatient"/></a></li>
  <li><a href="findExistingPatient.form"><spring:message code="referrals.findExisting.title"/></a></li>
  <li><a href="inCompleteReferrals.form"><spring:message code="referrals.incomplete.title"/></a> (<c:out value="${sessionScope.draftReferralsCount}"/>)</li>
  <li><a href="responseSent.form"><spring:message code="referrals.responses.title"/></a> (<c:out value="${sessionScope.unacknowlegedPatientNo}"/>)</li>
  <li><a href="inboxMessages.form"><spring:message code="referrals.inbox.title"/></a> (<c:out value="${sessionScope.inboxMessagesSize}"/>)</li>
  <li><a href="referralsFrequency.form"><spring:message code="referrals.frequency.title"/></a></li>
</ul>
<p><spring:message code="referrals.home.hub"/> <c:out value="${sessionScope.centralHubHospital.hospitalName}"/></p>
</body>
</html>

<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%-- Notification report: referrals, acknowledgements and image transfers (NotificationReportController). --%>
<!DOCTYPE html>
<html>
<head><title><spring:message code="referrals.notificationReport.title"/></title></head>
<body>
<h1><spring:message code="referrals.notificationReport.title"/></h1>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<c:if test="${not empty param.errorMsg}"><p class="error"><c:out value="${param.errorMsg}"/></p></c:if>
<c:if test="${not empty successMsg}"><p class="success"><c:out value="${successMsg}"/></p></c:if>
<c:if test="${not empty param.successMsg}"><p class="success"><c:out value="${param.successMsg}"/></p></c:if>
<h2><spring:message code="referrals.notificationReport.referrals"/></h2>
<ul><c:forEach var="r" items="${referralReport}"><li><c:out value="${r.patientName} ${r.NHSNumber} ${r.referralDate} ${r.referredTo} (${r.daysOld})"/></li></c:forEach></ul>
<h2><spring:message code="referrals.notificationReport.acks"/></h2>
<ul><c:forEach var="r" items="${ackReport}"><li><c:out value="${r.patientName} ${r.NHSNumber} ${r.refDate} ${r.ackDate} ${r.referredTo}"/></li></c:forEach></ul>
<h2><spring:message code="referrals.notificationReport.images"/></h2>
<ul><c:forEach var="r" items="${imageTransfer}"><li><fmt:formatDate value="${r.dateRequested}" pattern="dd/MM/yyyy HH:mm"/> <c:out value="${r.patientName} ${r.hospitalNumber} ${r.accessionNumber} ${r.imgTransMethod} ${r.probDescription}"/></li></c:forEach></ul>
</body>
</html>

<%-- EMDT home page: the dashboard counts of EmdtHomeController. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="emdt.home.title"/></title></head>
<body>
<h1><spring:message code="emdt.home.title"/></h1>
<c:if test="${not empty successMsg}"><p class="success"><c:out value="${successMsg}"/></p></c:if>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<c:if test="${not empty error}"><p class="error"><c:out value="${error}"/></p></c:if>
<ul>
  <li><spring:message code="emdt.home.plannedMeetings"/>: <c:out value="${plannedMDTMeetingSize}"/></li>
  <li><spring:message code="emdt.home.drafts"/>: <c:out value="${draftCount}"/></li>
  <li><spring:message code="emdt.home.actionTaken"/>: <c:out value="${actiontakenCount}"/></li>
  <li><spring:message code="emdt.home.unacknowledged"/>: <c:out value="${unacknowlegedPatientNo}"/></li>
  <li><spring:message code="emdt.home.referralsIn"/>: <c:out value="${referralsInCount}"/></li>
</ul>
<p><a href="patientSearch.form"><spring:message code="patientSearch.title"/></a>
 | <a href="patientInMeeting.form"><spring:message code="meetings.myPatients"/></a>
 | <a href="${pageContext.request.contextPath}/meetings/setMeetingFilter.form"><spring:message code="meetings.history"/></a>
 | <a href="emdtHome.form?action=clearPatient"><spring:message code="emdt.home.clearPatient"/></a></p>
</body>
</html>

<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%-- Notification preferences and the report schedule (ReferralsNotificationFrequencyCont). --%>
<!DOCTYPE html>
<html>
<head><title><spring:message code="referrals.frequency.title"/></title></head>
<body>
<h1><spring:message code="referrals.frequency.title"/></h1>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<c:if test="${not empty param.errorMsg}"><p class="error"><c:out value="${param.errorMsg}"/></p></c:if>
<c:if test="${not empty successMsg}"><p class="success"><c:out value="${successMsg}"/></p></c:if>
<c:if test="${not empty param.successMsg}"><p class="success"><c:out value="${param.successMsg}"/></p></c:if>
<form:form method="post" action="referralsFrequency.form" modelAttribute="frequencyReportDTO">
  <c:set var="f" value="${frequencyReportDTO}"/>
  <c:forEach var="n" items="SunDay,MonDay,TuesDay,WendsDay,ThursDay,FriDay,SaturDay,EveryDay" varStatus="d"><label><spring:message code="setup.frequency.day${d.count}"/> <input type="checkbox" name="prefDay${d.count}" value="true" ${f['preferred_'.concat(n)] ? 'checked' : ''}/></label></c:forEach>
  <label><spring:message code="referrals.frequency.time"/> <input name="time" value="${empty f.preferredHour ? '08:00' : (f.preferredHour lt 10 ? '0' : '') += f.preferredHour += ':' += f.preferredMins}"/></label>
  <label><spring:message code="referrals.frequency.duration"/> <input name="duration" value="${empty f.duration ? 1 : f.duration}"/></label>
  <button type="submit"><spring:message code="referrals.save"/></button>
</form:form>
</body>
</html>

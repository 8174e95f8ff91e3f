<%-- Days and time at which the activity report is mailed to the user (FrequencyController). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="setup.frequency.title"/></title></head>
<body>
<h1><spring:message code="setup.frequency.title"/></h1>
<c:if test="${not empty successMsg}"><p class="success"><c:out value="${successMsg}"/></p></c:if>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<c:set var="f" value="${frequencyReportDTO}"/>
<form method="post" action="frequency.form">
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <p>
    <label><input type="checkbox" name="prefDay1" value="1" ${f.preferred_SunDay ? 'checked' : ''}/><spring:message code="setup.frequency.day1"/></label>
    <label><input type="checkbox" name="prefDay2" value="2" ${f.preferred_MonDay ? 'checked' : ''}/><spring:message code="setup.frequency.day2"/></label>
    <label><input type="checkbox" name="prefDay3" value="3" ${f.preferred_TuesDay ? 'checked' : ''}/><spring:message code="setup.frequency.day3"/></label>
    <label><input type="checkbox" name="prefDay4" value="4" ${f.preferred_WendsDay ? 'checked' : ''}/><spring:message code="setup.frequency.day4"/></label>
    <label><input type="checkbox" name="prefDay5" value="5" ${f.preferred_ThursDay ? 'checked' : ''}/><spring:message code="setup.frequency.day5"/></label>
    <label><input type="checkbox" name="prefDay6" value="6" ${f.preferred_FriDay ? 'checked' : ''}/><spring:message code="setup.frequency.day6"/></label>
    <label><input type="checkbox" name="prefDay7" value="7" ${f.preferred_SaturDay ? 'checked' : ''}/><spring:message code="setup.frequency.day7"/></label>
    <label><input type="checkbox" name="prefDay8" value="8" ${f.preferred_EveryDay ? 'checked' : ''}/><spring:message code="setup.frequency.day8"/></label>
  </p>
  <p><spring:message code="setup.frequency.time"/>
    <input type="time" name="time" value="<c:if test="${f.preferredHour != null}"><c:if test="${f.preferredHour lt 10}">0</c:if>${f.preferredHour}:${f.preferredMins}</c:if>"/>
    <spring:message code="setup.frequency.duration"/> <input type="number" name="duration" value="${f.duration}"/></p>
  <button type="submit"><spring:message code="button.save"/></button>
</form>
</body>
</html>

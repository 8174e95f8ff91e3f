<%-- A subscription of the calendar (SubscriptionController, form subscriptionForm): its name, colours and whether it is shown. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="calendar.subscription"/></title></head>
<body>
<h1><spring:message code="calendar.subscription"/></h1>
<%@ include file="/meetings/messages.jspf" %>
<c:set var="s" value="${subscriptionForm.subscription}"/>
<p><c:out value="${s.implementationClass}"/></p>
<form method="post" action="${pageContext.request.contextPath}/calendar/subscription.form">
  <table>
    <tr><td><spring:message code="calendar.name"/></td><td><input type="text" name="subscription.name" value="${fn:escapeXml(s.name)}"/></td></tr>
    <tr><td><spring:message code="calendar.bgColour"/></td><td><input type="text" name="subscription.bgColour" value="${fn:escapeXml(s.bgColour)}"/></td></tr>
    <tr><td><spring:message code="calendar.fgColour"/></td><td><input type="text" name="subscription.fgColour" value="${fn:escapeXml(s.fgColour)}"/></td></tr>
    <tr><td><spring:message code="calendar.shown"/></td><td><input type="hidden" name="_subscription.enabled" value="on"/><input type="checkbox" name="subscription.enabled" value="true" ${s.enabled ? 'checked' : ''}/></td></tr>
    <c:if test="${not empty subscriptionForm.userSubscription}"><tr><td><spring:message code="meetings.attendee.username"/></td><td><input type="text" name="userSubscription.username" value="${fn:escapeXml(subscriptionForm.userSubscription.username)}"/></td></tr></c:if>
    <c:if test="${not empty subscriptionForm.groupSubscription}"><tr><td><spring:message code="admin.group"/></td><td><input type="text" name="groupSubscription.groupName" value="${fn:escapeXml(subscriptionForm.groupSubscription.groupName)}"/></td></tr></c:if>
  </table>
  <input type="hidden" name="subscription.owner" value="${fn:escapeXml(s.owner)}"/><input type="hidden" name="subscription.id" value="${s.id}"/><input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <button type="submit" name="method" value="save"><spring:message code="button.save"/></button>
</form>
</body>
</html>

<%-- Escalation rules: the saved rules, the event types, and the rule being edited (EscalationController). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="setup.escalation.title"/></title></head>
<body>
<h1><spring:message code="setup.escalation.title"/></h1>
<c:if test="${not empty successMsg}"><p class="success"><c:out value="${successMsg}"/></p></c:if>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<c:if test="${not empty errMsg}"><p class="error"><c:out value="${errMsg}"/></p></c:if>
<table>
  <tr><th><spring:message code="setup.escalation.name"/></th><th><spring:message code="setup.escalation.event"/></th><th><spring:message code="setup.escalation.days"/></th><th></th></tr>
  <c:forEach var="e" items="${escalationList}">
    <tr><td><c:out value="${e.title}"/></td><td><c:out value="${e.event.title}"/></td><td><c:out value="${e.days}"/></td>
      <td><a href="escalation.form?actionRequired=edit&amp;escalationId=${e.id}"><spring:message code="button.edit"/></a>
          <a href="escalation.form?actionRequired=delete&amp;escalationId=${e.id}"><spring:message code="button.delete"/></a></td></tr>
  </c:forEach>
</table>
<form method="post" action="escalation.form">
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <input type="hidden" name="id" value="${escalation.id}"/>
  <c:forEach var="rid" items="${escalation.recepientsIdList}"><input type="hidden" name="recepientsIdList" value="${rid}"/></c:forEach>
  <p><spring:message code="setup.escalation.name"/> <input type="text" name="title" value="${fn:escapeXml(escalation.title)}"/></p>
  <p><spring:message code="setup.escalation.days"/> <input type="text" name="days" value="${escalation.days}"/>
     <spring:message code="setup.escalation.enabled"/> <input type="checkbox" name="enabled" value="true" ${escalation.enabled ? 'checked' : ''}/><input type="hidden" name="_enabled" value="on"/></p>
  <p><spring:message code="setup.escalation.event"/> <select name="escalationEventId"><option value=""></option>
    <c:forEach var="ev" items="${eventList}"><option value="${ev.id}" ${ev.id == escalation.escalationEventId ? 'selected' : ''}><c:out value="${ev.title}"/></option></c:forEach></select></p>
  <p><spring:message code="setup.escalation.recipients"/>
    <c:forEach var="u" items="${escalation.recepients}"><c:out value="${u.username}"/> </c:forEach>
    <select name="newRecepientId"><option value=""></option>
      <c:forEach var="u" items="${sessionScope.webapp.users}"><option value="${u.id}"><c:out value="${u.username}"/></option></c:forEach></select>
    <button type="submit" name="action" value="addRecepient"><spring:message code="button.add"/></button>
    <button type="submit" name="action" value="removerecepient"><spring:message code="button.remove"/></button></p>
  <p><spring:message code="setup.escalation.newEvent"/> <input type="text" name="newEvent"/>
    <button type="submit" name="action" value="addEvent"><spring:message code="button.add"/></button></p>
  <p><select name="eventToEditOrDelete"><c:forEach var="ev" items="${eventList}"><option value="${ev.id}"><c:out value="${ev.title}"/></option></c:forEach></select>
    <input type="text" name="editedEventTitle"/>
    <button type="submit" name="action" value="editEvent"><spring:message code="button.edit"/></button>
    <button type="submit" name="action" value="deleteEvent"><spring:message code="button.delete"/></button></p>
  <button type="submit" name="action" value="save"><spring:message code="button.save"/></button>
</form>
</body>
</html>

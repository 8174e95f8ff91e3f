<%-- One notification rule: its form, matches and delivery methods (EditNotificationController). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="setup.notification.title"/></title></head>
<body>
<h1><spring:message code="setup.notification.title"/></h1>
<c:if test="${not empty message}"><p class="success"><c:out value="${message}"/></p></c:if>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<c:set var="n" value="${notificationForm.notification}"/>
<form method="post" action="editNotification.form">
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <p><spring:message code="setup.notification.description"/> <input type="text" name="notification.description" value="${fn:escapeXml(n.description)}"/></p>
  <p><spring:message code="setup.notification.form"/> <select name="notification.formName"><option value=""></option>
    <c:forEach var="g" items="${sessionScope.emdt.formDomain.children}"><c:forEach var="f" items="${g.children}">
      <option value="${f.uniqueString}" ${f.uniqueString == n.formName ? 'selected' : ''}><c:out value="${f.label}"/></option></c:forEach></c:forEach></select>
    <button type="submit" name="method" value="reload"><spring:message code="button.reload"/></button></p>
  <p><spring:message code="setup.notification.summary"/> <select name="notification.patientSummaryId"><option value=""></option>
    <c:forEach var="s" items="${notificationForm.patientSummaries}"><option value="${s.id}" ${s.id == n.patientSummaryId ? 'selected' : ''}><c:out value="${s.title}"/></option></c:forEach></select></p>
  <p><spring:message code="setup.notification.subject"/> <input type="text" name="notification.message.subject" value="${fn:escapeXml(n.message.subject)}"/></p>
  <p><spring:message code="setup.notification.message"/> <textarea name="notification.message.body"><c:out value="${n.message.body}"/></textarea></p>
  <h2><spring:message code="setup.notification.matches"/></h2>
  <c:forEach var="m" items="${n.matches}" varStatus="s">
    <p><c:out value="${m.fieldName}"/> <c:out value="${m.op}"/> <c:out value="${m.value}"/>
      <button type="submit" form="removeMatch${s.index}"><spring:message code="button.remove"/></button></p>
  </c:forEach>
  <p><select name="newMatch.fieldName"><c:forEach var="f" items="${notificationForm.formFields}"><option value="${f.name}"><c:out value="${f.label}"/></option></c:forEach></select>
    <select name="newMatch.op"><option value="0">=</option><option value="1">!=</option><option value="2">contains</option></select>
    <input type="text" name="newMatch.value"/>
    <button type="submit" name="method" value="addMatch"><spring:message code="button.add"/></button></p>
  <h2><spring:message code="setup.notification.methods"/></h2>
  <c:forEach var="m" items="${n.methods}" varStatus="s"><p><c:out value="${m.address}"/>
    <button type="submit" form="removeMethod${s.index}"><spring:message code="button.remove"/></button></p></c:forEach>
  <p><select name="newMethod.type"><option value="0"><spring:message code="setup.notification.email"/></option></select>
    <input type="text" name="newMethod.address"/>
    <button type="submit" name="method" value="addMethod"><spring:message code="button.add"/></button></p>
  <button type="submit" name="method" value="save"><spring:message code="button.save"/></button>
</form>
<c:forEach var="m" items="${n.matches}" varStatus="s">
  <form id="removeMatch${s.index}" method="post" action="editNotification.form"><input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <input type="hidden" name="method" value="removeMatch"/><input type="hidden" name="removeMatchId" value="${s.index}"/></form>
</c:forEach>
<c:forEach var="m" items="${n.methods}" varStatus="s">
  <form id="removeMethod${s.index}" method="post" action="editNotification.form"><input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <input type="hidden" name="method" value="removeMethod"/><input type="hidden" name="removeMethodId" value="${fn:escapeXml(m.address)}"/></form>
</c:forEach>
</body>
</html>

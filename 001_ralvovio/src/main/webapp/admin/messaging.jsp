<%-- Notifications a user receives by e-mail and in the inbox (MessagingController, form messagingForm). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="admin.messaging"/></title></head>
<body>
<h1><spring:message code="admin.messaging"/></h1>
<c:if test="${not empty saveSuccessMessage}"><p class="success"><c:out value="${saveSuccessMessage}"/></p></c:if>
<form method="get" action=""><select name="selectedUser" onchange="this.form.submit()">
  <c:forEach var="u" items="${activeUsersList}"><option value="${u.id}" ${u.id == selectedUser ? 'selected' : ''}><c:out value="${u.username}"/></option></c:forEach>
</select></form>
<form method="post" action="">
  <input type="hidden" name="selectedUser" value="${messagingForm.selectedUser}"/>
  <table>
    <tr><th></th><th><spring:message code="messaging.email"/></th><th><spring:message code="messaging.inbox"/></th></tr>
    <c:forEach var="m" items="${activeMessagingWays}">
    <tr><td><c:out value="${m.messagingDescription}"/></td>
      <td><input type="checkbox" name="selectedEmailNotifications" value="${m.messagingId}" <c:forEach var="s" items="${messagingForm.selectedEmailNotifications}">${s == m.messagingId ? 'checked' : ''}</c:forEach>/></td>
      <td><input type="checkbox" name="selectedInboxNotifications" value="${m.messagingId}" <c:forEach var="s" items="${messagingForm.selectedInboxNotifications}">${s == m.messagingId ? 'checked' : ''}</c:forEach>/></td></tr>
    </c:forEach>
  </table>
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <button type="submit"><spring:message code="button.save"/></button>
</form>
</body>
</html>

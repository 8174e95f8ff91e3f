<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%-- Inbox messages with acknowledgement (InboxMessagesController). --%>
<!DOCTYPE html>
<html>
<head><title><spring:message code="referrals.inbox.title"/></title></head>
<body>
<h1><spring:message code="referrals.inbox.title"/></h1>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<c:if test="${not empty param.errorMsg}"><p class="error"><c:out value="${param.errorMsg}"/></p></c:if>
<c:if test="${not empty successMsg}"><p class="success"><c:out value="${successMsg}"/></p></c:if>
<c:if test="${not empty param.successMsg}"><p class="success"><c:out value="${param.successMsg}"/></p></c:if>
<form method="post" action="inboxMessages.form">
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <table>
  <c:forEach var="m" items="${inboxMessagesList}">
    <tr>
        <td><fmt:formatDate value="${m.createdate}" pattern="dd/MM/yyyy HH:mm"/></td>
        <td><c:out value="${m.messageSubject}"/></td><td><c:out value="${m.messageContent}"/></td>
        <td><c:if test="${not m.acknowledged}"><a href="inboxMessages.form?actionRequired=acknowledge&amp;messageId=${m.messageId}"><spring:message code="referrals.inbox.acknowledge"/></a></c:if></td></tr>
  </c:forEach>
  </table>
  <input type="hidden" name="idList" value="<c:forEach var="m" items="${inboxMessagesList}"><c:if test="${not m.acknowledged}">${m.messageId},</c:if></c:forEach>"/>
  <button type="submit" name="actionRequired" value="acknowledgeAll"><spring:message code="referrals.inbox.acknowledgeAll"/></button>
</form>
</body>
</html>

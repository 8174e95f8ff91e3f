<%-- Users list (ListUsersController, sorted by sortBy); also shown after a user is deleted. Selected users can be exported as XML. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="admin.users"/></title></head>
<body>
<h1><spring:message code="admin.users"/></h1>
<c:if test="${not empty msg}"><p class="success"><c:out value="${msg}"/></p></c:if>
<c:if test="${not empty error}"><p class="error"><c:out value="${error}"/></p></c:if>
<p><a href="${pageContext.request.contextPath}/admin/userform.form"><spring:message code="admin.users.new"/></a></p>
<form method="post" action="${pageContext.request.contextPath}/admin/exportUsers.form">
<table>
  <tr><th></th>
    <th><a href="${pageContext.request.contextPath}/admin/listUsers.form?sortBy=Username&amp;sortingOrder=${sortingOrder}"><spring:message code="user.username"/></a></th>
    <th><a href="${pageContext.request.contextPath}/admin/listUsers.form?sortBy=Fullname&amp;sortingOrder=${sortingOrder}"><spring:message code="user.name"/></a></th>
    <th><a href="${pageContext.request.contextPath}/admin/listUsers.form?sortBy=Hospital&amp;sortingOrder=${sortingOrder}"><spring:message code="user.hospital"/></a></th></tr>
  <c:forEach var="u" items="${usersSorted}">
  <tr><td><input type="checkbox" name="userIds" value="${u.id}"/></td>
    <td><a href="${pageContext.request.contextPath}/admin/userform.form?userId=${u.guid}"><c:out value="${u.username}"/></a></td>
    <td><c:out value="${u.fullName}"/></td><td><c:out value="${u.hospital.hospitalName}"/></td></tr>
  </c:forEach>
</table>
<input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
<button type="submit"><spring:message code="button.export"/></button>
</form>
</body>
</html>

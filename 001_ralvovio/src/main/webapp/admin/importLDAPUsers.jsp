<%-- Users of the Active Directory domains (ImportLDAPUsersController): the listing is kept in the session and the selected users are imported. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="admin.importldapusers"/></title></head>
<body>
<h1><spring:message code="admin.importldapusers"/></h1>
<c:if test="${importProblem == 'noUserSelected'}"><p class="error"><spring:message code="import.nouserselected"/></p></c:if>
<c:if test="${successMessage == 'importSuccessfull'}"><p class="success"><spring:message code="import.done"/></p></c:if>
<form method="get" action="${pageContext.request.contextPath}/admin/importldapUsers.form">
<table>
  <c:forEach var="u" items="${sessionScope.ldapUserList}">
  <tr><td><input type="checkbox" name="userIds" value="${fn:escapeXml(u.externalLdapId)}"/></td>
    <td><c:out value="${u.username}"/></td><td><c:out value="${u.forename} ${u.surname}"/></td><td><c:out value="${u.email}"/></td></tr>
  </c:forEach>
</table>
<input type="hidden" name="importLdapUsers" value="true"/>
<button type="submit"><spring:message code="button.import"/></button>
</form>
</body>
</html>

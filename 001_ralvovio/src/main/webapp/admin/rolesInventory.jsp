<%-- Roles and, with inventory=true, the users holding each (RolesController, form rolesForm). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="admin.roles"/></title></head>
<body>
<h1><spring:message code="admin.roles"/></h1>
<p><a href="${pageContext.request.contextPath}/admin/updateRoles.form"><spring:message code="admin.roles.edit"/></a>
   <a href="${pageContext.request.contextPath}/admin/rolesInventory.form?inventory=true"><spring:message code="admin.roles.inventory"/></a></p>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<table>
  <c:forEach var="r" items="${rolesForm.roles}">
  <tr><td><c:out value="${r.value}"/></td><td><c:out value="${r.description}"/></td>
    <td><c:forEach var="u" items="${rolesForm.userListByRole[r.value]}"><c:out value="${u.username}"/> </c:forEach></td></tr>
  </c:forEach>
</table>
</body>
</html>

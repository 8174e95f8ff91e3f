<%-- Edit the roles and add a new one (RolesController, form rolesForm). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="admin.roles.edit"/></title></head>
<body>
<h1><spring:message code="admin.roles.edit"/></h1>
<c:if test="${not empty successMsg}"><p class="success"><c:out value="${successMsg}"/></p></c:if>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<form method="post" action="${pageContext.request.contextPath}/admin/updateRoles.form">
<table>
  <c:forEach var="r" items="${rolesForm.roles}" varStatus="s">
  <tr><td><c:out value="${r.value}"/></td>
    <td><input type="text" name="roles[${s.index}].description" value="${fn:escapeXml(r.description)}"/></td>
    <td><input type="hidden" name="_roles[${s.index}].enabled" value="on"/><input type="checkbox" name="roles[${s.index}].enabled" ${r.enabled ? 'checked' : ''}/> <spring:message code="role.enabled"/></td></tr>
  </c:forEach>
  <tr><td><input type="text" name="newRole.value"/></td><td><input type="text" name="newRole.description"/></td>
    <td><input type="hidden" name="newRole.enabled" value="true"/></td></tr>
</table>
<input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
<button type="submit"><spring:message code="button.save"/></button>
</form>
</body>
</html>

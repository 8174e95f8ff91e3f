<%-- Access to the modules (ModuleAccessController, form moduleAccessForm): the roles of each module ACL. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="admin.moduleaccess"/></title></head>
<body>
<h1><spring:message code="admin.moduleaccess"/></h1>
<form method="post" action="${pageContext.request.contextPath}/admin/moduleAccessAction.form">
<table>
  <c:forEach var="m" items="${sessionScope.webapp.modules}">
  <tr><td><c:out value="${m.moduleInfo.label}"/></td>
    <td><input type="text" name="moduleRolesMap[${m.moduleInfo.name}]" value="${fn:escapeXml(fn:join(moduleAccessForm.getModuleRoles(m.moduleInfo.name), ','))}"/></td></tr>
  </c:forEach>
</table>
<input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
<button type="submit"><spring:message code="button.save"/></button>
</form>
</body>
</html>

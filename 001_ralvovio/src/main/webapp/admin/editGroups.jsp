<%-- ACL groups; the selected ones are deleted (GroupsController, form groupsForm). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="admin.groups"/></title></head>
<body>
<h1><spring:message code="admin.groups"/></h1>
<p><a href="${pageContext.request.contextPath}/admin/group.form?id=new"><spring:message code="admin.groups.new"/></a></p>
<form method="post" action="${pageContext.request.contextPath}/admin/groups.form">
  <c:forEach var="g" items="${groupsForm.groups}">
    <p><input type="checkbox" name="selected" value="${g.id}"/> <a href="${pageContext.request.contextPath}/admin/group.form?id=${g.id}"><c:out value="${g.name}"/></a></p>
  </c:forEach>
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <button type="submit"><spring:message code="button.delete"/></button>
</form>
</body>
</html>

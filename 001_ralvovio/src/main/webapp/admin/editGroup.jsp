<%-- One ACL group: its name and members (GroupController, form groupForm). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="admin.group"/></title></head>
<body>
<h1><spring:message code="admin.group"/></h1>
<c:if test="${not empty successMsg}"><p class="success"><c:out value="${successMsg}"/></p></c:if>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<form method="post" action="${pageContext.request.contextPath}/admin/group.form">
  <label><spring:message code="admin.group.name"/> <input type="text" name="group.name" value="${fn:escapeXml(groupForm.group.name)}"/></label>
  <c:forEach var="u" items="${groupForm.users}">
    <label><input type="checkbox" name="selected" value="${fn:escapeXml(u.username)}"
      <c:forEach var="m" items="${groupForm.group.members}">${m == u.username ? 'checked' : ''}</c:forEach>/> <c:out value="${u.username}"/></label>
  </c:forEach>
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <button type="submit"><spring:message code="button.save"/></button>
</form>
<p><a href="${pageContext.request.contextPath}/admin/groups.form"><spring:message code="admin.groups"/></a></p>
</body>
</html>

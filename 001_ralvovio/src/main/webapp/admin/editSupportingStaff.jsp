<%-- Supporting staff of a user (SupportingStaffController): the session holds the user, its staff and the other users. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="admin.supportingstaff"/></title></head>
<body>
<h1><spring:message code="admin.supportingstaff"/></h1>
<c:if test="${not empty error}"><p class="error"><c:out value="${error}"/></p></c:if>
<c:if test="${staffInfoSaved}"><p class="success"><spring:message code="admin.saved"/></p></c:if>
<p><c:out value="${sessionScope.currentUser.fullName}"/> (<c:out value="${sessionScope.currentUser.username}"/>)</p>
<form method="post" action="${pageContext.request.contextPath}/admin/supportingStaff.form?userId=${sessionScope.currentUser.id}">
  <c:forEach var="u" items="${sessionScope.supportingStaffs}"><label><input type="checkbox" name="supportingStaffIds" value="${u.id}" checked/> <c:out value="${u.username}"/></label></c:forEach>
  <c:forEach var="u" items="${sessionScope.allUsers}"><label><input type="checkbox" name="supportingStaffIds" value="${u.id}"/> <c:out value="${u.username}"/></label></c:forEach>
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <button type="submit"><spring:message code="button.save"/></button>
</form>
</body>
</html>

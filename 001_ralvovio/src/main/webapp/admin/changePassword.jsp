<%-- Change or reset the password of the user being edited (PasswordController, form userForm). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="admin.user.password"/></title></head>
<body>
<h1><spring:message code="admin.user.password"/></h1>
<c:if test="${not empty error}"><p class="error"><c:out value="${error}"/></p></c:if>
<c:if test="${not empty userForm.errors}"><p class="error"><c:out value="${userForm.errors}"/></p></c:if>
<p><c:out value="${userForm.user.username}"/></p>
<c:if test="${not empty passwordMinimumLength}"><p><spring:message code="password.minimum.length" arguments="${passwordMinimumLength}"/></p></c:if>
<form method="post" action="userPassword.form">
  <c:if test="${userForm.loginUserIsEditingUser == 'yes'}"><label><spring:message code="password.current"/> <input type="password" name="currentPass" autocomplete="off"/></label></c:if>
  <label><spring:message code="password.new"/> <input type="password" name="pass1" autocomplete="off"/></label>
  <label><spring:message code="password.verify"/> <input type="password" name="pass2" autocomplete="off"/></label>
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <button type="submit"><spring:message code="button.save"/></button>
</form>
</body>
</html>

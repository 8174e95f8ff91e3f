<%-- Forgotten password: asks for the username or e-mail address; RequestPasswordController mails a reset link. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="requestpassword.title"/></title></head>
<body>
<h1><spring:message code="requestpassword.title"/></h1>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<c:if test="${message == 'success'}"><p class="success"><spring:message code="requestpassword.sent"/></p></c:if>
<form method="post" action="${pageContext.request.contextPath}/requestpassword.form">
  <label><input type="radio" name="checkBy" value="username" checked/> <spring:message code="user.username"/></label>
  <input type="text" name="username"/>
  <label><input type="radio" name="checkBy" value="email"/> <spring:message code="user.email"/></label>
  <input type="text" name="email"/>
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <button type="submit"><spring:message code="button.send"/></button>
</form>
<p><a href="${pageContext.request.contextPath}/login.form"><spring:message code="button.continue"/></a></p>
</body>
</html>

<%-- Request a login account: asks for the name and e-mail address; LoginApplicationController mails the application link. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="loginapplication.title"/></title></head>
<body>
<h1><spring:message code="loginapplication.title"/></h1>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<c:if test="${message == 'success'}"><p class="success"><spring:message code="loginapplication.sent"/></p></c:if>
<form method="post" action="${pageContext.request.contextPath}/loginapplication.form">
  <label><spring:message code="user.name"/> <input type="text" name="name"/></label>
  <label><spring:message code="user.email"/> <input type="text" name="email"/></label>
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <button type="submit"><spring:message code="button.send"/></button>
</form>
<p><a href="${pageContext.request.contextPath}/login.form"><spring:message code="button.continue"/></a></p>
</body>
</html>

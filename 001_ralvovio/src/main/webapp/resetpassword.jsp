<%-- Reset password from the mailed link (ResetPasswordController): the new password for the token in tkn. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="resetpassword.title"/></title></head>
<body>
<h1><spring:message code="resetpassword.title"/></h1>
<c:if test="${not empty errMsg}"><p class="error"><c:out value="${errMsg}"/></p></c:if>
<c:if test="${not empty successMsg}"><p class="success"><c:out value="${successMsg}"/></p></c:if>
<c:choose>
  <c:when test="${empty errMsg and empty successMsg}">
    <form method="post" action="${pageContext.request.contextPath}/resetpassword.form?tkn=${fn:escapeXml(param.tkn)}">
      <p><c:out value="${user.username}"/></p>
      <c:if test="${enforceStrngPwdVal == 'true'}"><p><spring:message code="password.strong"/></p></c:if>
      <label><spring:message code="password.new"/> <input type="password" name="password" autocomplete="off"/></label>
      <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
      <button type="submit"><spring:message code="button.save"/></button>
    </form>
  </c:when>
  <c:otherwise><p><a href="${pageContext.request.contextPath}/login.form"><spring:message code="button.continue"/></a></p></c:otherwise>
</c:choose>
</body>
</html>

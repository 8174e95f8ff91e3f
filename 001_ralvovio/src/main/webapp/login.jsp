<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="login.title"/></title></head>
<body>
<h1><spring:message code="login.title"/></h1>
<c:if test="${not empty loginScreenMessage}"><p class="loginMessage">${loginScreenMessage}</p></c:if>
<c:if test="${expiresInDays <= 0}"><p class="error"><spring:message code="login.licence.expired"/></p></c:if>
<c:if test="${not empty param.error or not empty param.login_error}">
  <p class="error"><spring:message code="login.error"/>
    <c:out value="${sessionScope.SPRING_SECURITY_LAST_EXCEPTION.message}"/></p>
</c:if>
<c:if test="${param.logout != null}"><p><spring:message code="login.loggedout"/></p></c:if>
<form method="post" action="${pageContext.request.contextPath}/login">
  <label><spring:message code="login.username"/> <input type="text" name="username"/></label>
  <label><spring:message code="login.password"/> <input type="password" name="password" autocomplete="off"/></label>
  <label><spring:message code="login.mode"/>
    <select name="j_mode">
      <option value="local"><spring:message code="login.mode.local"/></option>
      <c:forEach var="domain" items="${sessionScope.domains}"><option value="${domain}" ${domain == cookie.modeKey.value ? 'selected' : ''}><c:out value="${domain}"/></option></c:forEach>
    </select>
  </label>
  <c:if test="${not empty sessionScope.domains}">
  <label><spring:message code="login.hospital"/>
    <select name="currentUserSelectedHospital"><option value=""></option>
      <c:forEach var="h" items="${applicationScope.hospitalsList}"><option value="${h.id}" ${fn:escapeXml(h.id) == cookie.previousLoginHospital.value ? 'selected' : ''}><c:out value="${h.hospitalName}"/></option></c:forEach>
    </select>
  </label>
  </c:if>
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <button type="submit"><spring:message code="login.submit"/></button>
</form>
<h2><spring:message code="login.forgotpassword"/></h2>
<form method="post" action="${pageContext.request.contextPath}/requestpassword.form">
  <label><input type="radio" name="checkBy" value="username" checked/> <spring:message code="login.username"/></label>
  <input type="text" name="username"/>
  <label><input type="radio" name="checkBy" value="email"/> <spring:message code="login.email"/></label>
  <input type="text" name="email"/>
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <button type="submit"><spring:message code="login.send"/></button>
</form>
<h2><spring:message code="login.requestaccount"/></h2>
<form method="post" action="${pageContext.request.contextPath}/loginapplication.form">
  <label><spring:message code="login.name"/> <input type="text" name="name"/></label>
  <label><spring:message code="login.email"/> <input type="text" name="email"/></label>
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <button type="submit"><spring:message code="login.send"/></button>
</form>
</body>
</html>

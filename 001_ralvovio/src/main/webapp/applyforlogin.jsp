<%-- Apply for an account from the mailed link (ApplyLoginAccountController): the new user details, reviewed by the administrator. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="applyforlogin.title"/></title></head>
<body>
<h1><spring:message code="applyforlogin.title"/></h1>
<c:if test="${not empty errMsg}"><p class="error"><c:out value="${errMsg}"/></p></c:if>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<c:if test="${not empty successMsg}"><p class="success"><c:out value="${successMsg}"/></p></c:if>
<c:if test="${empty errMsg and empty successMsg}">
<form method="post" action="${pageContext.request.contextPath}/applyforaccount.form">
  <label><spring:message code="user.username"/> <input type="text" name="username" value="${fn:escapeXml(user.username)}"/></label>
  <label><spring:message code="user.password"/> <input type="password" name="password" autocomplete="off"/></label>
  <label><spring:message code="user.prefix"/> <select name="prefix"><option></option><c:forEach var="p" items="${prefixList}"><option><c:out value="${p}"/></option></c:forEach></select></label>
  <label><spring:message code="user.forename"/> <input type="text" name="forename" value="${fn:escapeXml(user.forename)}"/></label>
  <label><spring:message code="user.surname"/> <input type="text" name="surname" value="${fn:escapeXml(user.surname)}"/></label>
  <label><spring:message code="user.suffix"/> <select name="suffix"><option></option><c:forEach var="s" items="${suffixList}"><option><c:out value="${s}"/></option></c:forEach></select></label>
  <label><spring:message code="user.email"/> <input type="text" name="email" value="${fn:escapeXml(user.email)}"/></label>
  <label><spring:message code="user.hospital"/> <select name="hospitalCode"><c:forEach var="h" items="${hospList}"><option value="${fn:escapeXml(h.hospitalCode)}"><c:out value="${h.hospitalName}"/></option></c:forEach></select></label>
  <input type="hidden" name="accountCreationReqdate" value="${fn:escapeXml(accountCreationReqdate)}"/>
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <button type="submit"><spring:message code="button.apply"/></button>
</form>
</c:if>
<p><a href="${pageContext.request.contextPath}/login.form"><spring:message code="button.continue"/></a></p>
</body>
</html>

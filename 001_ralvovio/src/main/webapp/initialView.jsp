<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="home.title"/></title></head>
<body>
<c:set var="currentUser" value="${sessionScope.webapp.currentUser}"/>
<p><spring:message code="home.welcome"/> <c:out value="${currentUser.fullName}"/></p>
<%-- password expiry warning of the login (LocalUserDetailsService); hidePwdExpiryWarning.form clears it --%>
<c:if test="${currentUser.remainingDaysPwdExpiryWarning > 0 or currentUser.remainingHrsPwdExpiryWarning > 0}">
  <p class="warning">
    <c:choose>
      <c:when test="${currentUser.remainingDaysPwdExpiryWarning > 0}"><spring:message code="password.expiry.warning.days" arguments="${currentUser.remainingDaysPwdExpiryWarning}"/></c:when>
      <c:otherwise><spring:message code="password.expiry.warning.hours" arguments="${currentUser.remainingHrsPwdExpiryWarning}"/></c:otherwise>
    </c:choose>
    <a href="${pageContext.request.contextPath}/referrals/userform.form?userId=${currentUser.guid}"><spring:message code="admin.user.password"/></a>
    <a href="${pageContext.request.contextPath}/admin/hidePwdExpiryWarning.form" target="pwdExpiryWarning"><spring:message code="button.hide"/></a>
  </p>
  <iframe name="pwdExpiryWarning" hidden></iframe>
</c:if>
<ul>
  <c:forEach var="module" items="${sessionScope.webapp.modules}">
    <c:if test="${sessionScope.webapp.isAnyRoleGranted(fn:split(module.moduleInfo.roles, ','))}">
    <li><a href="${pageContext.request.contextPath}${module.moduleInfo.mainPage}"><c:out value="${module.moduleInfo.label}"/></a></li>
    </c:if>
  </c:forEach>
  <c:if test="${sessionScope.webapp.roleManagement}"><li><a href="${pageContext.request.contextPath}/referrals/managementHome.form"><spring:message code="referrals.management.title"/></a></li></c:if>
  <c:if test="${sessionScope.webapp.roleReferrals}"><li><a href="${pageContext.request.contextPath}/referrals/referralsHome.form"><spring:message code="referrals.home.title"/></a></li></c:if>
  <c:if test="${sessionScope.webapp.coordinator}"><li><a href="${pageContext.request.contextPath}/nationalMDT/managementHome.form"><spring:message code="nmdm.home"/></a></li></c:if>
</ul>
<form method="post" action="${pageContext.request.contextPath}/logout.form">
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <button type="submit"><spring:message code="logout"/></button>
</form>
</body>
</html>

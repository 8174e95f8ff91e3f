<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="home.title"/></title></head>
<body>
<p><spring:message code="home.welcome"/> <c:out value="${sessionScope.webapp.currentUser.fullName}"/></p>
<ul>
  <c:forEach var="module" items="${sessionScope.webapp.modules}">
    <li><a href="${pageContext.request.contextPath}${module.moduleInfo.mainPage}"><c:out value="${module.moduleInfo.label}"/></a></li>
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

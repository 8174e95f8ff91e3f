<%-- Change log of one consultation note (GetChangelogController): its value audit entries. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="changelog.title"/></title></head>
<body>
<h1><spring:message code="changelog.title"/></h1>
<c:if test="${not empty successMsg}"><p class="success"><c:out value="${successMsg}"/></p></c:if>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<c:if test="${not empty error}"><p class="error"><c:out value="${error}"/></p></c:if>
<table>
  <tr><th><spring:message code="audit.date"/></th><th><spring:message code="audit.user"/></th><th><spring:message code="audit.action"/></th><th><spring:message code="audit.message"/></th></tr>
  <c:forEach var="a" items="${auditLog}">
  <tr><td><c:out value="${a.auditDate}"/></td><td><c:out value="${a.auditUserFullName}"/></td><td><c:out value="${a.auditResult}"/></td><td><c:out value="${a.auditactionMessage}"/></td></tr>
  </c:forEach>
</table>
</body>
</html>

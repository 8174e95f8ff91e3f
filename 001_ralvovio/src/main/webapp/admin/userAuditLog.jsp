<%-- Audit log of one user, or of all users, between two dates (UserAuditLogController). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="userAuditLog.title"/></title></head>
<body>
<h1><spring:message code="userAuditLog.title"/></h1>
<c:if test="${not empty successMsg}"><p class="success"><c:out value="${successMsg}"/></p></c:if>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<c:if test="${not empty error}"><p class="error"><c:out value="${error}"/></p></c:if>
<p><spring:message code="audit.user"/>: <c:out value="${auditLogDTO.userName}"/></p>
<table>
  <tr><th><spring:message code="audit.date"/></th><th><spring:message code="audit.time"/></th><th><spring:message code="audit.user"/></th><th><spring:message code="audit.action"/></th><th><spring:message code="audit.message"/></th></tr>
  <c:forEach var="a" items="${auditLogDTO.auditLogRecords}">
  <tr class="${a.alertType}"><td><c:out value="${a.dateOfAction}"/></td><td><c:out value="${a.timeOfAction}"/></td><td><c:out value="${a.auditUserFullName}"/></td><td><c:out value="${a.auditAction}"/></td><td><c:out value="${a.auditMessage}"/></td></tr>
  </c:forEach>
</table>
<p><a href="userAuditLog.form"><spring:message code="userAuditLog.newSearch"/></a></p>
</body>
</html>

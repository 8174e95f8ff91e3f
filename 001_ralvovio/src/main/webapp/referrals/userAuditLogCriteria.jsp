<%-- Criteria of the user audit log (UserAuditLogController): the user, the dates (dd/MM/yyyy) and the event type. --%>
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
<form:form modelAttribute="userAuditCriteriaForm" method="post" action="userAuditLog.form">
  <label><spring:message code="audit.user"/>
    <form:select path="selectedUser"><form:option value="All users"/>
      <c:forEach var="u" items="${sessionScope.webapp.users}"><form:option value="${u.id}"><c:out value="${u.fullName}"/></form:option></c:forEach>
    </form:select></label>
  <label><spring:message code="audit.from"/> <form:input path="fromDate"/></label>
  <label><spring:message code="audit.to"/> <form:input path="toDate"/></label>
  <label><spring:message code="audit.eventType"/> <form:input path="eventType"/></label>
  <button type="submit"><spring:message code="audit.show"/></button>
</form:form>
</body>
</html>

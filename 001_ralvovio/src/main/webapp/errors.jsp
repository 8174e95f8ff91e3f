<%-- Shown by SupportingStaffController when the user to edit cannot be found, and by PatientMeetingReportController with its error. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="error.title"/></title></head>
<body>
<h1><spring:message code="error.title"/></h1>
<p class="error"><spring:message code="error.text"/></p>
<c:if test="${not empty error}"><p class="error"><c:out value="${error}"/></p></c:if>
<p><a href="${pageContext.request.contextPath}/admin/listUsers.form?sortBy=Username&amp;sortingOrder="><spring:message code="admin.users"/></a></p>
</body>
</html>

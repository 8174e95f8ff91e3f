<%-- Export of users to XML without a selection (ExportUsersController). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="admin.exportusers"/></title></head>
<body>
<h1><spring:message code="admin.exportusers"/></h1>
<c:if test="${exportProblem == 'noUserSelected'}"><p class="error"><spring:message code="export.nouserselected"/></p></c:if>
<p><a href="${pageContext.request.contextPath}/admin/listUsers.form?sortBy=Username&amp;sortingOrder="><spring:message code="admin.users"/></a></p>
</body>
</html>

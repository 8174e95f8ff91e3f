<%-- Summary page (SummaryController). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="summary.title"/></title></head>
<body>
<h1><spring:message code="summary.title"/></h1>
<p><a href="${pageContext.request.contextPath}/defaultTarget"><spring:message code="home.title"/></a></p>
</body>
</html>

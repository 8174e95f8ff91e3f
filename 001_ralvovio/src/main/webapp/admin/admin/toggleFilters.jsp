<%-- Answer of /admin/toggleFilters.form, whose view name is derived from the URL (admin/toggleFilters, relative to /admin/): whether list filters are ignored in this session. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="togglefilters.title"/></title></head>
<body>
<h1><spring:message code="togglefilters.title"/></h1>
<p><c:out value="${empty sessionScope.ignoreFilters ? 'false' : sessionScope.ignoreFilters}"/></p>
</body>
</html>

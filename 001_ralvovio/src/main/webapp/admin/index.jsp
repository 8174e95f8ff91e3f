<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="admin.title"/></title></head>
<body>
<h1><spring:message code="admin.title"/></h1>
<c:choose>
  <c:when test="${licenseValid}">
    <p><spring:message code="admin.licence.valid"/> <c:out value="${registered_name}"/>,
       <c:out value="${valid_until}"/> (<c:out value="${days_until_expiry}"/>)</p>
  </c:when>
  <c:otherwise><p class="error"><spring:message code="admin.licence.invalid"/></p></c:otherwise>
</c:choose>
</body>
</html>

<%-- Upload of a query definitions XML export (ImportQueryBuilder). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="setup.queries.import"/></title></head>
<body>
<h1><spring:message code="setup.queries.import"/></h1>
<c:if test="${totalQueries != null}"><p><spring:message code="setup.import.result" arguments="${numberInsertedQueries},${totalQueries}"/></p></c:if>
<form method="post" action="importQueryBuilder.form?${_csrf.parameterName}=${_csrf.token}" enctype="multipart/form-data">
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <input type="file" name="document"/>
  <button type="submit"><spring:message code="button.import"/></button>
</form>
<p><a href="queries.jsp"><spring:message code="setup.queries.title"/></a></p>
</body>
</html>

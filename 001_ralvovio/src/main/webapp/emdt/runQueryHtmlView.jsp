<%-- The rows of a query-builder report, first row the headings (QueryBuilderReportRunner). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><c:out value="${queryName}"/></title></head>
<body>
<h1><c:out value="${queryName}"/></h1>
<c:if test="${not empty error}"><p class="error"><spring:message code="setup.query.needsPatient"/></p></c:if>
<table>
  <c:forEach var="row" items="${results}" varStatus="s">
    <tr><c:forEach var="cell" items="${row}"><c:choose><c:when test="${s.first}"><th><c:out value="${cell}"/></th></c:when><c:otherwise><td><c:out value="${cell}"/></td></c:otherwise></c:choose></c:forEach></tr>
  </c:forEach>
</table>
</body>
</html>

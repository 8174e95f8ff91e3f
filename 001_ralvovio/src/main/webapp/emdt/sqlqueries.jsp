<%-- SQL console on the reporting database: tables, saved queries, a query and its result (SQLQueriesController). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="setup.sqlqueries.title"/></title></head>
<body>
<h1><spring:message code="setup.sqlqueries.title"/></h1>
<c:if test="${not empty successMsg}"><p class="success"><c:out value="${successMsg}"/></p></c:if>
<c:if test="${not empty errors}"><p class="error"><c:out value="${errors}"/></p></c:if>
<p><spring:message code="setup.sqlqueries.tables"/>
  <c:forEach var="t" items="${reportingExportTableList}"><a href="fetchColumnQueries.form?tableName=${t}"><c:out value="${t}"/></a> </c:forEach></p>
<form method="post" action="sqlqueries.form">
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <p><select onchange="this.form.queryToExecute.value=this.value"><option value=""><spring:message code="setup.sqlqueries.saved"/></option>
    <c:forEach var="q" items="${savedQueryList}"><option value="<c:out value='${q}'/>"><c:out value="${q}"/></option></c:forEach></select></p>
  <textarea name="queryToExecute" rows="6" cols="80"><c:out value="${queryToExecute}"/></textarea>
  <p><button type="submit" name="actionRequired" value="executeQuery"><spring:message code="setup.sqlqueries.execute"/></button>
    <button type="submit" name="actionRequired" value="saveQuery"><spring:message code="button.save"/></button>
    <button type="submit" name="actionRequired" value="csvResult">CSV</button></p>
</form>
<table>
  <c:forEach var="row" items="${results}" varStatus="s">
    <tr><c:forEach var="cell" items="${row}"><c:choose><c:when test="${s.first}"><th><c:out value="${cell}"/></th></c:when><c:otherwise><td><c:out value="${cell}"/></td></c:otherwise></c:choose></c:forEach></tr>
  </c:forEach>
</table>
</body>
</html>

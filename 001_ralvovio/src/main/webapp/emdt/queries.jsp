<%-- The saved query-builder queries (emdt.queriesList) with run, edit, delete, export and import. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="setup.queries.title"/></title></head>
<body>
<h1><spring:message code="setup.queries.title"/></h1>
<c:if test="${not empty message}"><p class="success"><c:out value="${message}"/></p></c:if>
<form method="post" action="deleteQueries.form">
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <table>
    <c:forEach var="q" items="${sessionScope.emdt.queriesList}">
      <tr><td><input type="checkbox" name="selected" value="${q.id}"/></td>
        <td><a href="editQueryBuilder.form?queryBuilderId=${q.id}"><c:out value="${q.description}"/></a></td>
        <td><a href="runQBQuery.form?queryId=${q.id}">HTML</a> <a href="runQBQuery.form?queryId=${q.id}&amp;view=csv">CSV</a>
          <a href="runAsynchronousQBQuery.form?queryId=${q.id}"><spring:message code="setup.queries.background"/></a>
          <a href="downloadCSVView.form?queryId=${q.id}"><spring:message code="setup.queries.download"/></a></td></tr>
    </c:forEach>
  </table>
  <a href="editQueryBuilder.form"><spring:message code="button.new"/></a>
  <button type="submit"><spring:message code="button.delete"/></button>
  <button type="submit" formaction="exportQueries.form"><spring:message code="button.export"/></button>
</form>
<p><a href="importQueryBuilder.form"><spring:message code="button.import"/></a></p>
</body>
</html>

<%-- Rows of a database-backed list (EditDBListController, form dbListform): filter, open a row to edit, add or delete rows. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="admin.dblist"/></title></head>
<body>
<h1><spring:message code="admin.dblist"/></h1>
<c:if test="${not empty successMsg}"><p class="success"><c:out value="${successMsg}"/></p></c:if>
<c:if test="${not empty error}"><p class="error"><c:out value="${error}"/></p></c:if>
<c:set var="list" value="${dbListform.namedList}"/>
<c:set var="action" value="${pageContext.request.contextPath}/admin/editDBListItem.form?domain=${dbListform.domain}&amp;name=${fn:escapeXml(dbListform.name)}"/>
<form method="post" action="${action}">
  <select name="columnName"><c:forEach var="n" items="${dbListform.columnNames}"><option><c:out value="${n}"/></option></c:forEach></select>
  <input type="text" name="srchValue" value="${fn:escapeXml(dbListform.srchValue)}"/>
  <input type="hidden" name="method" value="filter"/><input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <button type="submit"><spring:message code="button.filter"/></button>
</form>
<form method="post" action="${action}&amp;mode=add"><input type="hidden" name="method" value="loadRecord"/><input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <button type="submit"><spring:message code="button.add"/></button></form>
<table>
  <c:forEach var="p" items="${list.pairs}">
  <tr><td><c:out value="${p.first}"/></td><td><c:out value="${p.second}"/></td>
    <td><form method="post" action="${action}&amp;mode=edit&amp;key=${fn:escapeXml(p.first)}"><input type="hidden" name="method" value="loadRecord"/><input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
      <button type="submit"><spring:message code="button.edit"/></button></form></td>
    <td><form method="post" action="${action}&amp;key=${fn:escapeXml(p.first)}"><input type="hidden" name="method" value="delete"/><input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
      <button type="submit"><spring:message code="button.delete"/></button></form></td></tr>
  </c:forEach>
</table>
</body>
</html>

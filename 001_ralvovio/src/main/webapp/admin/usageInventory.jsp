<%-- Inventory table flashed by InventorySelectionController (tableModel). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="inventory.listUsage"/></title></head>
<body>
<h1><spring:message code="inventory.listUsage"/></h1>
<table>
  <tr><c:forEach var="cell" items="${tableModel.headerRow.cells}"><th colspan="${cell.colspan}"><c:out value="${cell.value}"/></th></c:forEach></tr>
  <c:forEach var="row" items="${tableModel.rows}">
  <tr><c:forEach var="cell" items="${row.cells}"><td colspan="${cell.colspan}"><c:out value="${cell.value}"/></td></c:forEach></tr>
  </c:forEach>
</table>
<p><a href="${pageContext.request.contextPath}/admin/inventorySelection.form"><spring:message code="admin.inventory"/></a></p>
</body>
</html>

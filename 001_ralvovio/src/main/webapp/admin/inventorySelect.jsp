<%-- Choice of a form and list inventory (InventorySelectionController, form inventorySelectionForm). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="admin.inventory"/></title></head>
<body>
<h1><spring:message code="admin.inventory"/></h1>
<form method="post" action="${pageContext.request.contextPath}/admin/inventorySelection.form">
  <select name="fiGroup"><option value=""></option><c:forEach var="g" items="${inventorySelectionForm.formGroups}"><option value="${fn:escapeXml(g.path)}" ${g.path == inventorySelectionForm.fiGroup ? 'selected' : ''}><c:out value="${g.name}"/></option></c:forEach></select>
  <select name="fiForm"><option value=""></option><c:forEach var="f" items="${inventorySelectionForm.forms}"><option value="${fn:escapeXml(f.uniqueString)}"><c:out value="${f.name}"/></option></c:forEach></select>
  <button type="submit" name="method" value="updateSelection"><spring:message code="inventory.updateSelection"/></button>
  <button type="submit" name="method" value="formInventory"><spring:message code="inventory.formInventory"/></button>
  <button type="submit" name="method" value="noListDefined"><spring:message code="inventory.noListDefined"/></button>
  <button type="submit" name="method" value="emptyList"><spring:message code="inventory.emptyList"/></button>
  <button type="submit" name="method" value="listUsage"><spring:message code="inventory.listUsage"/></button>
  <button type="submit" name="method" value="formUsage"><spring:message code="inventory.formUsage"/></button>
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
</form>
</body>
</html>

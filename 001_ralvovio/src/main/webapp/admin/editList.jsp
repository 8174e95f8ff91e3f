<%-- One named list: its items, adding, moving, editing and deleting them (EditListController, form listForm). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="admin.list"/></title></head>
<body>
<h1><spring:message code="admin.list"/></h1>
<c:if test="${not empty successMsg}"><p class="success"><c:out value="${successMsg}"/></p></c:if>
<spring:hasBindErrors name="listForm"><p class="error"><c:forEach var="e" items="${errors.globalErrors}"><c:out value="${e.defaultMessage}"/> </c:forEach></p></spring:hasBindErrors>
<c:set var="action" value="${pageContext.request.contextPath}/admin/editList.form?domain=${listForm.domain}&amp;name=${fn:escapeXml(listForm.name)}"/>
<form method="post" action="${action}">
  <label><spring:message code="list.name"/> <input type="text" name="namedList.name" value="${fn:escapeXml(listForm.namedList.name)}"/></label>
  <input type="hidden" name="namedList.domain" value="${empty listForm.namedList.domain ? listForm.domain : listForm.namedList.domain}"/>
  <input type="hidden" name="listIndex" value="<c:forEach var="p" items="${listForm.namedList.pairs}" varStatus="s">${p.id}${s.last ? '' : ','}</c:forEach>"/>
  <c:if test="${not empty listForm.selectedPairId}">
    <input type="hidden" name="selectedPairId" value="${listForm.selectedPairId}"/>
    <label><spring:message code="list.key"/> <input type="text" name="selectedKey" value="${fn:escapeXml(listForm.selectedKey)}"/></label>
    <label><spring:message code="list.value"/> <input type="text" name="selectedValue" value="${fn:escapeXml(listForm.selectedValue)}"/></label>
    <input type="hidden" name="selectedfilterHospitalCode" value="${fn:escapeXml(listForm.selectedfilterHospitalCode)}"/>
  </c:if>
  <input type="hidden" name="method" value="save"/>
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <button type="submit"><spring:message code="button.save"/></button>
</form>
<table>
  <c:forEach var="p" items="${listForm.namedList.pairs}" varStatus="s">
  <tr><td><c:out value="${p.first}"/></td><td><c:out value="${p.second}"/></td><td><c:out value="${p.filterHospitalCode}"/></td>
    <td><a href="${action}&amp;selectedPairId=${p.id}"><spring:message code="button.edit"/></a></td>
    <td><form method="post" action="${action}"><input type="hidden" name="method" value="move"/><input type="hidden" name="moveId" value="${s.index}"/>
      <input type="hidden" name="moveAmount" value="-1"/><input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/><button type="submit">&uarr;</button></form></td>
    <td><form method="post" action="${action}"><input type="hidden" name="method" value="delete"/><input type="hidden" name="selectedPairId" value="${p.id}"/>
      <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/><button type="submit"><spring:message code="button.delete"/></button></form></td></tr>
  </c:forEach>
</table>
<c:if test="${not empty listForm.name}">
<form method="post" action="${action}">
  <label><spring:message code="list.key"/> <input type="text" name="newKey"/></label>
  <label><spring:message code="list.value"/> <input type="text" name="newValue"/></label>
  <label><spring:message code="user.hospital"/> <select name="filterHospitalCode"><option value=""></option>
    <c:forEach var="h" items="${listForm.hospitalsList}"><option value="${fn:escapeXml(h.hospitalCode)}"><c:out value="${h.hospitalName}"/></option></c:forEach></select></label>
  <input type="hidden" name="method" value="add"/>
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <button type="submit"><spring:message code="button.add"/></button>
</form>
</c:if>
<p><a href="${pageContext.request.contextPath}/admin/listAdmin.form"><spring:message code="admin.lists"/></a></p>
</body>
</html>

<%-- Configuration properties stored in the database (ConfigurationController, form emdtProperties): edit one, add one. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="admin.configuration"/></title></head>
<body>
<h1><spring:message code="admin.configuration"/></h1>
<c:if test="${not empty successMsg}"><p class="success"><c:out value="${successMsg}"/></p></c:if>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<form method="post" action="${pageContext.request.contextPath}/admin/configuration.form">
  <c:if test="${not empty emdtProperties.id}"><input type="hidden" name="id" value="${emdtProperties.id}"/></c:if>
  <label><spring:message code="configuration.key"/> <input type="text" name="key" value="${fn:escapeXml(emdtProperties.key)}"/></label>
  <label><spring:message code="configuration.value"/> <textarea name="value"><c:out value="${emdtProperties.value}"/></textarea></label>
  <label><spring:message code="configuration.description"/> <input type="text" name="description" value="${fn:escapeXml(emdtProperties.description)}"/></label>
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <button type="submit"><spring:message code="button.save"/></button>
</form>
<table>
  <c:forEach var="p" items="${emdtPropertiesList}">
  <tr><td><c:out value="${p.key}"/></td><td><c:out value="${p.value}"/></td><td><c:out value="${p.description}"/></td></tr>
  </c:forEach>
</table>
</body>
</html>

<%-- Hospitals (HospitalsController, task 6 or none), with the result of a create, edit or delete. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="admin.hospitals"/></title></head>
<body>
<h1><spring:message code="admin.hospitals"/></h1>
<c:if test="${not empty successMsg}"><p class="success"><c:out value="${successMsg}"/></p></c:if>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<p><a href="${pageContext.request.contextPath}/admin/listhospitals.form?task=1"><spring:message code="admin.hospitals.new"/></a></p>
<table>
  <c:forEach var="h" items="${hospitalsDTOList}">
  <tr><td><c:out value="${h.hospitalCode}"/></td><td><c:out value="${h.hospitalName}"/></td><td><c:out value="${h.hospitalDesc}"/></td>
    <td><a href="${pageContext.request.contextPath}/admin/listhospitals.form?task=3&amp;hospitalId=${h.hospitalId}"><spring:message code="button.edit"/></a></td>
    <td><form method="post" action="${pageContext.request.contextPath}/admin/listhospitals.form?task=4&amp;hospitalId=${h.hospitalId}"><input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/><button type="submit"><spring:message code="button.delete"/></button></form></td></tr>
  </c:forEach>
</table>
</body>
</html>

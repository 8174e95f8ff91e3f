<%-- Named lists of the EMDT domain: delete, export or import them (ListAdmin, form listAdminBean). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="admin.lists"/></title></head>
<body>
<h1><spring:message code="admin.lists"/></h1>
<c:if test="${not empty importCount}"><p class="success"><spring:message code="lists.imported" arguments="${importCount}"/></p></c:if>
<form method="get" action="${pageContext.request.contextPath}/admin/editList.form"><input type="hidden" name="domain" value="EMDT"/>
  <label><spring:message code="list.name"/> <input type="text" name="name"/></label> <button type="submit"><spring:message code="admin.lists.new"/></button></form>
<form method="post" action="${pageContext.request.contextPath}/admin/listAdmin.form?${_csrf.parameterName}=${_csrf.token}" enctype="multipart/form-data">
  <c:forEach var="l" items="${listAdminBean.namedLists}">
    <p><input type="checkbox" name="selected" value="${l.id}"/> <a href="${pageContext.request.contextPath}/admin/editList.form?domain=${l.domain}&amp;name=${fn:escapeXml(l.name)}"><c:out value="${l.name}"/></a></p>
  </c:forEach>
  <button type="submit" name="delete" value="true"><spring:message code="button.delete"/></button>
  <button type="submit" name="export" value="true"><spring:message code="button.export"/></button>
  <label><spring:message code="import.xml"/> <input type="file" name="document"/></label>
  <button type="submit" name="import" value="true"><spring:message code="button.import"/></button>
</form>
</body>
</html>

<%-- One row of a database-backed list, opened by EditDBListController (loadRecord) from the dbListform of the session; saved with method=save. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="admin.dblist.row"/></title></head>
<body>
<h1><spring:message code="admin.dblist.row"/></h1>
<c:set var="f" value="${sessionScope.dbListform}"/>
<c:if test="${not empty sessionScope.errorMsg}"><p class="error"><c:out value="${sessionScope.errorMsg}"/></p><c:remove var="errorMsg" scope="session"/></c:if>
<form method="post" action="${pageContext.request.contextPath}/admin/editDBListItem.form?domain=${f.domain}&amp;name=${fn:escapeXml(f.name)}&amp;mode=${f.mode}">
  <c:forEach var="n" items="${f.columnNames}" varStatus="s">
    <c:if test="${f.mode != 'add' || f.namedList.autoflag != 1 || fn:toLowerCase(n) != fn:toLowerCase(f.namedList.keyFieldName)}">
    <label><c:out value="${n}"/> <input type="text" name="${fn:escapeXml(n)}" value="${fn:escapeXml(f.columnValues[s.index])}"/></label>
    </c:if>
  </c:forEach>
  <input type="hidden" name="method" value="save"/><input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <button type="submit"><spring:message code="button.save"/></button>
</form>
<p><a href="${pageContext.request.contextPath}/admin/editDBList.form?domain=${f.domain}&amp;name=${fn:escapeXml(f.name)}"><spring:message code="admin.dblist"/></a></p>
</body>
</html>

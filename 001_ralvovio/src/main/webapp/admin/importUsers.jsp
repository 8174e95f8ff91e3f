<%-- Import users from an XML export (document) or a CSV file (file) (ImportUsersController); shows the import result. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="admin.importusers"/></title></head>
<body>
<h1><spring:message code="admin.importusers"/></h1>
<c:if test="${not empty error}"><p class="error"><c:out value="${error}"/></p></c:if>
<c:if test="${not empty importResult}">
  <p><spring:message code="import.result" arguments="${importResult.total},${importResult.succeeded},${importResult.duplicates},${importResult.failed}"/></p>
  <ul>
    <c:forEach var="m" items="${importResult.failedReasons}"><li class="error"><c:out value="${m}"/></li></c:forEach>
    <c:forEach var="m" items="${importResult.infoMessages}"><li><c:out value="${m}"/></li></c:forEach>
    <c:forEach var="m" items="${importResult.rolesAdded}"><li><c:out value="${m}"/></li></c:forEach>
    <c:forEach var="m" items="${importResult.supportingStaffNotAdded}"><li><c:out value="${m}"/></li></c:forEach>
  </ul>
</c:if>
<form method="post" action="${pageContext.request.contextPath}/admin/importUsers.form?${_csrf.parameterName}=${_csrf.token}" enctype="multipart/form-data">
  <label><spring:message code="import.xml"/> <input type="file" name="document"/></label>
  <label><spring:message code="import.csv"/> <input type="file" name="file"/></label>
  <input type="hidden" name="redirectPage" value="${fn:escapeXml(param.redirectPage)}"/>
  <button type="submit"><spring:message code="button.import"/></button>
</form>
</body>
</html>

<%-- Import of the patients of the PAS clinics feed (PASPatientImportContoller). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="admin.pasimport"/></title></head>
<body>
<h1><spring:message code="admin.pasimport"/></h1>
<c:if test="${not empty message}"><p class="success"><c:out value="${message}"/></p></c:if>
<form method="post" action="${pageContext.request.contextPath}/admin/pasPatientImport.form"><input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/><button type="submit"><spring:message code="button.import"/></button></form>
</body>
</html>

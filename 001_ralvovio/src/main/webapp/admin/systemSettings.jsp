<%-- Messaging switches of the system (SystemSettingsController, form systemSettingsForm). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="admin.systemsettings"/></title></head>
<body>
<h1><spring:message code="admin.systemsettings"/></h1>
<c:if test="${not empty saveSuccessMessage}"><p class="success"><c:out value="${saveSuccessMessage}"/></p></c:if>
<form method="post" action="${pageContext.request.contextPath}/admin/systemSettings.form">
  <c:forEach var="o" items="${systemOptionKeyValueList}">
    <label><input type="checkbox" name="selectedSystemOptions" value="${o.id}" ${o.enabled ? 'checked' : ''}/> <c:out value="${o.description}"/></label>
  </c:forEach>
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <button type="submit"><spring:message code="button.save"/></button>
</form>
</body>
</html>

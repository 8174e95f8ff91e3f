<%-- Pathology results of the open patient from the pathology feed (PathologyResultsController); the chosen lab orders are imported into pathology forms. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="pathologyResults.title"/></title></head>
<body>
<h1><spring:message code="pathologyResults.title"/></h1>
<c:if test="${not empty successMsg}"><p class="success"><c:out value="${successMsg}"/></p></c:if>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<c:if test="${not empty error}"><p class="error"><c:out value="${error}"/></p></c:if>
<c:if test="${not empty messages}"><p class="success"><c:out value="${messages}"/></p></c:if>
<c:if test="${not empty errors}"><p class="error"><c:out value="${errors}"/></p></c:if>
<form:form modelAttribute="pathologyResultsDto" method="post" action="pathologyFeeds.form">
<table>
  <tr><th></th><th><spring:message code="pathologyResults.labOrder"/></th><th><spring:message code="pathologyResults.specimen"/></th><th><spring:message code="pathologyResults.test"/></th><th><spring:message code="pathologyResults.edited"/></th></tr>
  <c:forEach var="r" items="${pathologyResultsDto.results}">
  <tr><td><form:checkbox path="selected" value="${r.labOrderNumber}"/></td><td><c:out value="${r.labOrderNumber}"/></td>
      <td><c:out value="${r.testSpecimenName}"/></td><td><c:out value="${r.ltrName}"/></td><td><c:out value="${r.reportEditDate}"/></td></tr>
  </c:forEach>
</table>
<button type="submit"><spring:message code="pathologyResults.import"/></button>
</form:form>
</body>
</html>

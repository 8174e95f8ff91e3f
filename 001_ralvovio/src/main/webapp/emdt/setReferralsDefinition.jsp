<%-- The referral pathways, with new, edit, copy, delete, reorder and XML export/import (ReferralsDefinitionController). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="setup.pathways.title"/></title></head>
<body>
<h1><spring:message code="setup.pathways.title"/></h1>
<c:if test="${not empty successMsg}"><p class="success"><c:out value="${successMsg}"/></p></c:if>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<c:forEach var="m" items="${referralDefinitionSuccessMessages}"><p class="success"><c:out value="${m}"/></p></c:forEach>
<c:forEach var="m" items="${referralDefinitionErrorMessages}"><p class="error"><c:out value="${m}"/></p></c:forEach>
<table>
  <c:forEach var="rd" items="${referralsDefinitionList}">
    <tr><td><c:out value="${rd.orderIndex}"/></td><td><c:out value="${rd.title}"/></td><td><c:out value="${rd.speciality}"/></td>
      <td><a href="referralsDefinition.form?task=3&amp;referralsDefinitionId=${rd.id}"><spring:message code="button.edit"/></a>
        <a href="referralsDefinition.form?task=12&amp;referralsDefinitionId=${rd.id}"><spring:message code="button.export"/></a>
        <a href="referralsDefinition.form?task=4&amp;referralsDefinitionId=${rd.id}"><spring:message code="button.delete"/></a></td></tr>
  </c:forEach>
</table>
<p><a href="referralsDefinition.form?task=1"><spring:message code="button.new"/></a></p>
<form method="post" action="referralsDefinition.form">
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <input type="hidden" name="task" value="13"/>
  <spring:message code="setup.pathways.order"/> <input type="text" name="pathwayorder" placeholder="id=position,id=position"/>
  <button type="submit"><spring:message code="button.save"/></button>
</form>
<form method="post" action="importReferralsDefinition.form?${_csrf.parameterName}=${_csrf.token}" enctype="multipart/form-data">
  <input type="file" name="document"/>
  <button type="submit"><spring:message code="button.import"/></button>
</form>
</body>
</html>

<%-- The form groups a referral pathway can use: add and delete (ReferralsDefinitionController tasks 9, 10, 11). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="setup.pathways.formGroups"/></title></head>
<body>
<h1><spring:message code="setup.pathways.formGroups"/></h1>
<c:if test="${not empty successMsg}"><p class="success"><c:out value="${successMsg}"/></p></c:if>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<ul>
  <c:forEach var="g" items="${groupForms}">
    <li><c:out value="${g.groupName}"/>
      <a href="referralsDefinition.form?task=10&amp;groupFormId=${g.formGroupId}&amp;referralsDefinitionId=${referralsDefinitionId}"><spring:message code="button.delete"/></a></li>
  </c:forEach>
</ul>
<form method="post" action="referralsDefinition.form">
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <input type="hidden" name="task" value="9"/><input type="hidden" name="referralsDefinitionId" value="${referralsDefinitionId}"/>
  <input type="text" name="newGroup"/> <button type="submit"><spring:message code="button.add"/></button>
</form>
<p><a href="referralsDefinition.form?task=3&amp;referralsDefinitionId=${referralsDefinitionId}"><spring:message code="setup.pathway.title"/></a></p>
</body>
</html>

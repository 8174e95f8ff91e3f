<%-- The fields of one form that a patient summary shows (SummaryFormController). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="setup.summaryForm.title"/></title></head>
<body>
<h1><spring:message code="setup.summaryForm.title"/> <c:out value="${formDef.label}"/></h1>
<c:if test="${not empty message}"><p class="error"><c:out value="${message}"/></p></c:if>
<c:set var="chosen" value=","/>
<c:forEach var="fld" items="${summaryFormForm.summaryForm.formFields}"><c:set var="chosen" value="${chosen}${fld.fieldName},"/></c:forEach>
<form method="post" action="summaryFormActions.form">
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <c:forEach var="page" items="${formDef.children}"><c:forEach var="section" items="${page.children}">
    <h2><c:out value="${section.label}"/></h2>
    <c:forEach var="field" items="${section.children}">
      <c:set var="key" value=",${field.name},"/>
      <label><input type="checkbox" name="selected" value="${field.name}" ${chosen.contains(key) ? 'checked' : ''}/><c:out value="${field.label}"/></label><br/>
    </c:forEach>
  </c:forEach></c:forEach>
  <button type="submit" name="method" value="save"><spring:message code="button.save"/></button>
  <button type="submit" name="method" value="saveAndReorder"><spring:message code="setup.summaryForm.saveAndReorder"/></button>
</form>
</body>
</html>

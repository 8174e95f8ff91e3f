<%-- Patient history: the consultation notes listed by PatientHistoryController, with the delete, export and import actions. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="patientHistory.title"/></title></head>
<body>
<h1><spring:message code="patientHistory.title"/></h1>
<c:if test="${not empty successMsg}"><p class="success"><c:out value="${successMsg}"/></p></c:if>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<c:if test="${not empty error}"><p class="error"><c:out value="${error}"/></p></c:if>
<c:set var="p" value="${sessionScope.emdt.patient}"/>
<p><c:out value="${p.fullName}"/></p>
<c:forEach var="cs" items="${carespells}"><p><spring:message code="patientHistory.careSpell"/> <c:out value="${cs.carespell.primarySite}"/></p></c:forEach>
<form method="post" action="patientHistoryActions.form">
<input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
<table>
  <tr><th></th><th><spring:message code="patientHistory.form"/></th><th><spring:message code="patientHistory.modified"/></th><th><spring:message code="patientHistory.result"/></th><th><spring:message code="patientHistory.locked"/></th><th></th></tr>
  <c:forEach var="item" items="${patientHistoryForm.patientHistoryItems}">
  <tr><td><input type="checkbox" name="selected" value="${item.note.guid}"/></td>
      <td><c:out value="${item.formLabel}"/></td><td><c:out value="${item.note.modifiedDate}"/></td>
      <td><c:out value="${item.formExpressionResult}"/></td><td><c:if test="${not empty item.lockData}"><spring:message code="patientHistory.locked"/></c:if></td>
      <td><c:if test="${not empty item.formDefinition}"><a href="consultationNote.form?filterFormId=${item.formDefinition.id}"><spring:message code="patientHistory.open"/></a>
        | </c:if><a href="${pageContext.request.contextPath}/emdt/printForm.form?note_id=${item.note.guid}"><spring:message code="patientHistory.print"/></a>
        | <a href="${pageContext.request.contextPath}/emdt/viewChangelog.form?noteId=${item.note.guid}"><spring:message code="patientHistory.changelog"/></a></td></tr>
  </c:forEach>
</table>
<button type="submit" name="method" value="exportXml"><spring:message code="patientHistory.exportXml"/></button>
<button type="submit" name="method" value="importXml"><spring:message code="patientHistory.importXml"/></button>
<input type="hidden" name="delete" value="true"/>
<button type="submit" name="method" value="delete"><spring:message code="patientHistory.delete"/></button>
</form>
<p><a href="patientHistoryActions.form?showAll=true"><spring:message code="patientHistory.showAll"/></a></p>
</body>
</html>

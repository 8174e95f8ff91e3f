<%-- Print view of a consultation note (PrintFormController): the patient, the form values and the note comments. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="printForm.title"/></title></head>
<body>
<h1><spring:message code="printForm.title"/></h1>
<c:if test="${not empty successMsg}"><p class="success"><c:out value="${successMsg}"/></p></c:if>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<c:if test="${not empty error}"><p class="error"><c:out value="${error}"/></p></c:if>
<c:if test="${not empty consultationNoteForm.view}">
<p><c:out value="${patient.fullName}"/> - <spring:message code="patient.nhsNumber"/> <c:out value="${patient.nhsNumber}"/></p>
<h2><c:out value="${consultationNoteForm.view.form.label}"/></h2>
<c:forEach var="page" items="${consultationNoteForm.view.form.children}">
  <c:forEach var="section" items="${page.children}">
  <h3><c:out value="${section.label}"/></h3>
  <table><c:forEach var="field" items="${section.children}">
    <tr><th><c:out value="${field.label}"/></th><td><c:out value="${consultationNoteForm.value[field.name]}"/></td></tr>
  </c:forEach></table>
  </c:forEach>
</c:forEach>
<c:if test="${not empty commentsDTOList}"><h3><spring:message code="printForm.comments"/></h3>
<ul><c:forEach var="cm" items="${commentsDTOList}"><li><c:out value="${cm.username}: ${cm.comment}"/></li></c:forEach></ul></c:if>
</c:if>
<p><a href="convertJspToPdf.form?jspUrl=emdt/printFormPdf.form%3Fnote_id%3D${param.note_id}"><spring:message code="printForm.pdf"/></a></p>
</body>
</html>

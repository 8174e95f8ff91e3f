<%-- Consultation-note form: the page of the form's layout (standard or custom renderer) inside the form that ConsultationNoteController binds. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="consultationNote.title"/></title></head>
<body>
<h1><spring:message code="consultationNote.title"/></h1>
<c:if test="${not empty successMsg}"><p class="success"><c:out value="${successMsg}"/></p></c:if>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<c:if test="${not empty error}"><p class="error"><c:out value="${error}"/></p></c:if>
<c:if test="${not empty param.successMsg}"><p class="success"><c:out value="${param.successMsg}"/></p></c:if>
<c:if test="${not empty param.errorMsg}"><p class="error"><c:out value="${param.errorMsg}"/></p></c:if>
<spring:hasBindErrors name="consultationNoteForm"><c:forEach var="e" items="${errors.allErrors}"><p class="error"><c:out value="${e.defaultMessage}"/></p></c:forEach></spring:hasBindErrors>
<c:if test="${not empty consultationNoteForm.view}">
<c:set var="p" value="${consultationNoteForm.patient}"/>
<p><c:out value="${p.fullName}"/></p>
<h2><c:out value="${consultationNoteForm.view.form.label}"/></h2>
<c:if test="${not consultationNoteForm.view.note.editable}"><p><spring:message code="consultationNote.readOnly"/> <c:out value="${consultationNoteForm.view.note.lockedBy}"/></p></c:if>
<form:form modelAttribute="consultationNoteForm" method="post" enctype="multipart/form-data">
  <jsp:include page="${consultationNoteForm.view.renderer}"/>
  <button type="submit" name="actionRequired" value="save"><spring:message code="consultationNote.save"/></button>
  <button type="submit" name="actionRequired" value="cancel"><spring:message code="consultationNote.cancel"/></button>
</form:form>
</c:if>
</body>
</html>

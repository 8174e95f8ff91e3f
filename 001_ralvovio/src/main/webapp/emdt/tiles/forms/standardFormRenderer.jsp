<%-- Standard layout of a consultation-note form: every page, section and field of the form's
     definition (consultationNoteForm.view.form), one input per field bound to value[field name]
     (multi-valued fields to multiValue[field name], file fields to fileUpload[field name]). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<c:set var="cnf" value="${requestScope.consultationNoteForm != null ? requestScope.consultationNoteForm : sessionScope.consultationNoteForm}"/>
<c:forEach var="page" items="${cnf.view.form.children}">
<fieldset><legend><c:out value="${page.label}"/></legend>
  <c:forEach var="section" items="${page.children}">
  <fieldset><legend><c:out value="${section.label}"/></legend>
    <c:forEach var="field" items="${section.children}">
    <p><label><c:out value="${field.label}"/><c:if test="${field.required}"> *</c:if>
      <c:choose>
        <c:when test="${field.inputType == 9}"><input type="file" name="fileUpload[${field.name}]"/></c:when>
        <c:when test="${field.inputType == 5}">
          <c:forEach var="v" items="${cnf.multiValue[field.name]}"><input type="text" name="multiValue[${field.name}]" value="<c:out value='${v}'/>"/></c:forEach>
          <input type="text" name="multiValue[${field.name}]" value=""/></c:when>
        <c:when test="${field.fieldType == 101}"><textarea name="value[${field.name}]"><c:out value="${cnf.value[field.name]}"/></textarea></c:when>
        <c:otherwise><input type="text" name="value[${field.name}]" value="<c:out value='${cnf.value[field.name]}'/>"/></c:otherwise>
      </c:choose></label></p>
    </c:forEach>
  </fieldset>
  </c:forEach>
</fieldset>
</c:forEach>

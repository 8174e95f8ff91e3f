<%-- Standard layout of a consultation-note form: every page, section and field of the form's
     definition (consultationNoteForm.view.form), one input per field bound to value[field name]
     (list fields as a choice from their named list, multi-valued ones to multiValue[field name];
     file fields to fileUpload[field name]). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="w" uri="http://ralvovio.com/tags/webapp" %>
<c:set var="cnf" value="${requestScope.consultationNoteForm != null ? requestScope.consultationNoteForm : sessionScope.consultationNoteForm}"/>
<w:namedListByFormDefinition id="formLists" formDefinition="${cnf.view.form}" filterHospCode="${sessionScope.webapp.currentUser.hospital.hospitalCode}"/>
<%-- the document metadata of files attached to file fields: the user, patient and note they are stored against --%>
<input type="hidden" name="patientDocumentMetaData.selectedUser" value="${cnf.user.id}"/>
<input type="hidden" name="patientDocumentMetaData.patientGuid" value="${cnf.patient.guid}"/>
<input type="hidden" name="patientDocumentMetaData.noteGuid" value="${cnf.view.note.guid}"/>
<c:forEach var="page" items="${cnf.view.form.children}">
<fieldset><legend><c:out value="${page.label}"/></legend>
  <c:forEach var="section" items="${page.children}">
  <fieldset><legend><c:out value="${section.label}"/></legend>
    <c:forEach var="field" items="${section.children}">
    <p><label><c:out value="${field.label}"/><c:if test="${field.required}"> *</c:if>
      <c:choose>
        <c:when test="${field.inputType == 9}"><input type="file" name="fileUpload[${field.name}]"/></c:when>
        <c:when test="${field.inputType == 5 and not empty field.optionsMapDomain and not empty field.optionsMapName}">
          <c:set var="pairs" value="${formLists[field.optionsMapDomain][field.optionsMapName].pairs}"/>
          <c:choose><c:when test="${field.fieldType >= 101 and field.fieldType <= 103}">
            <%-- the place holder posts the field even with nothing chosen, so clearing it is saved --%>
            <input type="hidden" name="multiValue[${field.name}]" value="emptyPlaceHolder"/>
            <select multiple="multiple" name="multiValue[${field.name}]"><c:forEach var="o" items="${pairs}"><c:set var="sel" value=""/><c:forEach var="v" items="${cnf.multiValue[field.name]}"><c:if test="${v == o.first}"><c:set var="sel" value="selected"/></c:if></c:forEach>
              <option value="<c:out value='${o.first}'/>" ${sel}><c:out value="${o.second}"/></option></c:forEach></select></c:when>
          <c:otherwise><w:namedListForSpring domain="${field.optionsMapDomain}" name="${field.optionsMapName}" path="value[${field.name}]" id="${field.name}"
              currentValue="${cnf.value[field.name]}" nlFromFormDefinition="${formLists[field.optionsMapDomain][field.optionsMapName]}"/></c:otherwise></c:choose></c:when>
        <c:when test="${field.fieldType == 101}"><textarea name="value[${field.name}]"><c:out value="${cnf.value[field.name]}"/></textarea></c:when>
        <c:otherwise><input type="text" name="value[${field.name}]" value="<c:out value='${cnf.value[field.name]}'/>"/></c:otherwise>
      </c:choose></label></p>
    </c:forEach>
  </fieldset>
  </c:forEach>
</fieldset>
</c:forEach>

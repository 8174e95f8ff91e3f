<%-- The session's current note (session attribute formView, set with the current form by the print pack and at send time), fetched over HTTP in the user's session and made into that note's PDF (referrals.archive.JspFormDataConvertedTopdf): the patient and the form values. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="printForm.title"/></title></head>
<body>
<c:set var="view" value="${sessionScope.formView}"/>
<c:set var="patient" value="${sessionScope.emdt.patient}"/>
<h1><c:out value="${view.form.label}"/></h1>
<p><c:out value="${patient.fullName}"/> - <spring:message code="patient.nhsNumber"/> <c:out value="${patient.nhsNumber}"/></p>
<c:forEach var="page" items="${view.form.children}">
  <c:forEach var="section" items="${page.children}">
  <h3><c:out value="${section.label}"/></h3>
  <table><c:forEach var="field" items="${section.children}">
    <tr><th><c:out value="${field.label}"/></th><td><c:out value="${view.note.valuesMap[field.name]}"/></td></tr>
  </c:forEach></table>
  </c:forEach>
</c:forEach>
</body>
</html>

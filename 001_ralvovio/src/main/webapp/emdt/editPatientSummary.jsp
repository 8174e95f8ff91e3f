<%-- One patient summary definition: its title and the forms it shows (PatientSummaryController). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="w" uri="http://ralvovio.com/tags/webapp" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="setup.patientSummary.title"/></title></head>
<body>
<h1><spring:message code="setup.patientSummary.title"/></h1>
<c:if test="${not empty message}"><p class="success"><c:out value="${message}"/></p></c:if>
<spring:hasBindErrors name="patientSummaryForm"><c:forEach var="e" items="${errors.allErrors}"><p class="error"><spring:message message="${e}"/></p></c:forEach></spring:hasBindErrors>
<c:set var="ps" value="${patientSummaryForm.patientSummary}"/>
<form method="post" action="patientSummaryActions.form">
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <p><spring:message code="setup.summary.name"/> <input type="text" name="patientSummary.title" value="${fn:escapeXml(ps.title)}"/></p>
  <table>
    <c:forEach var="sf" items="${ps.summaryForms}" varStatus="s">
      <tr><td><a href="summaryFormActions.form?sf_index=${s.index}"><w:formObjectLabel name="${sf.formName}"/></a></td>
        <td><c:forEach var="fld" items="${sf.formFields}"><c:out value="${fld.fieldName}"/> </c:forEach></td>
        <td><button type="submit" name="method" value="removeForm" formaction="patientSummaryActions.form?matchIndex=${s.index}"><spring:message code="button.remove"/></button>
          <button type="submit" name="method" value="move" formaction="patientSummaryActions.form?matchIndex=${s.index}&amp;moveMatchAmmount=-1">&uarr;</button>
          <button type="submit" name="method" value="move" formaction="patientSummaryActions.form?matchIndex=${s.index}&amp;moveMatchAmmount=1">&darr;</button></td></tr>
    </c:forEach>
  </table>
  <p><select name="newFormName"><option value=""></option>
    <c:forEach var="g" items="${sessionScope.emdt.formDomain.children}"><c:forEach var="f" items="${g.children}">
      <option value="${f.uniqueString}"><c:out value="${g.label} - ${f.label}"/></option></c:forEach></c:forEach></select>
    <button type="submit" name="method" value="addForm"><spring:message code="button.add"/></button></p>
  <button type="submit" name="method" value="save"><spring:message code="button.save"/></button>
  <button type="submit" name="method" value="cancel"><spring:message code="button.cancel"/></button>
</form>
</body>
</html>

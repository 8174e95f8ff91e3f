<%-- A patient summary run for the current patient: forms, pages, sections and field values (PatientSummaryController). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><c:out value="${summaryName}"/></title></head>
<body>
<h1><c:out value="${summaryName}"/></h1>
<p><c:out value="${sessionScope.emdt.patient.fullName}"/></p>
<c:forEach var="entry" items="${summary.formsMap}">
  <h2><c:out value="${entry.key}"/></h2>
  <c:forEach var="form" items="${entry.value}"><c:forEach var="page" items="${form.pages}"><c:forEach var="section" items="${page.sections}">
    <h3><c:out value="${section.label}"/></h3>
    <table>
      <c:forEach var="field" items="${section.fields}">
        <tr><th><c:out value="${field.label}"/></th><td><c:forEach var="v" items="${field.values}"><c:out value="${not empty v.label ? v.label : v.code}"/> </c:forEach></td></tr>
      </c:forEach>
    </table>
  </c:forEach></c:forEach></c:forEach>
</c:forEach>
</body>
</html>

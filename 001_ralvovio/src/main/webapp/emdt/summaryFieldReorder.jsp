<%-- The order of the chosen fields of one summary form (SummaryFormController, SummaryFieldReorderController). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="setup.summaryForm.reorder"/></title></head>
<body>
<h1><spring:message code="setup.summaryForm.reorder"/> <c:out value="${formDef.label}"/></h1>
<table>
  <c:forEach var="fld" items="${sessionScope.summaryForm.formFields}" varStatus="s">
    <tr><td><c:out value="${fld.fieldName}"/></td>
      <td><a href="summaryFieldActions.form?method=move&amp;matchIndex=${s.index}&amp;moveMatchAmmount=-1">&uarr;</a>
        <a href="summaryFieldActions.form?method=move&amp;matchIndex=${s.index}&amp;moveMatchAmmount=1">&darr;</a></td></tr>
  </c:forEach>
</table>
<form method="post" action="summaryFieldActions.form">
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <button type="submit" name="method" value="save"><spring:message code="button.save"/></button>
</form>
</body>
</html>

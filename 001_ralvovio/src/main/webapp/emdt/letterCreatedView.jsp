<%-- Letter templates (files in the templates folder) and the query each one takes its data from (LetterData). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="setup.letters.templates"/></title></head>
<body>
<h1><spring:message code="setup.letters.templates"/></h1>
<form method="post" action="createAssociation.form">
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <table>
    <c:forEach var="entry" items="${templateQueryList.queryAssociationMap}">
      <tr><td><c:out value="${entry.key}"/></td>
        <td><select name="template_name"><option value="select">-</option>
          <c:forEach var="q" items="${entry.value}"><option value="${q.description},${q.id},${entry.key}"><c:out value="${q.description}"/></option></c:forEach></select></td></tr>
    </c:forEach>
  </table>
  <button type="submit" name="actionHint" value="save"><spring:message code="button.save"/></button>
</form>
<h2><spring:message code="setup.letters.associations"/></h2>
<form method="post" action="createAssociation.form">
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <table>
    <c:forEach var="qa" items="${templateQueryList.queryAssociationList}">
      <tr><td><input type="checkbox" name="deleteData" value="${qa.template_name}"/></td><td><c:out value="${qa.template_name}"/></td><td><c:out value="${qa.query_name}"/></td></tr>
    </c:forEach>
  </table>
  <button type="submit" name="actionHint" value="delete"><spring:message code="button.delete"/></button>
</form>
</body>
</html>

<%-- The template-query associations from which letters are generated (LetterGenerate). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="setup.letters.generate"/></title></head>
<body>
<h1><spring:message code="setup.letters.generate"/></h1>
<table>
  <c:forEach var="qa" items="${templateQueryList.queryAssociationList}">
    <tr><td><a href="letterDoc.form?templateName=templates/${qa.template_name}"><c:out value="${qa.template_name}"/></a></td>
      <td><a href="runQBQuery.form?queryId=${qa.query_id}&amp;view=csv"><c:out value="${qa.query_name}"/></a></td></tr>
  </c:forEach>
</table>
<p><a href="createAssociation.form"><spring:message code="setup.letters.templates"/></a></p>
</body>
</html>

<%-- The letter templates (JSPs under /emdt/letters/) that can be printed for the current patient (LetterController). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="setup.letters.title"/></title></head>
<body>
<h1><spring:message code="setup.letters.title"/></h1>
<ul>
  <c:forEach var="letter" items="${letterForm.letters}">
    <li><a href="${pageContext.request.contextPath}${letter.url}"><c:out value="${letter.name}"/></a></li>
  </c:forEach>
</ul>
<p><a href="createAssociation.form"><spring:message code="setup.letters.templates"/></a> <a href="letterGenerate.form"><spring:message code="setup.letters.generate"/></a></p>
</body>
</html>

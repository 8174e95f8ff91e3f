<%-- Shown when a letter template cannot be downloaded (LetterDoc). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="setup.letters.templates"/></title></head>
<body>
<c:if test="${not empty message}"><p class="error"><c:out value="${message}"/></p></c:if>
<c:if test="${queryIdError == 'true'}"><p class="error"><spring:message code="setup.letters.notFound"/></p></c:if>
<p><a href="letterGenerate.form"><spring:message code="setup.letters.generate"/></a></p>
</body>
</html>

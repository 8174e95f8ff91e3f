<%-- Letter about the current patient of the eMDT session, addressed to the patient's GP. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<c:set var="p" value="${sessionScope.emdt.patient}"/>
<jsp:useBean id="today" class="java.util.Date"/>
<!DOCTYPE html>
<html>
<head><title><spring:message code="setup.letters.title"/></title></head>
<body>
<p><c:out value="${p.gpForename} ${p.gpSurname}"/><br/><c:out value="${p.gpSurgeryAddress}"/><br/><c:out value="${p.gpPostcode}"/></p>
<p><fmt:formatDate value="${today}" pattern="dd/MM/yyyy"/></p>
<p><spring:message code="setup.letters.re"/> <c:out value="${p.fullName}"/>, <fmt:formatDate value="${p.dateOfBirth}" pattern="dd/MM/yyyy"/>,
   <spring:message code="setup.letters.nhsNumber"/> <c:out value="${p.nhsNumber}"/>, <spring:message code="setup.letters.hospitalNumber"/> <c:out value="${p.hospitalNumber}"/></p>
<p><spring:message code="setup.letters.body"/></p>
<p><c:out value="${sessionScope.webapp.currentUser.fullName}"/></p>
</body>
</html>

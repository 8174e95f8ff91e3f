<%-- The open patient (emdt.patient) and its care spells, reached from the patient search. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="patientDetails.title"/></title></head>
<body>
<h1><spring:message code="patientDetails.title"/></h1>
<c:if test="${not empty successMsg}"><p class="success"><c:out value="${successMsg}"/></p></c:if>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<c:if test="${not empty error}"><p class="error"><c:out value="${error}"/></p></c:if>
<c:set var="p" value="${sessionScope.emdt.patient}"/>
<p><c:out value="${p.fullName}"/> - <spring:message code="patient.nhsNumber"/> <c:out value="${p.nhsNumber}"/>,
 <spring:message code="patient.hospitalNumber"/> <c:out value="${p.hospitalNumber}"/></p>
<ul><c:forEach var="cs" items="${p.careSpells}">
  <li><a href="selectCarespell.form?carespellId=${cs.id}"><c:out value="${cs.primarySite}"/></a></li>
</c:forEach></ul>
<p><a href="patientHistoryActions.form"><spring:message code="patientHistory.title"/></a> | <a href="patientfiles.form"><spring:message code="patientFiles.title"/></a></p>
</body>
</html>

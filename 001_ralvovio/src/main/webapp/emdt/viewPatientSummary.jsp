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
<%@ include file="/emdt/patientSummary.jspf" %>
</body>
</html>

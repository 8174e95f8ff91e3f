<%-- National MDT submissions report: the dates and the kind of report (NMDMSubmissionsReportController, shown again with its error). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="nmdm.report"/></title></head>
<body>
<h1><spring:message code="nmdm.report"/></h1>
<%@ include file="/meetings/messages.jspf" %>
<form method="post" action="${pageContext.request.contextPath}/nationalMDT/nmdmSubmissionsReport.form">
  <spring:message code="nmdm.from"/> <input type="text" name="fromDate" value="${fn:escapeXml(fromDate)}"/>
  <spring:message code="nmdm.to"/> <input type="text" name="toDate" value="${fn:escapeXml(toDate)}"/>
  <select name="reportType"><option>Detailed</option><option>Summary</option><option>User Statistics</option></select><input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <button type="submit"><spring:message code="nmdm.run"/></button>
</form>
</body>
</html>

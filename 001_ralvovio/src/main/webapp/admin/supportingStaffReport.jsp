<%-- Supporting staff of every active user (SupportingStaffReportController). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="admin.supportingstaff.report"/></title></head>
<body>
<h1><spring:message code="admin.supportingstaff.report"/></h1>
<table>
  <c:forEach var="u" items="${usersList}">
  <tr><td><c:out value="${u.username}"/></td><td><c:forEach var="s" items="${u.supportingStaffs}"><c:out value="${s.username}"/> </c:forEach></td></tr>
  </c:forEach>
</table>
</body>
</html>

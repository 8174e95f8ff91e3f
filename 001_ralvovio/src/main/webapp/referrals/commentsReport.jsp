<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%-- Comments report (CommentsReportController). --%>
<!DOCTYPE html>
<html>
<head><title><spring:message code="referrals.commentsReport.title"/></title></head>
<body>
<h1><spring:message code="referrals.commentsReport.title"/></h1>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<c:if test="${not empty param.errorMsg}"><p class="error"><c:out value="${param.errorMsg}"/></p></c:if>
<c:if test="${not empty successMsg}"><p class="success"><c:out value="${successMsg}"/></p></c:if>
<c:if test="${not empty param.successMsg}"><p class="success"><c:out value="${param.successMsg}"/></p></c:if>
<form method="get" action="commentsReport.form">
  <label><spring:message code="referrals.report.dateRange"/>
    <select name="dateRange"><c:forEach var="r" items="Today,Week,Month,All"><option value="${r}" ${r == dateRange ? 'selected' : ''}><c:out value="${r}"/></option></c:forEach></select></label>
  <button type="submit"><spring:message code="referrals.report.run"/></button>
</form>
<table>
  <tr><th><spring:message code="referrals.responses.date"/></th><th><spring:message code="referrals.patient.name"/></th><th><spring:message code="referrals.imaging.form"/></th>
      <th><spring:message code="referrals.imaging.log.user"/></th><th><spring:message code="referrals.comments"/></th></tr>
  <c:forEach var="cm" items="${commentsReportDTO.commentDTOList}">
  <tr><td><fmt:formatDate value="${cm.dateOfComment}" pattern="dd/MM/yyyy HH:mm"/></td><td><c:out value="${cm.patientName}"/></td>
      <td><c:out value="${cm.formLable}"/></td><td><c:out value="${cm.username}"/></td><td><c:out value="${cm.comment}"/></td></tr>
  </c:forEach>
</table>
</body>
</html>

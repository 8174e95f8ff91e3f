<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%-- Image transfer log of an accession number (ImageTransferLogController). --%>
<!DOCTYPE html>
<html>
<head><title><spring:message code="referrals.imaging.log.title"/></title></head>
<body>
<h1><spring:message code="referrals.imaging.log.title"/></h1>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<c:if test="${not empty param.errorMsg}"><p class="error"><c:out value="${param.errorMsg}"/></p></c:if>
<c:if test="${not empty successMsg}"><p class="success"><c:out value="${successMsg}"/></p></c:if>
<c:if test="${not empty param.successMsg}"><p class="success"><c:out value="${param.successMsg}"/></p></c:if>
<p><spring:message code="referrals.imaging.accession"/> <c:out value="${imageTransLogDTO == null ? '' : accessionNum}"/></p>
<table>
  <tr><th><spring:message code="referrals.imaging.log.date"/></th><th><spring:message code="referrals.imaging.log.event"/></th>
      <th><spring:message code="referrals.imaging.log.method"/></th><th><spring:message code="referrals.imaging.log.user"/></th><th><spring:message code="referrals.imaging.log.error"/></th></tr>
  <c:forEach var="e" items="${imageTransLogDTO.eventDates}" varStatus="i">
  <tr><td><c:out value="${e}"/></td><td><c:out value="${imageTransLogDTO.eventDescriptions[i.index]}"/></td>
      <td><c:out value="${imageTransLogDTO.transferMethods[i.index]}"/></td><td><c:out value="${imageTransLogDTO.userNames[i.index]}"/></td>
      <td><c:out value="${imageTransLogDTO.errorMessages[i.index]}"/></td></tr>
  </c:forEach>
</table>
</body>
</html>

<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%-- Imaging status tracking of a patient's image notes (ImagingStatusTrackingController). --%>
<!DOCTYPE html>
<html>
<head><title><spring:message code="referrals.imaging.tracking.title"/></title></head>
<body>
<h1><spring:message code="referrals.imaging.tracking.title"/></h1>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<c:if test="${not empty param.errorMsg}"><p class="error"><c:out value="${param.errorMsg}"/></p></c:if>
<c:if test="${not empty successMsg}"><p class="success"><c:out value="${successMsg}"/></p></c:if>
<c:if test="${not empty param.successMsg}"><p class="success"><c:out value="${param.successMsg}"/></p></c:if>
<c:set var="d" value="${imagingStatusListDTO}"/>
<p><c:out value="${d.patient.fullName}"/> <c:out value="${d.patient.nhsNumber}"/> <c:out value="${d.referringHospital}"/></p>
<table>
  <tr><th><spring:message code="referrals.imaging.form"/></th><th><spring:message code="referrals.imaging.accession"/></th>
      <th><spring:message code="referrals.imaging.dateOfScan"/></th><th><spring:message code="referrals.imaging.requested"/></th>
      <th><spring:message code="referrals.imaging.status"/></th><th></th></tr>
  <c:forEach var="s" items="${d.listImagingStatus}">
  <tr><td><c:out value="${s.formName}"/></td><td><c:out value="${s.accessionNum}"/></td>
      <td><fmt:formatDate value="${s.dateOfScan}" pattern="dd/MM/yyyy"/></td>
      <td><fmt:formatDate value="${s.requestedDate}" pattern="dd/MM/yyyy HH:mm"/></td>
      <td><c:out value="${s.statusDescription}"/> <c:out value="${s.inProgressSinse}"/></td>
      <td><a href="imageTransferLog.form?noteId=${s.noteId}&amp;accNum=${s.accessionNum}"><spring:message code="referrals.imaging.log.title"/></a>
        | <a href="requestResendImages.form?noteId=${s.noteId}"><spring:message code="referrals.imaging.resend.title"/></a>
        | <a href="imgStatusUpdate.form?conNote=${s.noteGuid}&amp;accessionNum=${s.accessionNum}"><spring:message code="referrals.imaging.update.title"/></a>
        <c:forEach var="r" items="${s.reportNames}"> | <a href="imgStatusTracking.form?fileName=${r}&amp;noteId=${s.noteId}&amp;patientId=${patientId}"><c:out value="${r}"/></a></c:forEach></td></tr>
  </c:forEach>
</table>
</body>
</html>

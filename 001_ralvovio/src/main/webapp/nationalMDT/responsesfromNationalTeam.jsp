<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%-- Responses from the national team (ResponsesFromBasinController). --%>
<!DOCTYPE html>
<html>
<head><title><spring:message code="referrals.responses.title"/></title></head>
<body>
<h1><spring:message code="referrals.responses.title"/></h1>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<c:if test="${not empty param.errorMsg}"><p class="error"><c:out value="${param.errorMsg}"/></p></c:if>
<c:if test="${not empty successMsg}"><p class="success"><c:out value="${successMsg}"/></p></c:if>
<c:if test="${not empty param.successMsg}"><p class="success"><c:out value="${param.successMsg}"/></p></c:if>
<p><spring:message code="referrals.responses.count"/> <c:out value="${responseCount}"/></p>
<table>
  <tr><th><spring:message code="referrals.patient.name"/></th><th><spring:message code="referrals.responses.referrer"/></th>
      <th><spring:message code="referrals.responses.title"/></th><th><spring:message code="referrals.responses.date"/></th><th></th></tr>
  <c:forEach var="r" items="${responseDto}">
  <tr><td><c:out value="${r.patientSurname}, ${r.patientForename}"/></td><td><c:out value="${r.referrerName}"/></td>
      <td><c:out value="${r.responseTitle}"/></td><td><c:out value="${r.responseDate}"/></td>
      <td><a href="responsesfromNationalTeam.form?id=${r.patientId}&amp;csId=${r.patientCareSpellId}&amp;actionRequired=SHOW_PATIENT"><spring:message code="referrals.responses.open"/></a></td></tr>
  </c:forEach>
</table>
</body>
</html>

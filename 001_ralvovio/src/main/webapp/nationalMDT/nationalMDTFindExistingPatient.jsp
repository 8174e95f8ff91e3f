<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%-- National MDT: find an existing patient (FindExistingPatientController). --%>
<!DOCTYPE html>
<html>
<head><title><spring:message code="referrals.findExisting.title"/></title></head>
<body>
<h1><spring:message code="referrals.findExisting.title"/></h1>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<c:if test="${not empty param.errorMsg}"><p class="error"><c:out value="${param.errorMsg}"/></p></c:if>
<c:if test="${not empty successMsg}"><p class="success"><c:out value="${successMsg}"/></p></c:if>
<c:if test="${not empty param.successMsg}"><p class="success"><c:out value="${param.successMsg}"/></p></c:if>
<form:form method="post" action="findExistingPatient.form" modelAttribute="patientSearchDto">
  <form:errors path="errors" cssClass="error" element="p"/>
  <label><spring:message code="referrals.search.nhsNumber"/> <form:input path="nhsNumber"/></label>
  <label><spring:message code="referrals.search.hospitalNumber"/> <form:input path="hospitalNumber"/></label>
  <label><spring:message code="referrals.search.name"/> <form:input path="name"/></label>
  <label><spring:message code="referrals.search.dob"/> <form:input path="dob"/></label>
  <label><spring:message code="referrals.search.primarySite"/> <form:input path="primarySite"/></label>
  <label><spring:message code="referrals.search.hospital"/>
    <form:select path="hospital"><form:option value=""/><form:options items="${patientSearchDto.hospitalsList}" itemValue="id" itemLabel="hospitalName"/></form:select></label>
  <button type="submit" name="actionRequired" value="SEARCH"><spring:message code="referrals.search"/></button>
  <button type="submit" name="actionRequired" value="RESET"><spring:message code="referrals.reset"/></button>
</form:form>
<p><spring:message code="referrals.search.count"/> <c:out value="${patientSearchDto.searchResultCount}"/></p>
<table>
  <tr><th><spring:message code="referrals.patient.name"/></th><th><spring:message code="referrals.patient.nhsNumber"/></th>
      <th><spring:message code="referrals.patient.hospitalNumber"/></th><th><spring:message code="referrals.patient.dob"/></th>
      <th><spring:message code="referrals.patient.primarySite"/></th><th><spring:message code="referrals.patient.referralDate"/></th></tr>
  <c:forEach var="p" items="${patientSearchDto.referralsPatient}">
    <c:forEach var="cs" items="${p.careSpellsResultsDtoList}">
    <tr><td><a href="viewPatient.form?patientId=${p.patient_guid}&amp;csId=${cs.patient_careSpell_id}"><c:out value="${p.patient_surname}, ${p.patient_forename}"/></a></td>
        <td><c:out value="${p.patient_nhsNumber}"/></td><td><c:out value="${p.patient_hospitalNumber}"/></td>
        <td><fmt:formatDate value="${p.patient_dateOfBirth}" pattern="dd/MM/yyyy"/></td>
        <td><c:out value="${cs.patient_careSpell_primarySite}"/></td>
        <td><fmt:formatDate value="${cs.patient_careSpell_referralDetails_referralDate}" pattern="dd/MM/yyyy"/></td></tr>
    </c:forEach>
  </c:forEach>
</table>
<c:if test="${not empty noResults}"><p><spring:message code="referrals.search.noResults"/></p></c:if>
<p><a href="${pageContext.request.contextPath}/emdt/nationalMdtMeetingController.form"><spring:message code="referrals.referPatient"/></a></p>
</body>
</html>

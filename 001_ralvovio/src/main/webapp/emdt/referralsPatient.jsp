<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%-- Refer a patient / patient and referral details (ReferralsPatientController, ViewPatientController). --%>
<!DOCTYPE html>
<html>
<head><title><spring:message code="referrals.patient.title"/></title></head>
<body>
<h1><spring:message code="referrals.patient.title"/></h1>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<c:if test="${not empty param.errorMsg}"><p class="error"><c:out value="${param.errorMsg}"/></p></c:if>
<c:if test="${not empty successMsg}"><p class="success"><c:out value="${successMsg}"/></p></c:if>
<c:if test="${not empty param.successMsg}"><p class="success"><c:out value="${param.successMsg}"/></p></c:if>
<c:set var="p" value="${referralPatientDto.referralPatient}"/>
<form:form method="post" action="referralsPatient.form" modelAttribute="referralPatientDto">
  <form:errors path="errors" cssClass="error" element="p"/>
  <fieldset><legend><spring:message code="referrals.patient.details"/></legend>
  <label><spring:message code="referrals.patient.forename"/> <form:input path="referralPatient.forename"/></label>
  <label><spring:message code="referrals.patient.surname"/> <form:input path="referralPatient.surname"/></label>
  <label><spring:message code="referrals.patient.nhsNumber"/> <form:input path="referralPatient.nhsNumber"/></label>
  <label><spring:message code="referrals.patient.hospitalNumber"/> <form:input path="referralPatient.hospitalNumber"/></label>
  <label><spring:message code="referrals.patient.sex"/> <form:input path="referralPatient.sex"/></label>
  <label><spring:message code="referrals.patient.dob"/> <form:input path="strDateOfBirth"/></label>
  <label><spring:message code="referrals.patient.overseas"/> <form:checkbox path="overseasOrPrivate"/></label>
  <label><spring:message code="referrals.patient.clinician"/>
    <form:select path="selectedClinician"><form:option value=""/><form:option value="Any"/><form:options items="${clinicians}"/></form:select></label>
  </fieldset>
  <fieldset><legend><spring:message code="referrals.referral.details"/></legend>
  <label><input type="checkbox" name="addReferralDetails" value="true"/> <spring:message code="referrals.referral.add"/></label>
  <input type="hidden" name="addReferralDetails" value="false"/>
  <label><spring:message code="referrals.referral.hospital"/> <input name="referringHospital" value="${sessionScope.webapp.currentUser.hospital.id}"/></label>
  <label><spring:message code="referrals.referral.method"/> <input name="referralMethod" value="1"/></label>
  <label><spring:message code="referrals.referral.specialist"/> <input name="referringSpecialistUser"/></label>
  <label><spring:message code="referrals.referral.from"/> <input name="referredFromUser"/></label>
  <label><spring:message code="referrals.referral.to"/> <input name="referredToUser"/></label>
  </fieldset>
  <label><spring:message code="referrals.comments"/> <form:textarea path="comments"/></label>
  <label><spring:message code="referrals.comments.notify"/> <input name="clinicianList"/></label>
  <button type="submit" name="actionRequired" value="SAVE"><spring:message code="referrals.save"/></button>
  <button type="submit" name="actionRequired" value="SEARCH"><spring:message code="referrals.search"/></button>
</form:form>
<c:if test="${not empty p.id}">
  <p><a href="${pageContext.request.contextPath}/referrals/referralssummary.form"><spring:message code="referrals.summary.title"/></a>
     | <a href="${pageContext.request.contextPath}/emdt/patientHistoryActions.form"><spring:message code="patientHistory.title"/></a>
     | <a href="${pageContext.request.contextPath}/emdt/patientfiles.form"><spring:message code="patientFiles.title"/></a></p>
</c:if>
<h2><spring:message code="referrals.comments"/></h2>
<ul><c:forEach var="cm" items="${commentList}"><li><fmt:formatDate value="${cm.dateOfComment}" pattern="dd/MM/yyyy HH:mm"/> <c:out value="${cm.username}: ${cm.comment}"/></li></c:forEach></ul>
</body>
</html>

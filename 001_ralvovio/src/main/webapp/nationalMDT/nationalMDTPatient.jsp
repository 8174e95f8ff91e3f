<%-- A patient's submission to a national MDT pathway (NmdmPatientController, form referralPatientDto): the patient details, comments, save or look up by NHS number. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="nmdm.submission"/></title></head>
<body>
<h1><spring:message code="nmdm.submission"/></h1>
<%@ include file="/meetings/messages.jspf" %>
<spring:hasBindErrors name="referralPatientDto"><c:forEach var="e" items="${errors.allErrors}"><p class="error"><c:out value="${e.defaultMessage}"/></p></c:forEach></spring:hasBindErrors>
<c:if test="${status == 'true'}"><p class="error"><spring:message code="nmdm.alreadyReferred"/> <c:out value="${nhsNumber}"/></p></c:if>
<c:set var="d" value="${referralPatientDto}"/>
<p><c:out value="${d.referralsDefinition.title}"/></p>
<form method="post" action="${pageContext.request.contextPath}/nationalMDT/nmdmPatientController.form">
  <table>
    <tr><td><spring:message code="patient.name"/></td><td><input type="text" name="referralPatient.forename" value="${fn:escapeXml(d.referralPatient.forename)}"/> <input type="text" name="referralPatient.surname" value="${fn:escapeXml(d.referralPatient.surname)}"/></td></tr>
    <tr><td><spring:message code="patient.nhsNumber"/></td><td><input type="text" name="referralPatient.nhsNumber" value="${fn:escapeXml(d.referralPatient.nhsNumber)}"/></td></tr>
    <tr><td><spring:message code="patient.hospitalNumber"/></td><td><input type="text" name="referralPatient.hospitalNumber" value="${fn:escapeXml(d.referralPatient.hospitalNumber)}"/></td></tr>
    <tr><td><spring:message code="patient.dob"/></td><td><input type="text" name="strDateOfBirth" value="${fn:escapeXml(d.strDateOfBirth)}"/></td></tr>
    <tr><td><spring:message code="nmdm.overseas"/></td><td><input type="hidden" name="_overseasOrPrivate" value="on"/><input type="checkbox" name="overseasOrPrivate" value="true" ${d.overseasOrPrivate ? 'checked' : ''}/></td></tr>
    <tr><td><spring:message code="nmdm.referringSpecialist"/></td><td><select name="selectedReferringSpName"><option value=""></option>
      <c:forEach var="u" items="${sessionScope.webapp.users}"><option value="${fn:escapeXml(u.username)}"><c:out value="${u.username}"/></option></c:forEach></select></td></tr>
    <tr><td><spring:message code="nmdm.comments"/></td><td><textarea name="comments"></textarea>
      <select name="clinicianList"><option value=""></option><c:forEach var="u" items="${sessionScope.webapp.users}"><option value="${u.id}"><c:out value="${u.username}"/></option></c:forEach></select></td></tr>
  </table><input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <button type="submit" name="actionRequired" value="SAVE"><spring:message code="button.save"/></button>
  <button type="submit" name="actionRequired" value="SEARCH"><spring:message code="patientSearch.search"/></button>
</form>
<c:forEach var="c" items="${commentList}"><p><c:out value="${c.username}"/> <fmt:formatDate value="${c.dateOfComment}" pattern="dd/MM/yyyy HH:mm"/>: <c:out value="${c.comment}"/></p></c:forEach>
</body>
</html>

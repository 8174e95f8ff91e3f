<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%-- Response note of a referral with comments (ResponsesFromBasinController). --%>
<!DOCTYPE html>
<html>
<head><title><spring:message code="referrals.responseNote.title"/></title></head>
<body>
<h1><spring:message code="referrals.responseNote.title"/></h1>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<c:if test="${not empty param.errorMsg}"><p class="error"><c:out value="${param.errorMsg}"/></p></c:if>
<c:if test="${not empty successMsg}"><p class="success"><c:out value="${successMsg}"/></p></c:if>
<c:if test="${not empty param.successMsg}"><p class="success"><c:out value="${param.successMsg}"/></p></c:if>
<p><c:out value="${referralPatientDto.referralPatient.fullName}"/> <c:out value="${referralPatientDto.referralPatient.nhsNumber}"/></p>
<c:if test="${not empty consultationNoteForm}"><p><spring:message code="referrals.responseNote.form"/> <c:out value="${consultationNoteForm.formName}"/></p></c:if>
<form method="post" action="">
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <input type="hidden" name="id" value="${id}"/><input type="hidden" name="csId" value="${csId}"/>
  <input type="hidden" name="actionRequired" value="SHOW_PATIENT"/>
  <label><spring:message code="referrals.comments"/> <textarea name="comments"></textarea></label>
  <label><spring:message code="referrals.comments.notify"/> <input name="clinicianList"/></label>
  <label><spring:message code="referrals.responseNote.acknowledged"/> <input type="checkbox" name="isAcknowledged" value="Yes" ${referralPatientDto.acknowledged ? 'checked' : ''}/></label>
  <button type="submit"><spring:message code="referrals.save"/></button>
</form>
<form method="post" action="completeReferral.form"><input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/><input type="hidden" name="isCompleted" value="on"/>
  <button type="submit"><spring:message code="referrals.complete"/></button></form>
<ul><c:forEach var="cm" items="${commentsList}"><li><c:out value="${cm.username}: ${cm.comment}"/></li></c:forEach></ul>
</body>
</html>

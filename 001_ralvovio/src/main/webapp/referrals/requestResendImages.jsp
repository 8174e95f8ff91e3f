<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%-- Request or resend images (RequestResendImagesController). --%>
<!DOCTYPE html>
<html>
<head><title><spring:message code="referrals.imaging.resend.title"/></title></head>
<body>
<h1><spring:message code="referrals.imaging.resend.title"/></h1>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<c:if test="${not empty param.errorMsg}"><p class="error"><c:out value="${param.errorMsg}"/></p></c:if>
<c:if test="${not empty successMsg}"><p class="success"><c:out value="${successMsg}"/></p></c:if>
<c:if test="${not empty param.successMsg}"><p class="success"><c:out value="${param.successMsg}"/></p></c:if>
<form method="post" action="requestResendImages.form">
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <input type="hidden" name="noteId" value="${param.noteId}"/>
  <input type="hidden" name="redirectParams" value="noteId=${param.noteId}"/>
  <label><spring:message code="referrals.imaging.accession"/> <input name="accessionNum" value="${accessionNum}"/></label>
  <label><spring:message code="referrals.summary.imageTransfer"/>
    <select name="selectedMethod"><option value=""></option>
      <c:forEach var="t" items="${imageTransferMethods}"><option value="${t.imgTansMethod.imgTransCode}" ${t.imgTansMethod.imgTransCode == selectedMethod ? 'selected' : ''}><c:out value="${t.imgTansMethod.description}"/></option></c:forEach>
    </select></label>
  <button type="submit"><spring:message code="referrals.imaging.resend.title"/></button>
</form>
</body>
</html>

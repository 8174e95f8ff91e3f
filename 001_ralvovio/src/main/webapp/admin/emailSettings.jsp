<%-- Test of the mail settings: sends a test message through the given SMTP host (EmailSettingsController, form emailSettingsForm). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="admin.emailsettings"/></title></head>
<body>
<h1><spring:message code="admin.emailsettings"/></h1>
<c:if test="${not empty sentMailMessage}"><p class="success"><c:out value="${sentMailMessage}"/></p></c:if>
<c:if test="${not empty error}"><p class="error"><c:out value="${error.message}"/></p></c:if>
<form method="post" action="${pageContext.request.contextPath}/admin/emailSettings.form">
  <label><spring:message code="email.smtphost"/> <input type="text" name="smtpHost" value="${fn:escapeXml(emailSettingsForm.smtpHost)}"/></label>
  <label><spring:message code="email.from"/> <input type="text" name="fromAddress" value="${fn:escapeXml(emailSettingsForm.fromAddress)}"/></label>
  <label><spring:message code="email.to"/> <input type="text" name="toAddress" value="${fn:escapeXml(emailSettingsForm.toAddress)}"/></label>
  <label><spring:message code="email.subject"/> <input type="text" name="subject" value="${fn:escapeXml(emailSettingsForm.subject)}"/></label>
  <label><spring:message code="email.message"/> <textarea name="message"><c:out value="${emailSettingsForm.message}"/></textarea></label>
  <p><spring:message code="email.authenticated"/> <c:out value="${emailSettingsForm.authenticated}"/></p>
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <button type="submit"><spring:message code="button.send"/></button>
</form>
</body>
</html>

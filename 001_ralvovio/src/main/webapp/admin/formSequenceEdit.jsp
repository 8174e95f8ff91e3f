<%-- Create or edit a form sequence (FormSequenceEditController, form formSequence). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="admin.formsequence"/></title></head>
<body>
<h1><spring:message code="admin.formsequence"/></h1>
<c:if test="${not empty formSequenceSaved}"><p class="success"><c:out value="${formSequenceSaved}"/></p></c:if>
<spring:hasBindErrors name="formSequence"><p class="error"><c:forEach var="e" items="${errors.allErrors}"><c:out value="${empty e.defaultMessage ? e.code : e.defaultMessage}"/> </c:forEach></p></spring:hasBindErrors>
<form method="post" action="${pageContext.request.contextPath}/admin/formSequenceEdit.form">
  <label><spring:message code="formsequence.name"/> <input type="text" name="name" value="${fn:escapeXml(formSequence.name)}"/></label>
  <label><spring:message code="formsequence.prefix"/> <input type="text" name="prefix" value="${fn:escapeXml(formSequence.prefix)}"/></label>
  <label><spring:message code="formsequence.suffix"/> <input type="text" name="suffix" value="${fn:escapeXml(formSequence.suffix)}"/></label>
  <label><spring:message code="formsequence.increment"/> <input type="text" name="increment" value="${formSequence.increment}"/></label>
  <label><spring:message code="formsequence.formatmask"/> <input type="text" name="formatMask" value="${fn:escapeXml(formSequence.formatMask)}"/></label>
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <button type="submit"><spring:message code="button.save"/></button>
</form>
<p><a href="${pageContext.request.contextPath}/admin/formSequenceList.form"><spring:message code="admin.formsequences"/></a></p>
</body>
</html>

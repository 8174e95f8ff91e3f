<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%-- Manual image status update (ManualImageStatusUpdateController). --%>
<!DOCTYPE html>
<html>
<head><title><spring:message code="referrals.imaging.update.title"/></title></head>
<body>
<h1><spring:message code="referrals.imaging.update.title"/></h1>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<c:if test="${not empty param.errorMsg}"><p class="error"><c:out value="${param.errorMsg}"/></p></c:if>
<c:if test="${not empty successMsg}"><p class="success"><c:out value="${successMsg}"/></p></c:if>
<c:if test="${not empty param.successMsg}"><p class="success"><c:out value="${param.successMsg}"/></p></c:if>
<form method="post" action="imgStatusUpdate.form">
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <input type="hidden" name="conNote" value="${param.conNote}"/>
  <input type="hidden" name="redirectParams" value="conNote=${param.conNote}"/>
  <label><spring:message code="referrals.imaging.accession"/> <input name="accessionNum" value="${accessionNum}"/></label>
  <label><spring:message code="referrals.imaging.status"/>
    <select name="selectedStatus">
      <c:forEach var="key" items="requested,transferinprogress,arrived,cancelled,failed" varStatus="st"><option value="${st.index}" ${st.index == selectedStatus ? 'selected' : ''}><spring:message code="imaging.status.tracking.${key}"/></option></c:forEach>
    </select></label>
  <button type="submit"><spring:message code="referrals.save"/></button>
</form>
</body>
</html>

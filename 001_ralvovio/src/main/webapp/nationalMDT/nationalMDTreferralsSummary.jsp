<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%-- National MDT submission summary (ReferralsSummaryController). --%>
<!DOCTYPE html>
<html>
<head><title><spring:message code="referrals.summary.title"/></title></head>
<body>
<h1><spring:message code="referrals.summary.title"/></h1>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<c:if test="${not empty param.errorMsg}"><p class="error"><c:out value="${param.errorMsg}"/></p></c:if>
<c:if test="${not empty successMsg}"><p class="success"><c:out value="${successMsg}"/></p></c:if>
<c:if test="${not empty param.successMsg}"><p class="success"><c:out value="${param.successMsg}"/></p></c:if>
<c:set var="m" value="${summaryModel}"/>
<c:if test="${not empty m.errorMsg}"><p class="error"><c:out value="${m.errorMsg}"/></p></c:if>
<h2><c:out value="${m.pathwayTitle}"/></h2>
<h3><spring:message code="referrals.summary.entered"/></h3>
<ul><c:forEach var="f" items="${m.enteredFormNames}"><li><c:out value="${f}"/></li></c:forEach></ul>
<h3><spring:message code="referrals.summary.toBeEntered"/></h3>
<ul><c:forEach var="f" items="${m.toBeEnteredFormNames}"><li><c:out value="${f}"/></li></c:forEach>
    <c:forEach var="g" items="${m.groupsToBeEnteredFormNames}"><li><c:out value="${g}"/></li></c:forEach></ul>
<form method="post" action="nmdmReferralssummary.form">
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <label><spring:message code="referrals.summary.notes"/> <textarea name="notes"><c:out value="${m.notes}"/></textarea></label>
  <label><spring:message code="referrals.summary.imageTransfer"/>
    <select name="imgTransferMethods"><option value=""></option>
      <c:forEach var="t" items="${m.imageTransferMethods}"><option value="${t.imgTansMethod.imgTransCode}" ${t.isPreferred ? 'selected' : ''}><c:out value="${t.imgTansMethod.description}"/></option></c:forEach>
    </select></label>
  <button type="submit" name="actionRequired" value="SAVE"><spring:message code="referrals.summary.saveDraft"/></button>
  <button type="submit" name="actionRequired" value="SEND"><spring:message code="referrals.summary.send"/></button>
  <c:if test="${allowDeleteReferrals}"><button type="submit" name="actionRequired" value="DELETE"><spring:message code="referrals.summary.delete"/></button></c:if>
</form>
</body>
</html>

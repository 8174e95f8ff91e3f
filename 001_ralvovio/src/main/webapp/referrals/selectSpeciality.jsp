<%-- Chooser of the referral pathway (speciality) to refer a patient under (ReferralsDefinitionController task 8). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="setup.pathways.choose"/></title></head>
<body>
<h1><spring:message code="setup.pathways.choose"/></h1>
<ul>
  <c:forEach var="rd" items="${referralsDefinitionList}">
    <li><a href="${pageContext.request.contextPath}/referrals/referralsPatient.form?referralDefId=${rd.id}"><c:out value="${rd.title}"/></a> <c:out value="${rd.speciality}"/></li>
  </c:forEach>
</ul>
</body>
</html>

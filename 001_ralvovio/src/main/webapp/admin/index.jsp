<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="admin.title"/></title></head>
<body>
<h1><spring:message code="admin.title"/></h1>
<c:choose>
  <c:when test="${licenseValid}">
    <p><spring:message code="admin.licence.valid"/> <c:out value="${registered_name}"/>,
       <c:out value="${valid_until}"/> (<c:out value="${days_until_expiry}"/>)</p>
  </c:when>
  <c:otherwise><p class="error"><spring:message code="admin.licence.invalid"/></p></c:otherwise>
</c:choose>
<%-- accounts and administration: the administration screens --%>
<c:set var="cp" value="${pageContext.request.contextPath}"/>
<ul>
  <li><a href="${cp}/admin/listUsers.form?sortBy=Username&amp;sortingOrder="><spring:message code="admin.users"/></a></li>
  <li><a href="${cp}/admin/userform.form"><spring:message code="admin.users.new"/></a></li>
  <li><a href="${cp}/admin/importUsers.form"><spring:message code="admin.importusers"/></a></li>
  <li><a href="${cp}/admin/importldapUsers.form"><spring:message code="admin.importldapusers"/></a></li>
  <li><a href="${cp}/admin/supportingStaffReport.form"><spring:message code="admin.supportingstaff.report"/></a></li>
  <li><a href="${cp}/admin/rolesInventory.form"><spring:message code="admin.roles"/></a></li>
  <li><a href="${cp}/admin/groups.form"><spring:message code="admin.groups"/></a></li>
  <li><a href="${cp}/admin/moduleAccessAction.form"><spring:message code="admin.moduleaccess"/></a></li>
  <li><a href="${cp}/admin/listhospitals.form"><spring:message code="admin.hospitals"/></a></li>
  <li><a href="${cp}/admin/listAdmin.form"><spring:message code="admin.lists"/></a></li>
  <li><a href="${cp}/admin/formDefinitionImport.form"><spring:message code="admin.formimport"/></a></li>
  <li><a href="${cp}/admin/formSequenceList.form"><spring:message code="admin.formsequences"/></a></li>
  <li><a href="${cp}/admin/inventorySelection.form"><spring:message code="admin.inventory"/></a></li>
  <li><a href="${cp}/admin/configuration.form?isLoginMessage=yes"><spring:message code="admin.loginmessage"/></a></li>
  <li><a href="${cp}/admin/configuration.form"><spring:message code="admin.configuration"/></a></li>
  <li><a href="${cp}/admin/systemSettings.form"><spring:message code="admin.systemsettings"/></a></li>
  <li><a href="${cp}/admin/messaging.form"><spring:message code="admin.messaging"/></a></li>
  <li><a href="${cp}/admin/emailSettings.form"><spring:message code="admin.emailsettings"/></a></li>
  <li><a href="${cp}/admin/pasPatientImport.form"><spring:message code="admin.pasimport"/></a></li>
</ul>
</body>
</html>

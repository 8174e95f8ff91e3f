<%-- Create or edit a user (UserController, form userForm): details, hospital, roles and account state; the password is changed on userPassword.form. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="admin.user.edit"/></title></head>
<body>
<h1><spring:message code="admin.user.edit"/></h1>
<c:if test="${not empty msg}"><p class="success"><c:out value="${msg}"/></p></c:if>
<c:if test="${not empty error}"><p class="error"><c:out value="${error}"/></p></c:if>
<c:if test="${not empty userForm.errors}"><p class="error"><c:out value="${userForm.errors}"/></p></c:if>
<c:if test="${userForm.accountLocked}"><p class="error"><spring:message code="admin.user.locked"/></p></c:if>
<form method="post" action="userform.form">
  <label><spring:message code="user.username"/> <input type="text" name="user.username" value="${fn:escapeXml(userForm.user.username)}"/></label>
  <label><spring:message code="user.prefix"/> <input type="text" name="user.prefix" value="${fn:escapeXml(userForm.user.prefix)}"/></label>
  <label><spring:message code="user.forename"/> <input type="text" name="user.forename" value="${fn:escapeXml(userForm.user.forename)}"/></label>
  <label><spring:message code="user.surname"/> <input type="text" name="user.surname" value="${fn:escapeXml(userForm.user.surname)}"/></label>
  <label><spring:message code="user.email"/> <input type="text" name="user.email" value="${fn:escapeXml(userForm.user.email)}"/></label>
  <label><spring:message code="user.hospital"/> <select name="selectedHospital"><option value=""></option>
    <c:forEach var="h" items="${sessionScope.webapp.hospMap}"><option value="${h.key}" ${h.key == userForm.selectedHospital ? 'selected' : ''}><c:out value="${h.value}"/></option></c:forEach>
  </select></label>
  <label><input type="checkbox" name="user.enabled" value="true" ${userForm.user.enabled ? 'checked' : ''}/> <spring:message code="user.enabled"/></label>
  <c:if test="${userForm.accountLocked}"><label><input type="checkbox" name="accountLocked" value="true" checked/> <spring:message code="user.locked"/></label><input type="hidden" name="_accountLocked" value="on"/></c:if>
  <c:if test="${sessionScope.webapp.adminRole}">
  <fieldset><legend><spring:message code="admin.roles"/></legend>
    <c:forEach var="r" items="${userForm.roles}"><label><input type="checkbox" name="selectedRoles" value="${r.value}"
      <c:forEach var="s" items="${userForm.selectedRoles}">${s == r.value ? 'checked' : ''}</c:forEach>/> <c:out value="${r.description}"/></label></c:forEach>
  </fieldset>
  <input type="hidden" name="updateRoles" value="true"/>
  </c:if>
  <label><input type="checkbox" name="delete" value="true"/> <spring:message code="button.delete"/></label>
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <button type="submit"><spring:message code="button.save"/></button>
</form>
<c:if test="${userForm.newUser == 'false'}">
  <p><a href="userPassword.form"><spring:message code="admin.user.password"/></a>
     <a href="${pageContext.request.contextPath}/admin/supportingStaff.form?userId=${userForm.user.id}"><spring:message code="admin.supportingstaff"/></a></p>
</c:if>
</body>
</html>

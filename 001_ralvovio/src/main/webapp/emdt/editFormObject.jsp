<%-- Form designer (FormObjectController): one object of the forms tree (domain, group, form, page, section or field), its settings and its children. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="formObject.title"/></title></head>
<body>
<h1><spring:message code="formObject.title"/></h1>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<c:if test="${not empty error}"><p class="error"><c:out value="${error}"/></p></c:if>
<c:if test="${not empty successMsg}"><p class="success"><spring:message code="${successMsg}" text="${successMsg}"/></p></c:if>
<c:if test="${not empty errors}"><p class="error"><c:out value="${errors}"/></p></c:if>
<c:set var="o" value="${sessionScope.formObject}"/>
<c:url var="self" value="formObject.form"><c:param name="type" value="${formObjectForm.type}"/><c:param name="id" value="${formObjectForm.id}"/></c:url>
<form:form modelAttribute="formObjectForm" method="post" action="${self}">
  <h2><c:out value="${o.typeString}"/>: <c:out value="${formObjectForm.formObject.name}"/></h2>
  <label><spring:message code="formObject.name"/> <form:input path="formObject.name"/></label>
  <label><spring:message code="formObject.label"/> <form:input path="formObject.label"/></label>
  <label><spring:message code="formObject.description"/> <form:input path="formObject.description"/></label>
  <button type="submit" name="method" value="save"><spring:message code="formObject.save"/></button>
  <c:if test="${o.type == 2}"><button type="submit" name="method" value="exportData"><spring:message code="formObject.export"/></button></c:if>
  <c:if test="${o.type < 5}">
  <h3><c:out value="${o.childName}"/></h3>
  <table>
    <c:forEach var="child" items="${o.children}">
    <tr><td><form:checkbox path="selected" value="${child.id}"/></td>
        <td><a href="formObject.form?type=${child.type}&amp;id=${child.id}"><c:out value="${child.name}"/></a></td><td><c:out value="${child.label}"/></td></tr>
    </c:forEach>
  </table>
  <button type="submit" name="method" value="removeChildren"><spring:message code="formObject.remove"/></button>
  <label><spring:message code="formObject.name"/> <form:input path="newName"/></label>
  <label><spring:message code="formObject.label"/> <form:input path="newLabel"/></label>
  <label><spring:message code="formObject.description"/> <form:input path="newDescription"/></label>
  <button type="submit" name="method" value="createChild"><spring:message code="formObject.create"/></button>
  </c:if>
  <c:if test="${o.parent != null}"><p><a href="formObject.form?type=${o.parent.type}&amp;id=${o.parent.id}"><spring:message code="formObject.up"/></a></p></c:if>
</form:form>
</body>
</html>

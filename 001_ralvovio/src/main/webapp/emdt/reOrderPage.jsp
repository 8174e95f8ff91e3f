<%-- Form designer (FormObjectController): re-ordering of the children of the current object; reorderStr lists their ids in the new order. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="formObject.reorder"/></title></head>
<body>
<h1><spring:message code="formObject.reorder"/></h1>
<c:if test="${not empty successMsg}"><p class="success"><c:out value="${successMsg}"/></p></c:if>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<c:if test="${not empty error}"><p class="error"><c:out value="${error}"/></p></c:if>
<c:set var="o" value="${sessionScope.formObject}"/>
<c:url var="self" value="formObject.form"><c:param name="type" value="${formObjectForm.type}"/><c:param name="id" value="${formObjectForm.id}"/></c:url>
<ol><c:forEach var="child" items="${o.children}"><li><c:out value="${child.id}: ${child.label}"/></li></c:forEach></ol>
<form:form modelAttribute="formObjectForm" method="post" action="${self}">
  <label><spring:message code="formObject.order"/> <form:input path="reorderStr"/></label>
  <button type="submit" name="method" value="reOrderPage"><spring:message code="formObject.save"/></button>
</form:form>
</body>
</html>

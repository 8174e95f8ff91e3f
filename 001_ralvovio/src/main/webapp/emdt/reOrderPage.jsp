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
  <%-- the whole tree under this object, as the re-order service reads it: list[type/id]=parent type/id, or null at the top --%>
  <c:set var="order" value=""/><c:forEach var="pg" items="${o.children}"><c:set var="order" value="${order}${empty order ? '' : '&'}list[3/${pg.id}]=null"/><c:forEach var="sec" items="${pg.children}"><c:set var="order" value="${order}&list[4/${sec.id}]=3/${pg.id}"/><c:forEach var="fld" items="${sec.children}"><c:set var="order" value="${order}&list[5/${fld.id}]=4/${sec.id}"/></c:forEach></c:forEach></c:forEach>
  <label><spring:message code="formObject.reorder"/> <input type="text" name="reorderStr" size="100" value="${fn:escapeXml(order)}"/></label>
  <button type="submit" name="method" value="reOrderPage"><spring:message code="formObject.save"/></button>
</form:form>
</body>
</html>

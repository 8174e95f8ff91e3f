<%-- Query builder: a query's name, patient and record selection, and its field conditions (QueryBuilderController). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="setup.query.title"/></title></head>
<body>
<h1><spring:message code="setup.query.title"/></h1>
<c:if test="${not empty message}"><p class="success"><c:out value="${message}"/></p></c:if>
<spring:hasBindErrors name="queryBuilder"><c:forEach var="e" items="${errors.allErrors}"><p class="error"><spring:message message="${e}"/></p></c:forEach></spring:hasBindErrors>
<c:set var="qb" value="${queryBuilder}"/>
<form method="post" action="editQueryBuilder.form">
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <p><spring:message code="setup.query.name"/> <input type="text" name="description" value="${fn:escapeXml(qb.description)}"/></p>
  <p><spring:message code="setup.query.patients"/> <select name="patients_Filter">
      <c:forEach var="o" items="${fn:split('current,currentHospital,all', ',')}"><option value="${o}" ${o == qb.patients_Filter ? 'selected' : ''}><spring:message code="setup.query.patients.${o}"/></option></c:forEach></select>
     <spring:message code="setup.query.records"/> <select name="records_Filter">
      <c:forEach var="o" items="${fn:split('all,recent', ',')}"><option value="${o}" ${o == qb.records_Filter ? 'selected' : ''}><spring:message code="setup.query.records.${o}"/></option></c:forEach></select></p>
  <table>
    <c:forEach var="m" items="${qb.matches}" varStatus="s">
      <tr><td><c:out value="${m.fieldParentName}"/>.<c:out value="${m.fieldName}"/></td>
        <td><select name="matches[${s.index}].op"><c:forEach var="o" items="${qb.opMap}"><option value="${o.key}" ${o.key == m.op ? 'selected' : ''}><c:out value="${o.value}"/></option></c:forEach></select></td>
        <td><input type="text" name="matches[${s.index}].value" value="${fn:escapeXml(m.value)}"/></td>
        <td><select name="matches[${s.index}].output"><c:forEach var="o" items="${qb.outputMap}"><option value="${o.key}" ${o.key == m.output ? 'selected' : ''}><c:out value="${o.value}"/></option></c:forEach></select></td>
        <td><select name="matches[${s.index}].innerLogicalOpr"><c:forEach var="o" items="${qb.innerLogicalOprMap}"><option value="${o.key}" ${o.key == m.innerLogicalOpr ? 'selected' : ''}>${o.value}</option></c:forEach></select></td>
        <td><select name="matches[${s.index}].outerLogicalOpr"><c:forEach var="o" items="${qb.outerLogicalOprMap}"><option value="${o.key}" ${o.key == m.outerLogicalOpr ? 'selected' : ''}>${o.value}</option></c:forEach></select></td>
        <td><a href="editQueryBuilder.form?queryBuilderId=${qb.id}&amp;selectedQFMId=${m.id}"><spring:message code="button.select"/></a></td></tr>
    </c:forEach>
  </table>
  <c:if test="${qb.selectedQFMId != null}"><input type="hidden" name="selectedQFMId" value="${qb.selectedQFMId}"/>
    <button type="submit" name="actionHint" value="remove"><spring:message code="button.remove"/></button></c:if>
  <h2><spring:message code="setup.query.newCondition"/></h2>
  <p><select name="newMatch.fieldParentName"><option value="patient">patient</option><option value="carespell">carespell</option><option value="meeting">meeting</option>
      <c:forEach var="g" items="${sessionScope.emdt.formDomain.children}"><c:forEach var="f" items="${g.children}"><option value="${f.uniqueString}"><c:out value="${g.label} - ${f.label}"/></option></c:forEach></c:forEach></select>
    <input type="text" name="newMatch.fieldName"/>
    <select name="newMatch.op"><c:forEach var="o" items="${qb.opMap}"><option value="${o.key}"><c:out value="${o.value}"/></option></c:forEach></select>
    <input type="text" name="newMatch.value"/>
    <button type="submit" name="actionHint" value="addNewMatch"><spring:message code="button.add"/></button></p>
  <button type="submit" name="actionHint" value="save"><spring:message code="button.save"/></button>
  <button type="submit" name="actionHint" value="createCopy"><spring:message code="setup.query.copy"/></button>
</form>
<p><a href="queries.jsp"><spring:message code="setup.queries.title"/></a></p>
</body>
</html>

<%-- One referral pathway: title, speciality, hospital, clinicians, form groups, forms and summaries (ReferralsDefinitionController). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="w" uri="http://ralvovio.com/tags/webapp" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="setup.pathway.title"/></title></head>
<body>
<h1><spring:message code="setup.pathway.title"/></h1>
<c:if test="${not empty successMsg}"><p class="success"><c:out value="${successMsg}"/></p></c:if>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<c:set var="rd" value="${referralsDefinition}"/>
<form method="post" action="referralsDefinition.form">
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <input type="hidden" name="task" value="${rd.id == null ? 2 : 5}"/>
  <input type="hidden" name="referralsDefinitionId" value="${rd.id}"/>
  <w:input type="hidden" name="referralsDefinitionCreationDate" value="${rd.creationDate}" pattern="dd/MM/yyyy HH:mm:ss"/>
  <p><spring:message code="setup.pathway.name"/> <input type="text" name="title" value="${fn:escapeXml(rd.title)}"/>
     <spring:message code="setup.pathway.speciality"/> <input type="text" name="speciality" value="${fn:escapeXml(rd.speciality)}"/></p>
  <p><spring:message code="setup.pathway.hospital"/> <input type="text" name="selectedHospital" value="${rd.hospitalId}"/>
     <spring:message code="setup.pathway.published"/> <select name="published"><option value="true" ${rd.published ? 'selected' : ''}>true</option><option value="false" ${rd.published ? '' : 'selected'}>false</option></select></p>
  <p><spring:message code="setup.pathway.clinicians"/>
    <input type="text" name="clinicianList" value="<c:forEach var='u' items='${rd.clinicians}' varStatus='s'>${fn:escapeXml(u.name.fullname)}${s.last ? '' : ','}</c:forEach>"/>
    <c:forEach var="u" items="${managementClinicians}"><c:out value="${u.name.fullname}"/>; </c:forEach></p>
  <p><spring:message code="setup.pathway.groups"/>
    <input type="text" name="groups" value="<c:forEach var='g' items='${rd.groupMap}' varStatus='s'>${fn:escapeXml(g.key.groupName)}${s.last ? '' : ','}</c:forEach>"/></p>
  <c:forEach var="g" items="${groupForms}">
    <p><c:out value="${g.groupName}"/>
      <select name="checkBox${g.groupName}"><option value="unchecked">-</option><option value="checked" ${rd.groupMap[g] ? 'selected' : ''}><spring:message code="setup.pathway.groupChecked"/></option></select>
      <input type="text" name="${g.groupName}" value="<c:forEach var='o' items='${rd.formSummaryMapOrder}'><c:if test='${o.groupName == g.groupName}'>${o.type == "Form" ? o.formFullPath : o.summaryId},</c:if></c:forEach>"/></p>
  </c:forEach>
  <c:forEach var="fg" items="${sessionScope.emdt.formDomain.children}"><c:forEach var="fd" items="${fg.children}"><input type="hidden" name="${fd.uniqueString}" value="${fn:escapeXml(fd.label)}"/></c:forEach></c:forEach>
  <p><spring:message code="setup.pathway.mandatoryForms"/> <input type="text" name="mandatoryForms" size="80"
     value="<c:forEach var='f' items='${rd.formsSet}'><c:if test='${f.key.isMandatory}'>${fn:escapeXml(f.value)}=${f.key.formFullPath}=1,</c:if></c:forEach>"/></p>
  <p><spring:message code="setup.pathway.otherForms"/> <input type="text" name="nonMandatoryForms" size="80"
     value="<c:forEach var='f' items='${rd.formsSet}'><c:if test='${not f.key.isMandatory}'>${fn:escapeXml(f.value)}=${f.key.formFullPath}=1,</c:if></c:forEach>"/></p>
  <p><spring:message code="setup.pathway.summaries"/> <input type="text" name="summariesList" size="80"
     value="<c:forEach var='s' items='${rd.summaries}'>${fn:escapeXml(s.value)}=${s.key.id}=1,</c:forEach>"/>
    <c:forEach var="s" items="${summaries}"><c:out value="${s.id}=${s.title}"/>; </c:forEach></p>
  <button type="submit"><spring:message code="button.save"/></button>
  <button type="submit" formaction="referralsDefinition.form?task=11"><spring:message code="setup.pathways.formGroups"/></button>
</form>
<c:if test="${rd.id != null}">
  <form method="post" action="referralsDefinition.form">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <input type="hidden" name="task" value="16"/><input type="hidden" name="referralsDefinitionId" value="${rd.id}"/>
    <input type="text" name="saveAsTitle"/> <button type="submit"><spring:message code="setup.pathway.copy"/></button>
  </form>
</c:if>
<p><a href="referralsDefinition.form"><spring:message code="setup.pathways.title"/></a></p>
</body>
</html>

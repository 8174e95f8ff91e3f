<%-- Letter about the current patient of the eMDT session, addressed to the patient's GP, written as the
     iText XML that ITextFilter turns into a PDF (or HTML with format=html). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<c:set var="p" value="${sessionScope.emdt.patient}"/>
<jsp:useBean id="today" class="java.util.Date"/>
<itext>
<paragraph><c:out value="${p.gpForename} ${p.gpSurname}"/><newline/><c:out value="${p.gpSurgeryAddress}"/><newline/><c:out value="${p.gpPostcode}"/></paragraph>
<paragraph><fmt:formatDate value="${today}" pattern="dd/MM/yyyy"/></paragraph>
<paragraph><spring:message code="setup.letters.re"/> <c:out value="${p.fullName}"/>, <fmt:formatDate value="${p.dateOfBirth}" pattern="dd/MM/yyyy"/>,
   <spring:message code="setup.letters.nhsNumber"/> <c:out value="${p.nhsNumber}"/>, <spring:message code="setup.letters.hospitalNumber"/> <c:out value="${p.hospitalNumber}"/></paragraph>
<paragraph><spring:message code="setup.letters.body"/></paragraph>
<paragraph><c:out value="${sessionScope.webapp.currentUser.fullName}"/></paragraph>
</itext>

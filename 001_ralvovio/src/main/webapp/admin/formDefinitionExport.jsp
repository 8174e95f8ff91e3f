<%-- Export of form definitions or their lists without anything to export (ExportFormDefinitionsController). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="admin.formexport"/></title></head>
<body>
<h1><spring:message code="admin.formexport"/></h1>
<c:if test="${exportProblem == 'noFormsSelected'}"><p class="error"><spring:message code="export.noformsselected"/></p></c:if>
<c:if test="${exportProblem == 'noListToExport'}"><p class="error"><spring:message code="export.nolisttoexport"/></p></c:if>
</body>
</html>

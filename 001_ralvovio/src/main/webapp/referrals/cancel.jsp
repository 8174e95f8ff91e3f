<%-- The consultation-note form was left without saving: back to the patient's history. --%>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<c:redirect url="patientHistoryActions.form"/>

package com.ralvovio.emdt.imaging.iep.api;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

/**
 * JAX-WS port interface for the IEP API service.
 *
 */
@WebService(name = "APISoap", targetNamespace = "https://nww.iepservice.nhs.uk/API/2010/10/10/")
public interface APISoap {

	/**
	 *
	 * @param args the request arguments
	 * @return returns LoginResp
	 */
	@WebMethod(operationName = "ValidateLogin", action = "https://nww.iepservice.nhs.uk/API/2010/10/10/ValidateLogin")
	@WebResult(name = "ValidateLoginResult", targetNamespace = "https://nww.iepservice.nhs.uk/API/2010/10/10/")
	@RequestWrapper(localName = "ValidateLogin", targetNamespace = "https://nww.iepservice.nhs.uk/API/2010/10/10/", className = "com.ralvovio.emdt.imaging.iep.api.ValidateLogin")
	@ResponseWrapper(localName = "ValidateLoginResponse", targetNamespace = "https://nww.iepservice.nhs.uk/API/2010/10/10/", className = "com.ralvovio.emdt.imaging.iep.api.ValidateLoginResponse")
	public LoginResp validateLogin(@WebParam(name = "Args", targetNamespace = "https://nww.iepservice.nhs.uk/API/2010/10/10/") LoginArgs args);

	/**
	 *
	 * @param args the request arguments
	 * @return returns ListInstitutionsResp
	 */
	@WebMethod(operationName = "ListInstitutions", action = "https://nww.iepservice.nhs.uk/API/2010/10/10/ListInstitutions")
	@WebResult(name = "ListInstitutionsResult", targetNamespace = "https://nww.iepservice.nhs.uk/API/2010/10/10/")
	@RequestWrapper(localName = "ListInstitutions", targetNamespace = "https://nww.iepservice.nhs.uk/API/2010/10/10/", className = "com.ralvovio.emdt.imaging.iep.api.ListInstitutions")
	@ResponseWrapper(localName = "ListInstitutionsResponse", targetNamespace = "https://nww.iepservice.nhs.uk/API/2010/10/10/", className = "com.ralvovio.emdt.imaging.iep.api.ListInstitutionsResponse")
	public ListInstitutionsResp listInstitutions(@WebParam(name = "Args", targetNamespace = "https://nww.iepservice.nhs.uk/API/2010/10/10/") ListInstitutionsArgs args);

	/**
	 *
	 * @param args the request arguments
	 * @return returns ListPriorityTypesResp
	 */
	@WebMethod(operationName = "ListPriorityTypes", action = "https://nww.iepservice.nhs.uk/API/2010/10/10/ListPriorityTypes")
	@WebResult(name = "ListPriorityTypesResult", targetNamespace = "https://nww.iepservice.nhs.uk/API/2010/10/10/")
	@RequestWrapper(localName = "ListPriorityTypes", targetNamespace = "https://nww.iepservice.nhs.uk/API/2010/10/10/", className = "com.ralvovio.emdt.imaging.iep.api.ListPriorityTypes")
	@ResponseWrapper(localName = "ListPriorityTypesResponse", targetNamespace = "https://nww.iepservice.nhs.uk/API/2010/10/10/", className = "com.ralvovio.emdt.imaging.iep.api.ListPriorityTypesResponse")
	public ListPriorityTypesResp listPriorityTypes(@WebParam(name = "Args", targetNamespace = "https://nww.iepservice.nhs.uk/API/2010/10/10/") ListPriorityTypesArgs args);

	/**
	 *
	 * @param args the request arguments
	 * @return returns ListTransactionTypeResp
	 */
	@WebMethod(operationName = "ListTransactionTypes", action = "https://nww.iepservice.nhs.uk/API/2010/10/10/ListTransactionTypes")
	@WebResult(name = "ListTransactionTypesResult", targetNamespace = "https://nww.iepservice.nhs.uk/API/2010/10/10/")
	@RequestWrapper(localName = "ListTransactionTypes", targetNamespace = "https://nww.iepservice.nhs.uk/API/2010/10/10/", className = "com.ralvovio.emdt.imaging.iep.api.ListTransactionTypes")
	@ResponseWrapper(localName = "ListTransactionTypesResponse", targetNamespace = "https://nww.iepservice.nhs.uk/API/2010/10/10/", className = "com.ralvovio.emdt.imaging.iep.api.ListTransactionTypesResponse")
	public ListTransactionTypeResp listTransactionTypes(@WebParam(name = "Args", targetNamespace = "https://nww.iepservice.nhs.uk/API/2010/10/10/") ListTransactionTypesArgs args);

	/**
	 *
	 * @param args the request arguments
	 * @return returns ListDeliveryNodeResp
	 */
	@WebMethod(operationName = "ListDeliveryNodes", action = "https://nww.iepservice.nhs.uk/API/2010/10/10/ListDeliveryNodes")
	@WebResult(name = "ListDeliveryNodesResult", targetNamespace = "https://nww.iepservice.nhs.uk/API/2010/10/10/")
	@RequestWrapper(localName = "ListDeliveryNodes", targetNamespace = "https://nww.iepservice.nhs.uk/API/2010/10/10/", className = "com.ralvovio.emdt.imaging.iep.api.ListDeliveryNodes")
	@ResponseWrapper(localName = "ListDeliveryNodesResponse", targetNamespace = "https://nww.iepservice.nhs.uk/API/2010/10/10/", className = "com.ralvovio.emdt.imaging.iep.api.ListDeliveryNodesResponse")
	public ListDeliveryNodeResp listDeliveryNodes(@WebParam(name = "Args", targetNamespace = "https://nww.iepservice.nhs.uk/API/2010/10/10/") ListDeliveryNodesArgs args);

	/**
	 *
	 * @param args the request arguments
	 * @return returns ListTransactionResp
	 */
	@WebMethod(operationName = "ListTransactions", action = "https://nww.iepservice.nhs.uk/API/2010/10/10/ListTransactions")
	@WebResult(name = "ListTransactionsResult", targetNamespace = "https://nww.iepservice.nhs.uk/API/2010/10/10/")
	@RequestWrapper(localName = "ListTransactions", targetNamespace = "https://nww.iepservice.nhs.uk/API/2010/10/10/", className = "com.ralvovio.emdt.imaging.iep.api.ListTransactions")
	@ResponseWrapper(localName = "ListTransactionsResponse", targetNamespace = "https://nww.iepservice.nhs.uk/API/2010/10/10/", className = "com.ralvovio.emdt.imaging.iep.api.ListTransactionsResponse")
	public ListTransactionResp listTransactions(@WebParam(name = "Args", targetNamespace = "https://nww.iepservice.nhs.uk/API/2010/10/10/") ListTransactionArgs args);

	/**
	 *
	 * @param args the request arguments
	 * @return returns TransactionStatusResp
	 */
	@WebMethod(operationName = "TransactionStatus", action = "https://nww.iepservice.nhs.uk/API/2010/10/10/TransactionStatus")
	@WebResult(name = "TransactionStatusResult", targetNamespace = "https://nww.iepservice.nhs.uk/API/2010/10/10/")
	@RequestWrapper(localName = "TransactionStatus", targetNamespace = "https://nww.iepservice.nhs.uk/API/2010/10/10/", className = "com.ralvovio.emdt.imaging.iep.api.TransactionStatus")
	@ResponseWrapper(localName = "TransactionStatusResponse", targetNamespace = "https://nww.iepservice.nhs.uk/API/2010/10/10/", className = "com.ralvovio.emdt.imaging.iep.api.TransactionStatusResponse")
	public TransactionStatusResp transactionStatus(@WebParam(name = "Args", targetNamespace = "https://nww.iepservice.nhs.uk/API/2010/10/10/") TransactionStatusArgs args);

	/**
	 *
	 * @param args the request arguments
	 * @return returns DicomQueryResp
	 */
	@WebMethod(operationName = "DicomQueryStart", action = "https://nww.iepservice.nhs.uk/API/2010/10/10/DicomQueryStart")
	@WebResult(name = "DicomQueryStartResult", targetNamespace = "https://nww.iepservice.nhs.uk/API/2010/10/10/")
	@RequestWrapper(localName = "DicomQueryStart", targetNamespace = "https://nww.iepservice.nhs.uk/API/2010/10/10/", className = "com.ralvovio.emdt.imaging.iep.api.DicomQueryStart")
	@ResponseWrapper(localName = "DicomQueryStartResponse", targetNamespace = "https://nww.iepservice.nhs.uk/API/2010/10/10/", className = "com.ralvovio.emdt.imaging.iep.api.DicomQueryStartResponse")
	public DicomQueryResp dicomQueryStart(@WebParam(name = "Args", targetNamespace = "https://nww.iepservice.nhs.uk/API/2010/10/10/") DicomQueryArgs args);

	/**
	 *
	 * @param args the request arguments
	 * @return returns CreateTransactionResp
	 */
	@WebMethod(operationName = "CreateTransaction", action = "https://nww.iepservice.nhs.uk/API/2010/10/10/CreateTransaction")
	@WebResult(name = "CreateTransactionResult", targetNamespace = "https://nww.iepservice.nhs.uk/API/2010/10/10/")
	@RequestWrapper(localName = "CreateTransaction", targetNamespace = "https://nww.iepservice.nhs.uk/API/2010/10/10/", className = "com.ralvovio.emdt.imaging.iep.api.CreateTransaction")
	@ResponseWrapper(localName = "CreateTransactionResponse", targetNamespace = "https://nww.iepservice.nhs.uk/API/2010/10/10/", className = "com.ralvovio.emdt.imaging.iep.api.CreateTransactionResponse")
	public CreateTransactionResp createTransaction(@WebParam(name = "Args", targetNamespace = "https://nww.iepservice.nhs.uk/API/2010/10/10/") CreateTransactionArgs args);

}

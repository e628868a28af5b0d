/*
 * Builds one batch signature request for a list of files, sends it to a SOAP web service, polls
 * until the transaction is no longer in progress, and writes each document's result back onto the
 * matching ArquivoInfo. All of this runs inside the constructor. Subclasses pass the standard and
 * policy, and hooks fill request-wide options, per-document fields and per-result handling.
 * Because those hooks are called from this constructor, any subclass instance fields are not yet
 * initialised when they run. The calling thread is blocked for the whole exchange.
 */
package br.gov.obrerel.certillion;

import br.gov.obrerel.certillion.api.BatchInfoType;
import br.gov.obrerel.certillion.api.BatchSignatureReqTypeV2;
import br.gov.obrerel.certillion.api.BatchSignatureRespTypeV2;
import br.gov.obrerel.certillion.api.DocumentSignatureStatusInfoTypeV3;
import br.gov.obrerel.certillion.api.ICPMException;
import br.gov.obrerel.certillion.api.MessagingModeType;
import br.gov.obrerel.certillion.api.SignaturePolicyType;
import br.gov.obrerel.certillion.api.SignaturePortTypeV2;
import br.gov.obrerel.certillion.api.SignatureStandardType;
import br.gov.obrerel.certillion.api.SignatureStatusReqType;
import br.gov.obrerel.certillion.api.StatusRespType;
import br.gov.obrerel.certillion.api.UserType;
import br.gov.obrerel.certillion.utils.AmbienteCertillion;
import br.gov.obrerel.certillion.utils.ArquivoInfo;
import br.gov.obrerel.certillion.utils.CertillionStatus;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;

public abstract class AssinaArquivo {

	protected AssinaArquivo(SignatureStandardType standardType, SignaturePolicyType policy, List<ArquivoInfo> filesToSign,
			String userIdentifier,  String identificadorAplicacao, AmbienteCertillion ambienteCertillion)
					throws MalformedURLException, ICPMException {
	
		// Create the service from the WSDL of the chosen environment
		Service signatureService = Service.create(
				new URL("https://" + ambienteCertillion.getAmbiente() + "/wss/serviceApV2.wsdl"), 
				new QName("http://esec.com.br/mss/ap", "SignatureService"));
		
		// Create a proxy from the port type interface
		SignaturePortTypeV2 endpoint = signatureService.getPort(SignaturePortTypeV2.class);

		
		// Create the Signature Request
		BatchSignatureReqTypeV2 batchSignatureReqType =  new BatchSignatureReqTypeV2();
		
		// In this mode the batch response is read only for its status and transaction id; the
		// per-document signatures are collected later by the status polling.
		batchSignatureReqType.setMessagingMode(MessagingModeType.ASYNCH_CLIENT_SERVER);
		batchSignatureReqType.setSignatureStandard(standardType);
		batchSignatureReqType.setTestMode(false);
		// Null for the standards that take no policy
		batchSignatureReqType.setSignaturePolicy(policy);
		
		// The hook runs after the common fields are set, so a subclass may override them. It
		// cannot change the display text or the user, because those are set after it.
		this.settingSpecificRequest(batchSignatureReqType);
		batchSignatureReqType.setDataToBeDisplayed("CERTILLION EXEMPLO - " + identificadorAplicacao);
		
		UserType user = new UserType();
        user.setIdentifier(userIdentifier); 
        batchSignatureReqType.setUser(user);
	
		List<BatchInfoType> documentsToBeSigned = batchSignatureReqType.getDocumentsToBeSigned();
		
		BatchInfoType documentToBeSigned;
		
		Iterator<ArquivoInfo> iteradorArquivosAssinar = filesToSign.iterator();
		ArquivoInfo arquivoInfo;
		while (iteradorArquivosAssinar.hasNext()) {
			arquivoInfo = iteradorArquivosAssinar.next();
			documentToBeSigned = new BatchInfoType();
			
			// The hook runs before the name and hash are set, so those two always come from
			// ArquivoInfo even if the hook writes them.
			settingSpecificFileInfo(documentToBeSigned, arquivoInfo);			
			documentToBeSigned.setDocumentName(arquivoInfo.getNomeArquivo());
	        documentToBeSigned.setHash(arquivoInfo.getHashArquivo());
	               
			documentsToBeSigned.add(documentToBeSigned);
		}
		
		// A service fault arrives as ICPMException and leaves the constructor. Any status other
		// than REQUEST_OK ends the constructor quietly, with every ArquivoInfo unchanged.
		BatchSignatureRespTypeV2 batchResponse = endpoint.batchSignature(batchSignatureReqType);
		CertillionStatus status = CertillionStatus.from(batchResponse.getStatus());
		if(status == CertillionStatus.REQUEST_OK) {
			
			// Create the Status Request
			SignatureStatusReqType signatureStatusReq = new SignatureStatusReqType();
			
			signatureStatusReq.setTransactionId(batchResponse.getTransactionId());
			
			StatusRespType transactionStatus = null;
			
			// Poll the transaction status every 10 seconds until it is no longer in progress
			for (;;) {
				transactionStatus = endpoint.signatureStatusQuery(signatureStatusReq);
				// Unlike the batch response, this status is parsed from its message text with
				// valueOf, so a message that matches no CertillionStatus constant throws
				// IllegalArgumentException.
				status = CertillionStatus.valueOf(transactionStatus.getStatus().getStatusMessage());
				if (status != CertillionStatus.TRANSACTION_IN_PROGRESS)
					break;
				
				// An interrupt ends the wait and keeps the thread's interrupt flag; every ArquivoInfo is
				// left unchanged.
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
			
			// transactionStatus now holds the final response, and its message is printed whatever
			// the outcome.
			System.out.println(transactionStatus.getStatus().getStatusMessage());
	        List<DocumentSignatureStatusInfoTypeV3> documentsSignatureStatus =  transactionStatus.getDocumentSignatureStatus();
	        if (documentsSignatureStatus == null || documentsSignatureStatus.isEmpty()) 
	        	return;
	        
	        ArquivoInfo fileInfo;
	        for (DocumentSignatureStatusInfoTypeV3 documentSignatureStatus : documentsSignatureStatus)
	        {
	            // The first input whose name matches ignoring case wins. For example, with inputs
	            // "a.pdf" and "A.PDF", results for both names land on "a.pdf".
	            fileInfo = recoverArquivoInfo(filesToSign, documentSignatureStatus.getDocumentName());
	            fileInfo.setIdentificador(documentSignatureStatus.getTransactionId());
	            fileInfo.setStatusAssinatura(CertillionStatus.from(documentSignatureStatus.getStatus()));
	            settingSpecificSignatureResponse(fileInfo, documentSignatureStatus);
	        	System.out.println("Transacao de assinatura = " + fileInfo.getIdentificador() + " - " + fileInfo.getStatusAssinatura());
	        }		
		}
	}
	
	/**
	 * By default the returned signature bytes are not stored; subclasses override this to use
	 * them.
	 */
	protected void settingSpecificSignatureResponse(ArquivoInfo fileInfo,
			DocumentSignatureStatusInfoTypeV3 documentSignatureStatus) {		
	}

	protected abstract void settingSpecificRequest(BatchSignatureReqTypeV2 batchSignatureReqType);
	
	protected abstract void settingSpecificFileInfo(BatchInfoType documentToBeSigned, ArquivoInfo arquivoInfo);

	
	/**
	 * Scans the files in order and returns the first one whose name equals documentName ignoring
	 * case, or null when none does.
	 */
	private ArquivoInfo recoverArquivoInfo(List<ArquivoInfo> filesToSign, String documentName) {
		Iterator<ArquivoInfo> iteradorArquivosAssinar = filesToSign.iterator();
		ArquivoInfo arquivoInfo;
		while (iteradorArquivosAssinar.hasNext()) {
			arquivoInfo = iteradorArquivosAssinar.next();
			if (arquivoInfo.getNomeArquivo().equalsIgnoreCase(documentName))
				return arquivoInfo;
		}
		return null;
	}
	
}

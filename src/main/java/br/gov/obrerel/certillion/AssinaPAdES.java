/*
 * Requests PAdES signatures for PDF documents through the shared batch flow in AssinaArquivo. It
 * adds no request options and keeps only the id and status that the base class records for each
 * result.
 */
package br.gov.obrerel.certillion;

import br.gov.obrerel.certillion.api.BatchInfoType;
import br.gov.obrerel.certillion.api.BatchSignatureReqTypeV2;
import br.gov.obrerel.certillion.api.DocumentSignatureStatusInfoTypeV3;
import br.gov.obrerel.certillion.api.ICPMException;
import br.gov.obrerel.certillion.api.SignaturePolicyType;
import br.gov.obrerel.certillion.api.SignatureStandardType;
import br.gov.obrerel.certillion.utils.AmbienteCertillion;
import br.gov.obrerel.certillion.utils.ArquivoInfo;

import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.List;

public class AssinaPAdES extends AssinaArquivo {

	public AssinaPAdES (List<ArquivoInfo> filesToSign, SignaturePolicyType policy, String userIdentifier,  
			String identificadorAplicacao, AmbienteCertillion ambienteCertillion) throws MalformedURLException, ICPMException { 
		// The policy becomes AD_RB when it is null or AD_RV, and any other value is kept. For
		// example, passing AD_RV sends AD_RB, while passing AD_RB sends it as given.
		super(SignatureStandardType.PADES, (policy != null && policy != SignaturePolicyType.AD_RV ? policy : SignaturePolicyType.AD_RB),
				filesToSign, userIdentifier, identificadorAplicacao, ambienteCertillion);
	}

	public AssinaPAdES (ArquivoInfo arquivoInfo, SignaturePolicyType policy, String userIdentifier,  
			String identificadorAplicacao, AmbienteCertillion ambienteCertillion)
					throws MalformedURLException, ICPMException {
		this(Arrays.asList(arquivoInfo), policy, userIdentifier, identificadorAplicacao, ambienteCertillion);
	}

	@Override
	protected void settingSpecificFileInfo(BatchInfoType documentToBeSigned, ArquivoInfo arquivoInfo) {
		documentToBeSigned.setContentType("application/pdf");		
	}

	@Override
	protected void settingSpecificRequest(BatchSignatureReqTypeV2 batchSignatureReqType) {
	}	

	/**
	 * Empty override, so the signature bytes in each response are not stored on the ArquivoInfo.
	 */
	@Override
	protected void settingSpecificSignatureResponse(ArquivoInfo fileInfo,
			DocumentSignatureStatusInfoTypeV3 documentSignatureStatus) {
	}
}

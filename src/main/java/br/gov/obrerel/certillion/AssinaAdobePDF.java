/*
 * Requests signatures in the ADOBEPDF standard with no signature policy, and hands the whole batch
 * flow to the AssinaArquivo constructor. Each document is marked as PDF content before its name
 * and hash are added, and no request-level option is changed.
 */
package br.gov.obrerel.certillion;

import br.gov.obrerel.certillion.api.BatchInfoType;
import br.gov.obrerel.certillion.api.BatchSignatureReqTypeV2;
import br.gov.obrerel.certillion.api.ICPMException;
import br.gov.obrerel.certillion.api.SignatureStandardType;
import br.gov.obrerel.certillion.utils.AmbienteCertillion;
import br.gov.obrerel.certillion.utils.ArquivoInfo;

import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.List;

public class AssinaAdobePDF extends AssinaArquivo {

	/**
	 * Passing null as the policy leaves the request's signature policy unset. The request is sent
	 * and polled to completion before this constructor returns.
	 */
	public AssinaAdobePDF(List<ArquivoInfo> filesToSign, String userIdentifier, String identificadorAplicacao,
			AmbienteCertillion ambienteCertillion)
					throws MalformedURLException, ICPMException {
		super(SignatureStandardType.ADOBEPDF, null, filesToSign, userIdentifier, identificadorAplicacao, ambienteCertillion);
	}

	/**
	 * Wraps the single file in a fixed-size one-element list, so it goes through the same batch
	 * path.
	 */
	public AssinaAdobePDF(ArquivoInfo arquivoInfo, String userIdentifier, String identificadorAplicacao, 
			AmbienteCertillion ambienteCertillion)
					throws MalformedURLException, ICPMException {
		this(Arrays.asList(arquivoInfo), userIdentifier, identificadorAplicacao, ambienteCertillion);
	}

	

	@Override
	protected void settingSpecificFileInfo(BatchInfoType documentToBeSigned, ArquivoInfo arquivoInfo) {
		documentToBeSigned.setContentType("application/pdf");		
	}

	@Override
	protected void settingSpecificRequest(BatchSignatureReqTypeV2 batchSignatureReqType) {
	}
}

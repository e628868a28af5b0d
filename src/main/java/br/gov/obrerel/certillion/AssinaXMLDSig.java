/*
 * Requests enveloped XMLDSig signatures with no policy through the shared batch flow in
 * AssinaArquivo. For every document it attaches standard options that name one element id, and it
 * marks the content as XML.
 */
package br.gov.obrerel.certillion;

import br.gov.obrerel.certillion.api.BatchInfoType;
import br.gov.obrerel.certillion.api.BatchSignatureReqTypeV2;
import br.gov.obrerel.certillion.api.ElementsIdXmldsigOptionType;
import br.gov.obrerel.certillion.api.ICPMException;
import br.gov.obrerel.certillion.api.SignatureStandardOptionsType;
import br.gov.obrerel.certillion.api.SignatureStandardType;
import br.gov.obrerel.certillion.utils.AmbienteCertillion;
import br.gov.obrerel.certillion.utils.ArquivoInfo;

import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.List;

public class AssinaXMLDSig  extends AssinaArquivo {

	public AssinaXMLDSig(List<ArquivoInfo> filesToSign, String userIdentifier, String identificadorAplicacao,
			AmbienteCertillion ambienteCertillion)
					throws MalformedURLException, ICPMException {
		// Passing null leaves the request's signature policy unset, just as for ADOBEPDF.
		super(SignatureStandardType.XMLDSIG_ENVELOPED, null, filesToSign, userIdentifier, identificadorAplicacao, ambienteCertillion);
	}

	public AssinaXMLDSig(ArquivoInfo arquivoInfo, String userIdentifier, String identificadorAplicacao, 
			AmbienteCertillion ambienteCertillion)
					throws MalformedURLException, ICPMException {
		this(Arrays.asList(arquivoInfo), userIdentifier, identificadorAplicacao, ambienteCertillion);
	}

	

	@Override
	protected void settingSpecificFileInfo(BatchInfoType documentToBeSigned, ArquivoInfo arquivoInfo) {

		// A new options object is built for each document, because each BatchInfoType carries its
		// own. The same fixed element id is used for every file, whatever its content.
		SignatureStandardOptionsType signatureStandardOptions = new SignatureStandardOptionsType();
        List<Object> options = signatureStandardOptions.getElementsIdOrAttributeIdNameOrElementsName();

        ElementsIdXmldsigOptionType elementId = new ElementsIdXmldsigOptionType();
        elementId.getValue().add("nfse");
        options.add(elementId);

        documentToBeSigned.setSignatureStandardOptions(signatureStandardOptions);
        documentToBeSigned.setContentType("application/xml");
	}

	@Override
	protected void settingSpecificRequest(BatchSignatureReqTypeV2 batchSignatureReqType) {
	}

}

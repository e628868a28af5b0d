/*
 * Requests CAdES signatures for documents typed as PDF through the shared batch flow in
 * AssinaArquivo, using AD_RB as the policy when none is given. When results return, each
 * document's signature bytes are written to that file's detached-signature stream if one is set,
 * and the stream is closed afterwards.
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

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.List;

public class AssinaCAdES extends AssinaArquivo {

	public AssinaCAdES (List<ArquivoInfo> filesToSign, SignaturePolicyType policy, String userIdentifier,  
			String identificadorAplicacao, AmbienteCertillion ambienteCertillion) throws MalformedURLException, ICPMException { 
		// A null policy becomes AD_RB; any other value, including AD_RV, is passed through
		// unchanged, unlike the PAdES variant.
		super(SignatureStandardType.CADES, (policy != null ? policy : SignaturePolicyType.AD_RB), filesToSign,
				userIdentifier, identificadorAplicacao, ambienteCertillion);
	}

	public AssinaCAdES (ArquivoInfo arquivoInfo, SignaturePolicyType policy, String userIdentifier,  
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
	
	@Override
	protected void settingSpecificSignatureResponse(ArquivoInfo fileInfo,
			DocumentSignatureStatusInfoTypeV3 documentSignatureStatus) {
		// Without a stream, the returned signature bytes are dropped. With one, the stream gets a
		// single write and is then closed here, so it cannot be reused; a failed write is thrown.
		OutputStream os = fileInfo.getStreamAssinaturaDetached();
		if (os != null) {
			try (os) {
				// An UncheckedIOException thrown from here escapes the base constructor's result
				// loop, so files later in the response are not updated.
				os.write(documentSignatureStatus.getSignature());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}
}

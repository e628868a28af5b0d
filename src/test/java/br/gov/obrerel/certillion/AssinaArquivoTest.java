package br.gov.obrerel.certillion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.gov.obrerel.certillion.api.BatchInfoType;
import br.gov.obrerel.certillion.api.BatchSignatureReqTypeV2;
import br.gov.obrerel.certillion.api.ElementsIdXmldsigOptionType;
import br.gov.obrerel.certillion.api.SignaturePolicyType;
import br.gov.obrerel.certillion.utils.AmbienteCertillion;
import br.gov.obrerel.certillion.utils.ArquivoInfo;
import br.gov.obrerel.certillion.utils.CertillionStatus;

import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.ServicoAssinatura;

/**
 * The signers against the service's stand-in; each signing pass waits 10 s in the status loop.
 */
public class AssinaArquivoTest {

	private static final String USUARIO = "11122233344";
	/**
	 * The host's port must match the port the server is started on below.
	 */
	private static final AmbienteCertillion AMBIENTE = new AmbienteCertillion("localhost:8443");
	private static HttpsServer servidor;

	@BeforeClass
	public static void iniciar() throws Exception {
		servidor = ServicoAssinatura.iniciar(8443, List.of(USUARIO));
	}

	@AfterClass
	public static void parar() {
		servidor.stop(0);
	}

	@Test
	public void assinaAdobePDFSemPolitica() throws Exception {
		List<ArquivoInfo> arquivos = arquivos(false, "adobe1.pdf", "adobe2.pdf");
		new AssinaAdobePDF(arquivos, USUARIO, "TESTE", AMBIENTE);
		assertAssinados(arquivos);
		assertNull(pedido("adobe1.pdf").getSignaturePolicy());
	}

	@Test
	public void assinaPAdESComPoliticaNulaComoADRB() throws Exception {
		List<ArquivoInfo> arquivos = arquivos(false, "pades1.pdf", "pades2.pdf");
		new AssinaPAdES(arquivos, null, USUARIO, "TESTE", AMBIENTE);
		assertAssinados(arquivos);
		// A null policy passed to PAdES reaches the service as AD_RB.
		assertEquals(SignaturePolicyType.AD_RB, pedido("pades1.pdf").getSignaturePolicy());
	}

	@Test
	public void pAdESTrocaADRVPorADRB() throws Exception {
		new AssinaPAdES(arquivos(false, "padesrv.pdf"), SignaturePolicyType.AD_RV, USUARIO, "TESTE", AMBIENTE);
		// For PAdES an AD_RV policy is sent as AD_RB, while the CAdES test below shows AD_RV kept.
		assertEquals(SignaturePolicyType.AD_RB, pedido("padesrv.pdf").getSignaturePolicy());
	}

	@Test
	public void assinaCAdESEscrevendoCadaAssinaturaNoSeuStream() throws Exception {
		List<ArquivoInfo> arquivos = arquivos(true, "cades1.pdf", "cades2.pdf");
		new AssinaCAdES(arquivos, null, USUARIO, "TESTE", AMBIENTE);
		assertAssinados(arquivos);
		assertEquals(SignaturePolicyType.AD_RB, pedido("cades1.pdf").getSignaturePolicy());
		KeyStore chaves = KeyStore.getInstance(new File("stubs/certillion.p12"), "certillion".toCharArray());
		for (ArquivoInfo arquivo : arquivos) {
			Signature rsa = Signature.getInstance("SHA256withRSA");
			rsa.initVerify(chaves.getCertificate("certillion"));
			rsa.update(arquivo.getHashArquivo());
			assertTrue(rsa.verify(((ByteArrayOutputStream) arquivo.getStreamAssinaturaDetached()).toByteArray()));
		}
	}

	@Test
	public void cAdESSemStreamRegistraIdentificadorEStatus() throws Exception {
		ArquivoInfo arquivo = arquivos(false, "cadessemstream.pdf").get(0);
		// Uses the constructor that takes a single ArquivoInfo. Its stream is null here, yet the
		// id and status must still be recorded.
		new AssinaCAdES(arquivo, SignaturePolicyType.AD_RV, USUARIO, "TESTE", AMBIENTE);
		assertNotNull(arquivo.getIdentificador());
		assertEquals(CertillionStatus.SIGNATURE_OK, arquivo.getStatusAssinatura());
		assertEquals(SignaturePolicyType.AD_RV, pedido("cadessemstream.pdf").getSignaturePolicy());
	}

	@Test
	public void assinaXMLDSigNoElementoNfse() throws Exception {
		List<ArquivoInfo> arquivos = arquivos(false, "nota1.xml", "nota2.xml");
		new AssinaXMLDSig(arquivos, USUARIO, "TESTE", AMBIENTE);
		assertAssinados(arquivos);
		// Every document in the batch must carry the XML content type and the element id "nfse".
		for (BatchInfoType documento : pedido("nota1.xml").getDocumentsToBeSigned()) {
			assertEquals("application/xml", documento.getContentType());
			// The first option must be an ElementsIdXmldsigOptionType; any other type fails the
			// test with a ClassCastException.
			ElementsIdXmldsigOptionType elementId = (ElementsIdXmldsigOptionType) documento.getSignatureStandardOptions()
					.getElementsIdOrAttributeIdNameOrElementsName().get(0);
			assertEquals(List.of("nfse"), elementId.getValue());
		}
	}

	@Test
	public void usuarioNaoCadastradoDeixaOsArquivosComoEstavam() throws Exception {
		List<ArquivoInfo> arquivos = arquivos(true, "outro1.pdf", "outro2.pdf");
		new AssinaCAdES(arquivos, null, "99999999999", "TESTE", AMBIENTE);
		for (ArquivoInfo arquivo : arquivos) {
			assertNull(arquivo.getIdentificador());
			assertNull(arquivo.getStatusAssinatura());
			// A rejected batch leaves every stream empty, with zero bytes written.
			assertEquals(0, ((ByteArrayOutputStream) arquivo.getStreamAssinaturaDetached()).size());
		}
	}

	/**
	 * The hash is SHA-256 of the name's bytes in the default charset, so different names give
	 * different hashes. The comStream flag gives a ByteArrayOutputStream, which the tests can read
	 * back after signing.
	 */
	private static List<ArquivoInfo> arquivos(boolean comStream, String... nomes) throws Exception {
		List<ArquivoInfo> arquivos = new ArrayList<>();
		for (String nome : nomes)
			arquivos.add(new ArquivoInfo(nome, MessageDigest.getInstance("SHA-256").digest(nome.getBytes()),
					comStream ? new ByteArrayOutputStream() : null));
		return arquivos;
	}

	private static void assertAssinados(List<ArquivoInfo> arquivos) {
		assertNotEquals(arquivos.get(0).getIdentificador(), arquivos.get(1).getIdentificador());
		for (ArquivoInfo arquivo : arquivos) {
			assertNotNull(arquivo.getIdentificador());
			assertEquals(CertillionStatus.SIGNATURE_OK, arquivo.getStatusAssinatura());
		}
	}

	// The batch the stand-in received whose first document has this name
	private static BatchSignatureReqTypeV2 pedido(String nomeDocumento) {
		// get() throws NoSuchElementException when no stored batch starts with this name. If a
		// name were reused, this could pick another test's batch.
		return ServicoAssinatura.pedidos.values().stream()
				.filter(pedido -> pedido.getDocumentsToBeSigned().get(0).getDocumentName().equals(nomeDocumento))
				.findFirst().get();
	}
}

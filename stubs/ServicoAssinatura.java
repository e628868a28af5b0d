// Stand-in for the remote signature service, which can't be had here: it answers the calls of
// SignaturePortTypeV2 over HTTPS for the users given on its command line, and signs each document's
// hash with its own RSA key (stubs/certillion.p12) as if the user had confirmed on the phone.
package stubs;

import br.gov.obrerel.certillion.api.BatchInfoType;
import br.gov.obrerel.certillion.api.BatchSignatureReqTypeV2;
import br.gov.obrerel.certillion.api.BatchSignatureRespTypeV2;
import br.gov.obrerel.certillion.api.DocumentSignatureStatusInfoTypeV3;
import br.gov.obrerel.certillion.api.FindUserInfoReqType;
import br.gov.obrerel.certillion.api.FindUserInfoRespType;
import br.gov.obrerel.certillion.api.ICPMException;
import br.gov.obrerel.certillion.api.PersonInfoTypeV2;
import br.gov.obrerel.certillion.api.SignaturePortTypeV2;
import br.gov.obrerel.certillion.api.SignatureStatusReqType;
import br.gov.obrerel.certillion.api.StatusRespType;
import br.gov.obrerel.certillion.api.StatusType;
import br.gov.obrerel.certillion.utils.CertillionStatus;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.jws.WebService;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.ws.Endpoint;

@WebService(endpointInterface = "br.gov.obrerel.certillion.api.SignaturePortTypeV2", serviceName = "SignatureService",
		portName = "SignaturePort", targetNamespace = "http://esec.com.br/mss/ap")
public class ServicoAssinatura implements SignaturePortTypeV2 {

	private static final char[] SENHA = "certillion".toCharArray();
	private static final AtomicLong ultimoId = new AtomicLong();
	// The batches received, by transaction id
	public static final Map<Long, BatchSignatureReqTypeV2> pedidos = new ConcurrentHashMap<>();
	private final Set<Long> consultadas = ConcurrentHashMap.newKeySet();
	private final List<String> usuarios;
	private final PrivateKey chave;

	private ServicoAssinatura(List<String> usuarios, PrivateKey chave) {
		this.usuarios = usuarios;
		this.chave = chave;
	}

	/**
	 * Usage: ServicoAssinatura port [user...]
	 */
	public static void main(String[] args) throws Exception {
		iniciar(Integer.parseInt(args[0]), Arrays.asList(args).subList(1, args.length));
		System.out.println("Servindo https://localhost:" + args[0] + "/wss/serviceApV2.wsdl");
	}

	public static HttpsServer iniciar(int porta, List<String> usuarios) throws Exception {
		KeyStore keyStore = KeyStore.getInstance(new File("stubs/certillion.p12"), SENHA);
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
		keyManagers.init(keyStore, SENHA);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);
		HttpsServer servidor = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
		servidor.setHttpsConfigurator(new HttpsConfigurator(ssl));

		// The shipped WSDL, its address pointing at the host the request came to
		servidor.createContext("/wss/serviceApV2.wsdl", troca -> {
			String wsdl = new String(ServicoAssinatura.class.getResourceAsStream("/wsdl/serviceApV2.wsdl").readAllBytes(),
					StandardCharsets.UTF_8);
			byte[] corpo = wsdl.replaceAll("location=\"[^\"]*\"",
					"location=\"https://" + troca.getRequestHeaders().getFirst("Host") + "/wss/serviceAp\"")
					.getBytes(StandardCharsets.UTF_8);
			troca.getResponseHeaders().set("Content-Type", "text/xml");
			troca.sendResponseHeaders(200, corpo.length);
			troca.getResponseBody().write(corpo);
			troca.close();
		});
		PrivateKey chave = (PrivateKey) keyStore.getKey("certillion", SENHA);
		Endpoint.create(new ServicoAssinatura(usuarios, chave)).publish(servidor.createContext("/wss/serviceAp"));
		servidor.start();
		return servidor;
	}

	@Override
	public BatchSignatureRespTypeV2 batchSignature(BatchSignatureReqTypeV2 request) {
		StringBuilder linha = new StringBuilder("batchSignature user=" + request.getUser().getIdentifier()
				+ " standard=" + request.getSignatureStandard() + " policy=" + request.getSignaturePolicy()
				+ " display=\"" + request.getDataToBeDisplayed() + "\" documents:");
		for (BatchInfoType documento : request.getDocumentsToBeSigned())
			linha.append(" ").append(documento.getDocumentName()).append(" (").append(documento.getContentType()).append(")");
		System.out.println(linha);

		BatchSignatureRespTypeV2 resposta = new BatchSignatureRespTypeV2();
		if (!usuarios.contains(request.getUser().getIdentifier())) {
			resposta.setStatus(status(CertillionStatus.IDENTIFIER_NOT_FOUND));
			return resposta;
		}
		resposta.setStatus(status(CertillionStatus.REQUEST_OK));
		resposta.setTransactionId(ultimoId.incrementAndGet());
		pedidos.put(resposta.getTransactionId(), request);
		return resposta;
	}

	@Override
	public StatusRespType signatureStatusQuery(SignatureStatusReqType request) {
		System.out.println("signatureStatusQuery transaction=" + request.getTransactionId());
		StatusRespType resposta = new StatusRespType();
		// The user has not confirmed yet when the transaction is first queried
		if (consultadas.add(request.getTransactionId())) {
			resposta.setStatus(status(CertillionStatus.TRANSACTION_IN_PROGRESS));
			return resposta;
		}
		resposta.setStatus(status(CertillionStatus.TRANSACTION_OK));
		for (BatchInfoType documento : pedidos.get(request.getTransactionId()).getDocumentsToBeSigned()) {
			DocumentSignatureStatusInfoTypeV3 assinatura = new DocumentSignatureStatusInfoTypeV3();
			assinatura.setDocumentName(documento.getDocumentName());
			assinatura.setTransactionId(ultimoId.incrementAndGet());
			assinatura.setStatus(status(CertillionStatus.SIGNATURE_OK));
			try {
				Signature rsa = Signature.getInstance("SHA256withRSA");
				rsa.initSign(chave);
				rsa.update(documento.getHash());
				assinatura.setSignature(rsa.sign());
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
			resposta.getDocumentSignatureStatus().add(assinatura);
		}
		return resposta;
	}

	@Override
	public FindUserInfoRespType findUserInfo(FindUserInfoReqType request) throws ICPMException {
		System.out.println("findUserInfo user=" + request.getUser().getIdentifier());
		if (!usuarios.contains(request.getUser().getIdentifier()))
			throw new ICPMException("Usuário não encontrado", status(CertillionStatus.IDENTIFIER_NOT_FOUND));
		PersonInfoTypeV2 pessoa = new PersonInfoTypeV2();
		pessoa.setStatus(status(CertillionStatus.REQUEST_OK));
		FindUserInfoRespType resposta = new FindUserInfoRespType();
		resposta.getUsers().add(pessoa);
		return resposta;
	}

	private static StatusType status(CertillionStatus certillionStatus) {
		StatusType status = new StatusType();
		status.setStatusCode(certillionStatus.getCodigo());
		status.setStatusMessage(certillionStatus.name());
		return status;
	}
}

package br.gov.obrerel.certillion.utils;

import java.io.OutputStream;

/**
 * One file to sign: its name and hash go in the request; the signer writes back the document's
 * transaction id and signature status.
 */
public class ArquivoInfo {

	private String nomeArquivo;
	private byte[] hashArquivo;
	// Where AssinaCAdES writes the detached signature; may be null
	private OutputStream streamAssinaturaDetached;
	private Long identificador;
	private CertillionStatus statusAssinatura;

	public ArquivoInfo(String nomeArquivo, byte[] hashArquivo, OutputStream streamAssinaturaDetached) {
		this.nomeArquivo = nomeArquivo;
		this.hashArquivo = hashArquivo;
		this.streamAssinaturaDetached = streamAssinaturaDetached;
	}

	public String getNomeArquivo() {
		return nomeArquivo;
	}

	public byte[] getHashArquivo() {
		return hashArquivo;
	}

	public OutputStream getStreamAssinaturaDetached() {
		return streamAssinaturaDetached;
	}

	public Long getIdentificador() {
		return identificador;
	}

	public void setIdentificador(Long identificador) {
		this.identificador = identificador;
	}

	public CertillionStatus getStatusAssinatura() {
		return statusAssinatura;
	}

	public void setStatusAssinatura(CertillionStatus statusAssinatura) {
		this.statusAssinatura = statusAssinatura;
	}
}

package br.gov.obrerel.certillion.utils;

/**
 * The host of the signature service, with a port where needed, as in localhost:8443.
 */
public class AmbienteCertillion {

	private String ambiente;

	public AmbienteCertillion(String ambiente) {
		this.ambiente = ambiente;
	}

	public String getAmbiente() {
		return ambiente;
	}
}

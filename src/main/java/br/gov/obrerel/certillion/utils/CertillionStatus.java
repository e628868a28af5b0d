package br.gov.obrerel.certillion.utils;

import br.gov.obrerel.certillion.api.StatusType;

/**
 * The service's statuses, each named as its status message and carrying its status code.
 */
public enum CertillionStatus {

	REQUEST_OK(100),
	TRANSACTION_IN_PROGRESS(101),
	TRANSACTION_OK(102),
	SIGNATURE_OK(103),
	IDENTIFIER_NOT_FOUND(201);

	private int codigo;

	private CertillionStatus(int codigo) {
		this.codigo = codigo;
	}

	public int getCodigo() {
		return codigo;
	}

	/**
	 * The constant with the status's code, or null when the service answers with another one.
	 */
	public static CertillionStatus from(StatusType status) {
		for (CertillionStatus certillionStatus : values()) {
			if (certillionStatus.codigo == status.getStatusCode())
				return certillionStatus;
		}
		return null;
	}
}

/*
 * Signs local files through the remote service from the command line and prints what came back for
 * each one. It hashes every file with SHA-256 and wraps each hash in an ArquivoInfo; only "cades"
 * also gets a .p7s output stream. It then builds the signer that matches the standard named in the
 * arguments. Last, it prints each file's id and status, which the signer's constructor is expected
 * to fill in.
 */
import br.gov.obrerel.certillion.AssinaAdobePDF;
import br.gov.obrerel.certillion.AssinaCAdES;
import br.gov.obrerel.certillion.AssinaPAdES;
import br.gov.obrerel.certillion.AssinaXMLDSig;
import br.gov.obrerel.certillion.api.SignaturePolicyType;
import br.gov.obrerel.certillion.utils.AmbienteCertillion;
import br.gov.obrerel.certillion.utils.ArquivoInfo;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Usage: ExemploAssinatura host adobepdf|xmldsig user file...
 *        ExemploAssinatura host cades|pades user AD_RB|AD_RV|none file...
 * CAdES signatures are written to file.p7s.
 */
public class ExemploAssinatura {

	public static void main(String[] args) throws Exception {
		AmbienteCertillion ambiente = new AmbienteCertillion(args[0]);
		String padrao = args[1];
		boolean comPolitica = padrao.equals("cades") || padrao.equals("pades");
		// The policy argument exists only for cades and pades. "none" gives null, "AD_RB" gives
		// SignaturePolicyType.AD_RB, and any name that is not a constant makes valueOf throw
		// IllegalArgumentException.
		SignaturePolicyType politica = comPolitica && !args[3].equals("none") ? SignaturePolicyType.valueOf(args[3]) : null;

		List<ArquivoInfo> arquivos = new ArrayList<>();
		// The file arguments start one place later when a policy argument is present. For example,
		// in "host cades user none a.pdf" a.pdf is args[4], while in "host xmldsig user a.xml"
		// a.xml is args[3].
		for (int i = comPolitica ? 4 : 3; i < args.length; i++) {
			Path arquivo = Path.of(args[i]);
			// Each whole file is read into memory to be hashed. Only this hash and the file name
			// go into the ArquivoInfo, not the content.
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(arquivo));
			arquivos.add(new ArquivoInfo(arquivo.getFileName().toString(), hash,
					padrao.equals("cades") ? new FileOutputStream(args[i] + ".p7s") : null));
		}

		// An unknown standard is rejected only here, after every file has already been read and
		// hashed.
		switch (padrao) {
		case "adobepdf":
			new AssinaAdobePDF(arquivos, args[2], "EXEMPLO", ambiente);
			break;
		case "pades":
			new AssinaPAdES(arquivos, politica, args[2], "EXEMPLO", ambiente);
			break;
		case "cades":
			new AssinaCAdES(arquivos, politica, args[2], "EXEMPLO", ambiente);
			break;
		case "xmldsig":
			new AssinaXMLDSig(arquivos, args[2], "EXEMPLO", ambiente);
			break;
		default:
			throw new IllegalArgumentException("Padrão desconhecido: " + padrao);
		}
		// The id and status print as null when the service did not sign, as the test with an
		// unregistered user shows.
		for (ArquivoInfo arquivo : arquivos)
			System.out.println(arquivo.getNomeArquivo() + ": " + arquivo.getIdentificador() + " " + arquivo.getStatusAssinatura());
	}
}

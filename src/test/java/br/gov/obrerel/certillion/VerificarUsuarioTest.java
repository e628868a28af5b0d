package br.gov.obrerel.certillion;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

import stubs.ServicoAssinatura;

/**
 * VerificarUsuario against the stand-in on port 443, certillion.example mapped by stubs/hosts.
 */
public class VerificarUsuarioTest {

	private static final String MENSAGEM = "Usuário não cadastrado no certillion";

	@Test
	public void usuarioNaoCadastrado() throws Exception {
		assertTrue(saidaDeVerificarUsuario(List.of()).contains(MENSAGEM));
	}

	@Test
	public void usuarioCadastradoTerminaSemMensagem() throws Exception {
		assertFalse(saidaDeVerificarUsuario(List.of("12345678900")).contains(MENSAGEM));
	}

	private static String saidaDeVerificarUsuario(List<String> usuarios) throws Exception {
		// A new server is started for each call and stopped in the finally block, so the next test
		// can bind port 443 again.
		HttpsServer servidor = ServicoAssinatura.iniciar(443, usuarios);
		PrintStream saida = System.out;
		ByteArrayOutputStream capturada = new ByteArrayOutputStream();
		System.setOut(new PrintStream(capturada, true, StandardCharsets.UTF_8));
		try {
			VerificarUsuario.main(new String[0]);
		} finally {
			// System.out is restored and the server stopped even when main throws, so the other
			// tests still print to the real output.
			System.setOut(saida);
			servidor.stop(0);
		}
		return capturada.toString(StandardCharsets.UTF_8);
	}
}

package com.torravio.uci.ws;

import com.TorraVio.uci.security.ibanking.TokenRequester;

/**
 * Ejemplo de la parte del contenedor de web services: toma la operacion y sus datos de los
 * argumentos, llama al bean e imprime la respuesta.
 * Uso: processXML texto | getTokenFromHB usuario | getTokenFromOB usuario ruc
 */
public class UCIWSContainer {

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("Uso: processXML texto | getTokenFromHB usuario | getTokenFromOB usuario ruc");
			System.exit(1);
		}
		String result;
		if ("processXML".equals(args[0])) {
			result = new UCIWSBean().processXML(args[1]);
		} else if ("getTokenFromHB".equals(args[0])) {
			result = new TokenRequester().getTokenFromHB(args[1]);
		} else if ("getTokenFromOB".equals(args[0]) && args.length > 2) {
			result = new TokenRequester().getTokenFromOB(args[1], args[2]);
		} else {
			System.err.println("Operacion no reconocida: " + args[0]);
			System.exit(1);
			return;
		}
		System.out.println(result);
		System.exit(0);
	}
}

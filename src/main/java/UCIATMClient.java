import com.torravio.uci.client.UCIClient;

import java.rmi.server.UID;

/**
 * Avisar de su estado con el estado de FLAG
 * 
 */
public class UCIATMClient {

	/**
	 * Envia a UCI un mensaje tipo FLAG y devuelve el identificador junto con la respuesta
	 */
	public static String call() {
		String msgId = new UID().toString().replace(':', 'a');
		String pseudoDetail = "<MSG>" + msgId + "<MSG/>";
		System.out.println("Invocando un mensaje tipo FLAG a UCI, con MSG: "+msgId);
		String mensaje = "MsgID:[" + msgId + "], Response: ";
		Object response = null;
		try {
			response = UCIClient.send(pseudoDetail, System.getProperty("uci.atm.host", "127.0.0.1"), 30000, 5);
			System.out.println("Llamado a UCI ejecutado correctamente");
			System.out.println("Respuesta: " + response);
		} catch (Exception e) {
			response = e.getMessage();
			System.out.println(mensaje);
		}
		return mensaje + response;
	}

	public static void main(String[] args) {
		call();
	}

}

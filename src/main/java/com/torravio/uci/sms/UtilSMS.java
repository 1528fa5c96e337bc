package com.torravio.uci.sms;

import java.io.IOException;

/**
 * ENCARGADA DE ENVIAR EL MENSAJE SMS MEDIANTE EL COMANDO EXTERNO enviarsms
 */
public class UtilSMS
{
	/**
	 * Envio de mensajes SMS
	 * @param telefono Numero al Cual se le enviará el mensaje de texto
	 * @param mensaje Mensaje de Texto
	 */
	public static void enviarMensaje(String telefono,String mensaje)throws IOException
	{
		// Number and text are passed as separate arguments. The process is neither awaited nor
		// read.
		Runtime.getRuntime().exec(new String[] { "enviarsms", telefono, mensaje });
	}

}

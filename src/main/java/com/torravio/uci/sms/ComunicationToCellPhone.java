package com.torravio.uci.sms;

import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.UCIException;
import com.torravio.uci.common.UciThread;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;

/**
 * Se encarga directamente de establecer la comunicación con el
 * puerto USB para poder leer y escribir sobre el mismo
 */
public class ComunicationToCellPhone extends UciThread
{
	/**
	 * Flujo de Entrada de datos
	 */
	private InputStream inputStream;
	/**
	 * Flujo de Salida de datos
	 */
	private OutputStream outputStream;
	/**
	 * Manejador del puerto donde se obtiene
	 * el telefono conectado
	 */
	private SerialPort serialPort;
	/**
	 * URL de donde se encuentra conectado el
	 * dispositivo USB de comunicacion
	 */
	private String pathPort;
	/**
	 * Mensajes SMS que envia el hilo (run): como Clave
	 * el # de telefono y como valor el mensaje
	 */
	private Map<String,String> messagesToSend;

	/**
	 * Constructor de la Clase
	 * @param pathPort URL de donde se encuentra conectado el
	 * 				   dispositivo USB de comunicacion
	 */
	public ComunicationToCellPhone(String pathPort)
	{
		this.pathPort=pathPort;
	}

	/**
	 * Constructor de la Clase para el hilo que envia los mensajes
	 * @param pathPort URL de donde se encuentra conectado el
	 * 				   dispositivo USB de comunicacion
	 * @param messagesToSend Coleccion de Mensajes SMS que envia run
	 */
	public ComunicationToCellPhone(String pathPort,Map<String,String> messagesToSend)
	{
		this.pathPort=pathPort;
		this.messagesToSend=messagesToSend;
	}


	public void openConnection() throws Exception
	{
		CommPortIdentifier portId = CommPortIdentifier.getPortIdentifier(pathPort);
		serialPort = (SerialPort)portId.open("Sms_GSM",0);
		// Mode 0 means no flow control.
		serialPort.setFlowControlMode(0);
		inputStream=serialPort.getInputStream();
	    outputStream=serialPort.getOutputStream();
	    // Ctrl-Z first ends any message entry left open on the phone, so that AT+CMGF=1 (SMS text
	    // mode) is read as a command.
	    processRequirement("\u001a",1);
	    processRequirement("AT+CMGF=1",1);
	    processRequirement("\u001a",2);
	}

	private void analizeHandShakeResponse(String response) throws Exception
	{
		if (!analizeResponse(response))
		{
			throw new UCIException("COMM",
					"EL TELEFONO CELULAR CONECTADO AL PUERTO {0} NO SOPORTA EL USO DE COMANDOS DE COMUNICACION AT",
					new Object[]{pathPort});
		}
	}

	private boolean analizeResponse(String response) throws Exception
	{
		response=response.replaceAll("\n","");
		response=response.replaceAll("\r","");
		response=response.replaceAll("\u001a","");
		response=response.toUpperCase();
		if (response.indexOf("OK")!=-1)
		{
			return true;
		}
		return false;
	}
	/**
	 * Procesa el requerimiento enviado al puerto USB.
	 * Intenta numAttempts veces hasta obtener una respuesta completa,
	 * de otro modo deja de buscar.
	 * Entre intentos espera 2 segundos si el comando lleva Ctrl-Z,
	 * 1 segundo para AT+CMGL= y AT+CMGD=, y nada en otro caso
	 * @param request
	 * @param numAttempts
	 * @return La respuesta
	 * @throws Exception si falla la comunicacion con el telefono
	 */
	private String processRequirement(String request,int numAttempts) throws Exception
	{
		// Serializes whole request/response exchanges, so the sending calls and the polling loop
		// never interleave bytes on the port.
		synchronized (this)
		{
			String answer = null;
			try
			{
				// Drops bytes left over from earlier commands, so the response read below belongs
				// to this request only.
				inputStream.skip(inputStream.available());
				UCILogger.getInstance().info("AT COMMAND REQUEST  :: " + request);
				request = request + "\r";
				outputStream.write(request.getBytes());
				outputStream.flush();
				String response="";
				// Each attempt reads only the bytes already available, without blocking. With one
				// attempt, the response is whatever arrived right after the write.
				for (int i = 0; i < numAttempts; i++)
	            {
					int numChars = inputStream.available();
					if (numChars > 0)
					{
						byte[] bb = new byte[numChars];
						inputStream.read(bb, 0, numChars);
						response=response + new String(bb);
					}
					if (breakLoop(response))
					{
						break;
					}
					sleepToWait(request);
	            }
				UCILogger.getInstance().info("AT COMMAND RESPONSE  :: " + response);
				answer = response;
			}
			catch(Exception e)
			{
				// Any I/O failure is logged and thrown to the caller.
				UCILogger.getInstance().warning("Unexpected Problem while communicating to Cell Phone");
				UCILogger.getInstance().throwing(e);
				throw e;
			}
			return answer;
		}
	}
	/**
	 * PONE EN SLEEP EL THREAD PARA ESPERAR A OTRO MENSAJE
	 * @param request
	 * @throws Exception
	 */
	private void sleepToWait(String request) throws Exception
	{
		// Character code 26 is Ctrl-Z, so any request that submits or closes a message waits 2
		// seconds between attempts.
		if (request.indexOf(26)!=-1)
		{
			Thread.sleep(2000L);
		}
		else if (request.indexOf("AT+CMGL=")!=-1 || request.indexOf("AT+CMGD=")!=-1)
		{
			Thread.sleep(1000L);
		}
	}

	/**
	 * Verfica que la respuesta este completa o la coneccion haya fallado,
	 * para dejar de esperar
	 * @param response Respuesta del telefono Celular
	 */
	private boolean breakLoop(String response) throws Exception
	{
		if (response.indexOf(">\r\n")!=-1)
		{
			return true;
		}
		if (response.indexOf("OK\r\n")!=-1)
		{
			return true;
		}
		// An ERROR counts as complete only once a line ending follows it, so the whole error line
		// gets logged.
		if (response.indexOf("ERROR")!=-1)
		{
			if (response.indexOf("\r\n",response.indexOf("ERROR")+1)!=-1)
			{
				return true;
			}
		}
		return false;
	}

	public List<String[]> getUnreadMessages() throws Exception
	{
		// 5 attempts with 1 s pauses allow about 5 s for the list to arrive.
		return formatSMSMessages2(processRequirement("AT+CMGL=\"REC UNREAD\"",5));
	}

	public void deleteReadMessage(String messageNumber) throws Exception
	{
		// messageNumber is the storage index taken from sms[0] of getUnreadMessages.
		processRequirement("AT+CMGD="+messageNumber,2);
	}
	/**
	 * Envia una coleccion de mensajes SMS al mismo tiempo
	 * Envia como Clave del Mapa, el # de telefono y como
	 * valor el mensaje
	 * @param messagesToSend Coleccion de Mensajes SMS
	 */
	public void sendMessages(Map<String,String> messagesToSend) throws Exception
	{
		for (final String number : messagesToSend.keySet()) {
		    // The number is stripped so it cannot close the quoted argument or end the command
		    // early.
		    processRequirement("AT+CMGS=\"" + toCommandArgument(number) + "\"", 1);
		    sendOnlyMessage(messagesToSend.get(number));
		    // Ctrl-Z submits the message. Up to 5 attempts at 2 s each gives about 10 s to get OK.
		    processRequirement("\u001a", 5);
		}
		// This final Ctrl-Z may wait up to 50 × 2 s = 100 s. It stops as soon as OK arrives.
		processRequirement("\u001a", 50);
	}
	/**
	 * Envia un mensaje al telefono deseado
	 * @param number Numero Celular al cual se enviara el mensaje
	 * @param message Texto a enviar
	 */
	public void sendMessage(String number,String message) throws Exception
	{
		// Longer texts go out as separate SMS. Each part is split at spaces and is shorter than
		// 150 characters.
		if (message.length()>150)
		{
			List<String> list=splitMessage2(message,150);
			UCILogger.getInstance().info("El mensaje es demasiado extenso y se dividira en "+list.size()+" Mensajes SMS");
			for (String ms:list)
			{
				sendEvaluatedMessage(number,ms);
			}
		}
		else
		{
			sendEvaluatedMessage(number,message);
		}
	}
	/** ENVIA UN MENSAJE DE ACUERDO AL MODELO DE SMS, LAS RESPUESTAS DE TIPO +CMGS,
	 * DEBEN SER ESPERADAS
	 * @param number
	 * @param message
	 * @throws Exception
	 */
	private synchronized void sendEvaluatedMessage(String number,String message) throws Exception
	{
		processRequirement("AT+CMGS=\"" + toCommandArgument(number) + "\"",1);
		sendOnlyMessage(message);
		processRequirement("\u001a", 4);
	}
	/**
	 * Quita del valor las comillas y los caracteres de control que
	 * delimitan o terminan un comando AT
	 * @param value Valor a incluir en el comando
	 * @return Valor sin dichos caracteres
	 */
	private String toCommandArgument(String value)
	{
		return value == null ? null : value.replaceAll("[\"\\r\\n\\u001a\\u001b]", "");
	}
	/**
	 * Quita del texto los caracteres que terminan o cancelan el
	 * ingreso del mensaje en el telefono
	 * @param value Texto del mensaje
	 * @return Texto sin dichos caracteres
	 */
	private String toMessageText(String value)
	{
		return value == null ? null : value.replaceAll("[\\u001a\\u001b]", " ");
	}
	/**
	 * Envia unicamente un mensaje al teléfono, no pregunta por su
	 * evaluacion
	 * @param messageToSend Mensaje a Enviar
	 */
	private void sendOnlyMessage(String messageToSend) throws Exception
	{
		// Text goes to the phone in pieces shorter than 30 characters (a longer word alone). Each
		// piece is its own request, so a carriage return follows each one.
		for (final String message : splitMessage2(toMessageText(messageToSend), 30)) {
		    processRequirement(message, 1);
		}
	}
	/**
	 * Divide el mensaje recibido en varios mensajes de a 29 caracteres
	 * @param messageToSend Mensaje a ser Dividido
	 * @return Devuelve los mensajes separados en una lista
	 */
	private List<String> splitMessage(String messageToSend) throws Exception
	{
		messageToSend=messageToSend.replaceAll("\n"," ");
		messageToSend=messageToSend.replaceAll("\r"," ");
		messageToSend=messageToSend.trim();
		List<String> l=new ArrayList<String>();
		while (messageToSend.length()>30)
		{
			l.add(messageToSend.substring(0,29));
			messageToSend=messageToSend.substring(29);
		}
		l.add(messageToSend);
		return l;
	}
	/**
	 * Divide el mensaje en partes de menos de charNumber caracteres
	 * sin cortar palabras
	 */
	private List<String> splitMessage2(String messageToSend, int charNumber) throws Exception
	{
		// Splits only at spaces, after newlines have become spaces. A piece keeps its trailing
		// space: "aa bb cc" with a limit of 30 gives one piece, "aa bb cc ". An empty or all-space
		// text throws at the first nextElement.
		List<String> l=new ArrayList<String>();
		messageToSend=messageToSend.replaceAll("\n"," ");
		messageToSend=messageToSend.replaceAll("\r"," ");
		messageToSend=messageToSend.trim();
		StringTokenizer st=new StringTokenizer(messageToSend," ");
		String m = "";
		String next  = "";
		boolean nextPending = true;
		boolean enterIf = true;
		next = (String)st.nextElement();
		while (st.hasMoreElements())
		{
			while (((m + " " + next).length() < charNumber || m.length() == 0) && enterIf)
			{
				nextPending = false;
				if(enterIf)
				{
					m=m + next+" ";
					enterIf = false;
				}
	            if (st.hasMoreElements())
		        {
	            	nextPending = true;
		        	enterIf = true;
		        	next = (String)st.nextElement();
		        }
	
			}
			l.add(m);
			m = "";
		}
		if (nextPending)
		{
			l.add(next);
		}
		
		return l;
	}
	/**
	 * Cierra todos los canales de comunicacion que mantengan respuestas
	 * pendientes por enviar, pendientes por recibir, o pendientes por procesar.
	 * Reinicia el tiempo de demora de respuesta del telefono celular
	 * @throws Exception
	 */
	public void refreshDevice() throws Exception
	{
		// Up to 6 attempts at 2 s each, so at most about 12 s.
		processRequirement("\u001a",6);
	}

	/**
	 * Habilita el uso del telefono celular para comandos AT
	 * y envio de mensajes
	 * @throws Exception
	 */
	private void enableCellPhone() throws Exception
	{
		while (!analizeResponse(processRequirement("AT+CMGF=1",10)))
		{
			processRequirement("\u001a",10);
		}
	}

	public void closeConnection() throws Exception
	{
		inputStream.close();
		outputStream.close();
		serialPort.close();
	}


	/**
	 * @return Devuelve pathPort (URL de donde se encuentra conectado el
	 * 				   		      dispositivo USB de comunicacion)
	 */
	public String getPathPort()
	{
		return pathPort;
	}

	public void run()
	{
		try
        {
	        openConnection();
	        try
	        {
		        sendMessages(messagesToSend);
	        }
	        finally
	        {
		        closeConnection();
	        }
       }
		catch(Exception e)
		{
			UCILogger.getInstance().throwing(e);
		}
	}

	/**
	 * ENCARGADO DE DAR FORMATO A LOS MENSAJES DE ENTRADA
	 * @param messages CONJUNTO DE MENSAJES
	 * @return
	 * @throws Exception
	 */
	private List<String[]> formatSMSMessages(String messages) throws Exception
	{
		List<String[]> list=new ArrayList<String[]>();
		if (messages.length()>30)
		{
			StringTokenizer st=new StringTokenizer(messages,"\n");
			if (st.hasMoreTokens())
			{
				st.nextToken();
			}
			String header="";
			while (st.hasMoreTokens())
			{
				String[] sms=new String[3];
				header = st.nextToken();
				if (!st.hasMoreTokens())
				{
					break;
				}
				sms[2] = st.nextToken().trim().replaceAll("\"","");
				sms[0] = header.substring(header.indexOf(":")+1,header.indexOf(",")).
						trim().replaceAll("\"","");
				header = header.substring(header.indexOf(",")+1);
				header = header.substring(header.indexOf(",")+1);
				if (header.indexOf(",")!=-1)
				{
					header = header.substring(0,header.indexOf(","));
				}
				sms[1] = header.replaceAll("\"","");
				list.add(sms);
			}
		}
		return list;
	}

	/**
	 * ENCARGADO DE DAR FORMATO A LOS MENSAJES DE ENTRADA
	 * @param messages CONJUNTO DE MENSAJES
	 * @return
	 * @throws Exception
	 */
	private List<String[]> formatSMSMessages2(String messages) throws Exception
	{
		List<String[]> list=new ArrayList<String[]>();
		// A reply of 30 characters or fewer yields an empty list.
		if (messages.length()>30)
		{
			// toList drops the first line (the echoed command) and the last line (the final
			// status).
			List<String> slist=toList(new StringTokenizer(messages,"\n"));
			String header="";
			for (int i=0;i<slist.size();i++)
			{
				String[] sms=new String[3];
				sms[2] = new String();
				header = slist.get(i);
				// Example: for the header +CMGL: 3,"REC UNREAD","X", sms[0] is "3" (the index used
				// to delete) and sms[1] is "X", the third field.
				sms[0] = header.substring(header.indexOf(":")+1,header.indexOf(",")).
							trim().replaceAll("\"","");
				header = header.substring(header.indexOf(",")+1);
				header = header.substring(header.indexOf(",")+1);
				if (header.indexOf(",")!=-1)
				{
					header = header.substring(0,header.indexOf(","));
				}
				sms[1] = header.replaceAll("\"","");
				int j;
				for (j=i+1;j<slist.size();j++)
				{
					if (slist.get(j).indexOf("+CMGL:")!=-1 || slist.get(j).indexOf("REC UNREAD")!=-1)
					{
						i=j-1;
						break;
					}
					else
					{
						if (sms[2].compareTo("")==0)
						{
							sms[2] = slist.get(j).trim().replaceAll("\"","");
						}
						else
						{
							// A body spread over several lines is joined with '\r'.
							sms[2] = sms[2] + '\r' + slist.get(j).trim().replaceAll("\"","");
						}
					}
				}
				// Moves i to the line before the next header, so the loop's i++ lands on that
				// header.
				i=j-1;
				list.add(sms);
			}
		}
		return list;
	}
	/**
	 * RETORNA UNA COLECCION DE STRINGS A PARTIR DE UN STRING TOKEN,
	 * OMITIENDO EL PRIMERO Y EL ULTIMO
	 * @param st
	 * @return
	 * @throws Exception
	 */
	private List<String> toList(StringTokenizer st) throws Exception
	{
		List<String> list=new ArrayList<String>();
		if (st.hasMoreTokens())
		{
			st.nextToken();
		}
		while (st.hasMoreTokens())
		{
			String s=st.nextToken();
			if (!st.hasMoreTokens())
			{
				break;
			}
			list.add(s);
		}
		return list;
	}

	public static void main(String[] args)
	{
		try
        {
			ComunicationToCellPhone cm=new ComunicationToCellPhone("/dev/ttyACM0");
			cm.openConnection();
			String mes = cm.processRequirement("AT+CMGL=\"ALL\"",5);
			for (String[] s:cm.formatSMSMessages2(mes))
			{
				System.out.println(s[0]);
				System.out.println(s[1]);
				System.out.println(s[2]);
			}
			cm.closeConnection();
        }
		catch(Exception e)
		{
			UCILogger.getInstance().throwing(e);
		}
	}
}

/*
 * Runs one message received from a device through the processor class chosen by the channel. It
 * then either hands the message to a send that is waiting for its identifier, or routes the
 * processor's answer to a device. The processor is built by reflection from a fixed package prefix
 * plus the channel code. It receives an ActiveMQ object message with id, server, channel and
 * device properties and reports the identifier used to find a waiting send. When a Rq/Rs reader
 * thread ends without a reply to its own device, the finally block releases its connection.
 */
package com.torravio.uci.server;

import com.torravio.uci.client.ProcessMessage;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.server.sender.MessageSender;
import com.torravio.uci.server.tcp.rqrs.ReaderRqRs;
import com.torravio.uci.server.tcp.rqrs.UCIListenerRqRs;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.activemq.command.ActiveMQObjectMessage;

/**
 * Procesa un mensaje recibido por un dispositivo con el procesador de su canal
 * (com.torravio.uci.core.UCI + canal): si un envio espera ese identificador, el mensaje es su
 * respuesta; si no, la respuesta del procesador va al dispositivo que indica.
 */
public class ConnectionProcesor {

	private static final String PROCESSOR_PACKAGE = "com.torravio.uci.core.UCI";

	private final Serializable message;
	private final Controlador source;
	/**
	 * Starts as the source device name and can be replaced with setIden before run; it goes out as
	 * the "id" property both to the processor and on the answer.
	 */
	private String iden;

	public ConnectionProcesor(Serializable message, Controlador source) {
		this.message = message;
		this.source = source;
		this.iden = source.getDispositivo();
	}

	public void setIden(String iden) {
		this.iden = iden;
	}

	public void run() {
		UCILogger log = UCILogger.getInstance();
		boolean answered = false;
		try {
			String channel = source.getChannel();
			// For channel "X" the class is com.torravio.uci.core.UCIX; it needs a no-argument
			// constructor and must implement ProcessMessage, otherwise the exception is only
			// logged.
			ProcessMessage processor = (ProcessMessage) Class.forName(PROCESSOR_PACKAGE + channel).getDeclaredConstructor().newInstance();
			ActiveMQObjectMessage data = new ActiveMQObjectMessage();
			data.setObject(message);
			data.setStringProperty("id", iden);
			data.setStringProperty("SERVER", UCIServer.getServerName());
			data.setStringProperty("CHANNEL", channel);
			data.setStringProperty("DISPOSITIVO", source.getDispositivo());
			processor.setData(data);
			processor.setMessageData(message);
			processor.setSource(UCIServer.getServerName(), channel, source.getDispositivo());

			// If a send is registered under the processor's identifier, this message is its reply
			// and is not processed any further.
			MessageSender sender = MessageSender.getWaiting(processor.getIdentifier());
			if (sender != null) {
				processor.serializableToMessage(message, channel, source.getDispositivo(), sender.getData());
				sender.deliver(message);
				return;
			}

			ActiveMQObjectMessage response = new ActiveMQObjectMessage();
			Properties properties = new Properties();
			properties.put("id", iden);
			// A false result ends the work with at most a warning, and nothing is sent back.
			if (!processor.process(response, properties)) {
				if (processor.getErrorMessage() != null) {
					log.warning("Canal " + channel + ": " + processor.getErrorMessage());
				}
				return;
			}
			Serializable answer = response.getObject();
			if (answer == null) {
				return;
			}
			String toChannel = response.getStringProperty("CHANNEL");
			String toDevice = response.getStringProperty("DISPOSITIVO");
			Controlador target = source;
			// The answer returns to the source unless both properties are set and name a different
			// channel/device pair; getDevice throws if that pair is not loaded.
			if (toChannel != null && toDevice != null && !(toChannel.equals(channel) && toDevice.equals(source.getDispositivo()))) {
				target = UCIServer.getInstance().getDevice(toChannel, toDevice);
			}
			for (Enumeration<?> names = response.getPropertyNames(); names.hasMoreElements();) {
				String name = (String) names.nextElement();
				properties.put(name, String.valueOf(response.getObjectProperty(name)));
			}
			// Set again after copying the response properties, so an "id" set by the processor is
			// overwritten with iden.
			properties.put("id", iden);
			// Only an answer sent back to the source counts, so the finally block does not release
			// a reader that is being answered.
			answered = target == source;
			target.sendMessage(answer, properties);
		} catch (Exception e) {
			log.throwing(e);
		} finally {
			// un lector Rq/Rs al que no se respondio libera su conexion, como al enviarle la respuesta
			if (!answered && source instanceof UCIListenerRqRs && Thread.currentThread() instanceof ReaderRqRs) {
				try {
					((UCIListenerRqRs) source).remove((ReaderRqRs) Thread.currentThread());
				} catch (Exception e) {
					log.throwing(e);
				}
			}
		}
	}
}

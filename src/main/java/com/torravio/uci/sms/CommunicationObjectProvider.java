package com.torravio.uci.sms;

import com.torravio.common.conectivity.HbSession;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.uci.Tdevice;
import com.torravio.uci.client.DeviceAddress;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.UCIException;
import com.torravio.uci.server.sender.MessageSender;
import com.torravio.uci.server.sender.SendType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

/**
 * Objeto Singleton que se encarga de escoger cual es el DEVICE disponible para usar
 * y de enviar el mensaje
 */
public final class CommunicationObjectProvider
{
	//	LISTA DE DISPOSITIVOS DE COMUNICACION  DISPONIBLES COM
	private List<Tdevice> devices;
	//	LISTA DE DISPOSITIVOS USADOS RECIENTEMENTE
	private List<String> usedDevices;
	//	CONSULTA
	public final static String DEVICES="from com.torravio.hb.persistence.uci.Tdevice o where o.pk.ccanal='COM' and o.enlinea='1' ";
	//	INSTANCIA DEL OBJETO
	private static CommunicationObjectProvider instance = null;
	//	OBTIENE LA INSTANCIA UNICA
	public static CommunicationObjectProvider getInstance() throws Exception
	{
		// The lock covers both the null check and the creation, so concurrent first callers all
		// get the same single instance.
		synchronized (CommunicationObjectProvider.class)
		{
				if (instance == null)
				{
					instance = new CommunicationObjectProvider();
				}
		}
		return instance;
	}
	private CommunicationObjectProvider() throws Exception
	{
		try
		{
		    getAvailableCommunicationDevices(); //BUSCA LOS DISPOSITIVOS QUE ESTAN EN LINEA.
		    usedDevices = new ArrayList<String>();
		}
		catch (Exception e)
		{
			UCILogger.getInstance().throwing(e);
			// Sin la lista no se crea la instancia; la siguiente llamada vuelve a consultar.
			throw e;
		}
	}
	/**
	 * OBTIENE LA LISTA DE DISPOSITIVOS QUE ESTAN EN LINEA PARA MANDAR MENSAJES
	 * @throws Exception
	 */
	private void getAvailableCommunicationDevices()  throws Exception
	{
		Session session = HbSession.getInstance().getSession();
		try
		{
			UtilHB utilHB = new UtilHB(session);
			utilHB.setSentence(DEVICES);
			// The device list is loaded only once, when the instance is built. Devices that come
			// online later are not picked up.
			devices = utilHB.getList();
		}
		finally
		{
		    session.close();
		}
	}
	/**
	 * BUSCA EL PRIMER DISPOSITIVO DISPONIBLE QUE NO SE HA USADO;
	 * SI TODOS FUERON USADOS, REINICIA LA LISTA Y DEVUELVE EL PRIMERO
	 * @return
	 * @throws Exception
	 */
	private Tdevice getAvailableDevice() throws Exception
	{
		Tdevice selectedDevice = null;
		if (devices.size() > 0)
		{
			String name = "";
			for (Tdevice tdevice : devices)
	        {
				name = tdevice.getPk().getCdispositivo();
				if (!isUsed(name))
				{
					selectedDevice = tdevice;
					usedDevices.add(name);
					return selectedDevice;
				}
            }
			// Every online device has been used, so the rotation restarts. With devices A and B
			// the order is A, B, A, A, B, A, because the pick made after clearing is not recorded.
			usedDevices.clear();
			return devices.get(0);
		}
		else
		{
			// An empty list of online devices fails every send with this exception.
			throw new UCIException("UCI", "Sin dispositivos de Comunicacion SMS");
		}
	}

	/**
	 * revisa si el dispositivo fue usado recientemente
	 * @param deviceName
	 * @return
	 * @throws Exception
	 */
	private boolean isUsed(String deviceName) throws Exception {
	    for (final String name : usedDevices) {
		// Device codes match only when they are exactly equal, case included.
		if (deviceName.compareTo(name) == 0) {
		    return true;
		}
	    }
	    return false;
	}

	/**
	 * ENVIA EL MENSAJE AL NUMERO INDICADO USANDO EL PRIMER DISPOSITIVO DISPONIBLE
	 * @param number
	 * @param message
	 * @throws Exception
	 */
	public void sendMessage(String number, String message) throws Exception
	{

	    final Tdevice device = getAvailableDevice();
	    // The keys "phone" and "msg" are the ones UCISMS.sendMessage reads from the map.
	    final Map<String, String> m = new HashMap<String, String>();
	    m.put("phone", number);
	    m.put("msg", message);
	    final Serializable request = (Serializable) m;

	    final DeviceAddress address = new DeviceAddress(device.getPk().getCcanal(),
		    device.getPk().getCdispositivo());
	    final MessageSender snd = new MessageSender(request, number, address, 50, SendType.ADVICE);
	    snd.send();
	}
}

/*
 * Keeps one TCP socket to the endpoint configured under UCI1Channel and sends and receives
 * messages over it. Connection settings come from the PARAMETROS entry, which TCPUtil parses into
 * properties that also steer how messages are written and read.
 */
package com.torravio.uci.core.fit.uci.monitor;

import com.torravio.common.properties.PropertiesHandler;
import com.torravio.uci.client.UCILogger;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Properties;

import org.apache.commons.configuration.Configuration;

public final class RouteToUCI1
{
    private Properties properties;
    private TCPUtil util = TCPUtil.getInstance();
    private Socket client;
    private InputStream in;
    private OutputStream out;

    /**
     * The socket is opened here, so a missing configuration or an unreachable host makes
     * construction fail.
     */
    public RouteToUCI1() throws Exception
	{
		connect();
	}
	
	private void setProperties() throws Exception
	{
		Configuration ph = PropertiesHandler.getConfig("UCI1Channel"); 
		properties = util.processParametersTCP(ph.getString("PARAMETROS"));
	}
	
	public void connect() throws Exception
	{			
		this.setProperties();
		UCILogger.getInstance().info(">>>>>>>>>>>>>>>>>>>Properties "+this.properties);
    	// TCP_PORT must parse as an integer, otherwise Integer.valueOf throws
    	// NumberFormatException.
    	client = new Socket(this.properties.getProperty(TCPUtil.TCP_IP), Integer.valueOf(this.properties.getProperty(TCPUtil.TCP_PORT)));
    	in = client.getInputStream();
    	out = client.getOutputStream();		
	}
	
    public void writeToChannel(String message) throws Exception 
    {
    	util.write(out, message, this.properties);   	
    }

    public String readFromChannel() throws Exception 
    {
    	return util.read(in, this.properties).toString();
    }

    public void closeConnection() throws Exception
    {
    	// Closing the socket also closes the in and out streams taken from it.
    	client.close();
    }	
	
}

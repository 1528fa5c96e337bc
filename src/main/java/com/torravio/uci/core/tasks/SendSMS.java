/*
 * Sends one SMS for each line of a text file whose lines have the form phone|message, using the
 * CommunicationObjectProvider singleton. execute delegates to manage and returns "<count> SMS
 * enviados", or only the exception's message if manage raises any Exception.
 */
package com.torravio.uci.core.tasks;

import com.torravio.uci.client.ToDo;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.sms.CommunicationObjectProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class SendSMS implements ToDo {

	public String execute(String pParamaters) throws Exception {
		String data = null;

		try {
			data = this.manage(pParamaters) + " SMS enviados";
		} catch (Exception e) {
			data = e.getMessage();
		}
		return data;
	}

	private int manage(String pFile) throws Exception {

		UCILogger.getInstance().info("Reading SMSs From file " + pFile);
		String phone;
		String msg;
		int count = 0;
		// open and read the file
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(new FileInputStream(new File(pFile))));
		try {
			String data = "";
			do {
				data = reader.readLine();
				// Reading stops at end of file or at the first empty line, so lines after a blank
				// line are never sent.
				if (data != null && data.compareTo("") != 0) {
					// The line is split on a literal pipe, and a line without one throws at
					// par[1]; messages sent before it stay sent.
					String[] par = data.split("\\|");
					phone = par[0];
					msg = par[1];
					// Send the message to the SMS Provider
					CommunicationObjectProvider provider = CommunicationObjectProvider
							.getInstance();
					provider.sendMessage(phone, msg);
					count++;
				}
			} while (data != null && data.compareTo("") != 0);

		} finally {
			reader.close();
		}
		return count;
	}

}

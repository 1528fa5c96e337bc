// Stand-in for the core banking framework's MessageIdGenerator (outside code that cannot be had):
// unique message ids, prefix + time to the millisecond + a counter.
package com.torravio.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class MessageIdGenerator {

	private static final MessageIdGenerator INSTANCE = new MessageIdGenerator();

	private int counter = new Random().nextInt(10000);

	public static MessageIdGenerator getInstance() {
		return INSTANCE;
	}

	public synchronized String generateId(String pPrefix) {
		this.counter = (this.counter + 1) % 10000;
		String time = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
		return (pPrefix == null ? "" : pPrefix) + time + String.format("%04d", this.counter);
	}
}

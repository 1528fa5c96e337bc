/*
 * Converts between detail XML and SWIFT messages for manual checking: each direction puts a
 * session from HbSession into Helper, parses a fixed local file with one parser, maps it onto a
 * parser of the other format and logs the serialized result between pipe marks; main runs only the
 * detail-to-SWIFT direction.
 */
package com.torravio.uci.test;

import com.torravio.common.FileHelper;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.dto.management.Detail;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.core.transform.mapping.Mapper;
import com.torravio.uci.core.transform.parser.DetailParser;
import com.torravio.uci.core.transform.parser.Parser;
import com.torravio.uci.swift.FITSwiftParser;

public class SwiftTest {

	public static void main(String[] args) {
		try {
			SwiftTest st = new SwiftTest();
			st.detailToSwift();
		} catch (Exception e) {
			UCILogger.getInstance().throwing(e);
		}
	}

	public void detailToSwift() throws Exception {
		try {
			HbSession hb = HbSession.getInstance();
			Helper.setSession(hb.getSession());
			Detail detail = Detail.valueOf(FileHelper
					.readFile("/home/testuser/temp/swift/swift.xml"));
			DetailParser dp = new DetailParser();
			dp.parse(detail);
			FITSwiftParser sp = new FITSwiftParser();
			map(dp, sp);
		} finally {
			// Runs even when reading, parsing or mapping throws.
			Helper.closeSession();
		}
	}

	private void map(Parser pOrigin, Parser pDestiny) throws Exception {
		Mapper map = new Mapper(pOrigin, pDestiny);
		// Output comes from the destination parser, so its format follows pDestiny.
		Object serialized = map.getDestiny().serialize();
		if (serialized instanceof Detail) {
			UCILogger.getInstance().info("|"
					+ ((Detail) serialized).toErrorXml() + "|");
		} else {
			UCILogger.getInstance().info("|" + serialized.toString() + "|");
		}
	}

	public void swiftToDetail() throws Exception {
		try {
			HbSession hb = HbSession.getInstance();
			Helper.setSession(hb.getSession());
			DetailParser dp = new DetailParser();
			FITSwiftParser sp = new FITSwiftParser();
			// Only the SWIFT parser gets input; the DetailParser stays unparsed as the mapping
			// target.
			sp.parse(FileHelper.readFile("/home/testuser/temp/swift/MT103.so.txt"));
			map(sp, dp);
		} finally {
			Helper.closeSession();
		}
	}

}

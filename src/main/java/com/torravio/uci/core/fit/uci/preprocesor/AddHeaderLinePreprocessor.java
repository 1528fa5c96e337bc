/*
 * Reuses the parent reader's header capture and field splitting, but returns each data line as the
 * stored header fields joined by the separator, then a newline, then the line's own fields joined
 * the same way.
 */
package com.torravio.uci.core.fit.uci.preprocesor;

import java.io.InputStreamReader;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class AddHeaderLinePreprocessor extends HeaderTagPreprocesor{
	
	public AddHeaderLinePreprocessor(InputStreamReader in) {
		super(in);
	}

	@Override
	protected String processLine(String pLine, String tagSplit) {
		if (pLine == null) {
			return null;
		}

		List<String> fields = lineToList(pLine, tagSplit);
		String data = "";

		data=data.concat(StringUtils.join(fHeader, tagSplit));

		// The newline puts header and data on separate lines inside the single string that is
		// returned.
		data=data.concat("\n");

		data = data.concat(StringUtils.join(fields, tagSplit));

		return data;
	}
}

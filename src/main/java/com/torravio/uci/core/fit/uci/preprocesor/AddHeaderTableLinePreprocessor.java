/*
 * A reader that takes the first two lines of the stream as headers: one of table names and one of
 * field names. It returns every later data line with both headers in front of it, each on its own
 * line. The separator is looked up again on every readLine call, from the message structure named
 * by the request's "EST" field. If that lookup fails or holds zero, the separator is empty and
 * lines are not split.
 */
package com.torravio.uci.core.fit.uci.preprocesor;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.uci.Tmessagestructure;
import com.torravio.hb.persistence.uci.TmessagestructureKey;
import com.torravio.uci.core.fit.RequestData;
import com.torravio.util.Debug;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class AddHeaderTableLinePreprocessor extends BufferedReader {
	/**
	 * Both raw header lines stay null until the first readLine, and the null checks below rely on
	 * that so headers are captured only once.
	 */
	protected String tableNamesHeader=null;
	protected String fieldNamesHeader=null;
	protected List<String> lHeaderTables=new ArrayList<>();
	protected List<String> lHeaderFields=new ArrayList<>();
	
	public AddHeaderTableLinePreprocessor(InputStreamReader in) {
		super(in);
	}	
	
	@Override
	public String readLine() throws IOException{
		String tagSplit=obtainTagSplit();
		String line=super.readLine();
		// Example with separator ";" and input lines "T1;T2", "F1;F2", "a;b", "c;d": the first
		// call returns "T1;T2\nF1;F2\na;b", and the second returns "T1;T2\nF1;F2\nc;d".
		if(tableNamesHeader==null){
			tableNamesHeader=line;
			lHeaderTables=lineToList(tableNamesHeader, tagSplit);
			line=super.readLine();
		}
		if(fieldNamesHeader==null){
			fieldNamesHeader=line;
			lHeaderFields=lineToList(fieldNamesHeader, tagSplit);
			line=super.readLine();
		}
		line=processLine(line,tagSplit);
		return line;
	}
	
	protected List<String> lineToList(String pData,String tagSplit){
		List<String> data=new ArrayList<>();
		if(pData==null){
			return data;
		}
		
		if(StringUtils.isEmpty(tagSplit)){
			data.add(pData);
			return data;
		}
		// The separator is split on as plain text, and trailing empty fields are kept. The list
		// it returns is fixed-size.
		data=Arrays.asList(pData.split(Pattern.quote(tagSplit), -1));
		return data;
	}

	protected String obtainTagSplit(){
		// A failure anywhere in the lookup is logged and leaves the code at 0, which gives an
		// empty separator. This covers a missing request, a missing field or a missing structure
		// row. Any non-zero code becomes a one-character separator.
		int caracterdefin=0;
		String stringCaracterfin="";
		try{
			// Obtenemos estructura...
			Detail pDetail=RequestData.getOriginalRequest().cloneMe();
			String structure=(String)pDetail.findFieldByName("EST").getValue();		
			TmessagestructureKey key=new TmessagestructureKey(structure, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);		
			Tmessagestructure structureData = Helper.getSession().get(Tmessagestructure.class,key);
			if(structureData.getCaracterdefin()!=null){
				caracterdefin=structureData.getCaracterdefin();
			}
		}catch (Exception e) {
			Debug.error(e);
		}
		stringCaracterfin=caracterdefin!=0?stringCaracterfin+(char)caracterdefin:stringCaracterfin;
		return stringCaracterfin;
	}
	
	
	protected String processLine(String pLine, String tagSplit) {
		if (pLine == null) {
			return null;
		}

		List<String> fields = lineToList(pLine, tagSplit);
		String data = "";

		data=data.concat(StringUtils.join(lHeaderTables, tagSplit));

		data=data.concat("\n");
		
		data=data.concat(StringUtils.join(lHeaderFields, tagSplit));

		data=data.concat("\n");

		data = data.concat(StringUtils.join(fields, tagSplit));

		return data;
	}

}

/*
 * A reader that prefixes every data line with the uploaded file's name and the separator. The name
 * comes from the request's "FILE" field with .txt or .TXT removed. It is resolved once, on the
 * first readLine. The separator comes from the message structure named by the "EST" field and is
 * looked up on every call. It falls back to an empty string on failure or a zero code.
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

public class FileNamePreprocesor extends BufferedReader{

	private String header = null;
	/**
	 * replaceAll removes every occurrence, not only a trailing extension, so "pagos.TXT" becomes
	 * "pagos" and "a.txtb.txt" becomes "ab".
	 */
	private final static String REGEX_TXT = "\\.txt|\\.TXT";

	public FileNamePreprocesor(InputStreamReader in) {
		super(in);
	}
	@Override
	public String readLine() throws IOException {
		String tagSplit = obtainTagSplit();
		String line = super.readLine();
		if (header == null) {
			Detail pDetail = null;
			String filename = null;
			try {
			    pDetail = RequestData.getOriginalRequest().cloneMe();
			    filename = (String) pDetail.findFieldByName("FILE").getValue();
			} catch (Exception e) {
			    Debug.error(e);
			}
			header = filename.replaceAll(REGEX_TXT, "");
		}
		line = processLine(line, tagSplit);
		return line;
	}

	private String obtainTagSplit(){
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
	
	private String processLine(String pLine, String tagSplit) {
        // Example: header "pagos", separator "|" and line "1|2" give "pagos|1|2"; with an empty
        // separator the name and the line are joined directly.
        return pLine == null ? null : header.concat(tagSplit).concat(pLine);
    }
}

/*
 * A reader that treats the first line of the stream as a header and puts the header's fields in
 * front of every later line's fields. The separator is the single character whose code is stored
 * on the message structure named by the request's "EST" field. It is looked up again on every
 * readLine. Subclasses override processLine to change how header and line are combined, and read
 * the split header from fHeader.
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
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class HeaderTagPreprocesor extends BufferedReader {
	protected String header=null;
	protected List<String> fHeader=new ArrayList<>();
	
	public HeaderTagPreprocesor(InputStreamReader in) {
		super(in);
	}	
	
	@Override
	public String readLine() throws IOException{
		String tagSplit=obtainTagSplit();
		String line=super.readLine();
		// The first line is consumed as the header and is never returned itself, so the caller
		// receives the second line first.
		if(header==null){
			header=line;
			fHeader=lineToList(header, tagSplit);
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
		}else{
			// The separator is taken literally; split drops trailing empty fields, e.g. "a;b;;"
			// gives [a, b].
			String st[]=pData.split(Pattern.quote(tagSplit));
			for(String string:st){
				data.add(string);
			}
		}
		return data;
	}

	protected String obtainTagSplit(){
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

		// Each field, header and data alike, is followed by the separator, so the result ends with
		// one: header "A;B" and line "1;2" give "A;B;1;2;". With an empty separator, the header
		// and the line are simply concatenated.
		for(int i=0;i<fHeader.size();i++){
			data=data.concat(fHeader.get(i));
			data=StringUtils.isEmpty(tagSplit)?data:data.concat(tagSplit);
		}
		
		for(String campo:fields){
			data=data.concat(campo);
			data=StringUtils.isEmpty(tagSplit)?data:data.concat(tagSplit);
		}

		return data;
	}
}

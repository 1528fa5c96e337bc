/*
 * Lists the devices of a channel that are registered in the database but missing from the services
 * the monitor server reports, writing one row per missing device into table A. getService reads
 * device codes by channel through HQL, and Manager.getServicesList fetches the live services with
 * wildcard "%". Each database code is compared to every service's NAME, and table B's PARAMETRO17
 * receives the url.
 */
package com.torravio.uci.core.fit.uci.monitor;

import com.torravio.common.hb.UtilHB;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

import java.util.List;
import java.util.Map;

public class DisableService {

    private static final String HQL_SERVICE = "SELECT td.pk.cdispositivo "
            + "FROM com.torravio.hb.persistence.uci.Tdevice td "
            + "WHERE td.pk.ccanal = :channel";
    
	public Detail getDisableService(Detail pDetail, String url) throws Exception {

		GeneralResponse gr = new GeneralResponse("0");
		gr.setUserMessage("TRANSACCION REALIZADA CORRECTAMENTE");

		Field field = null;
		String channel = (String) pDetail.findFieldByName("CANAL").getValue();
		Manager manager = new Manager(url);
		manager.setChannel(channel);
		List list = manager.getServicesList("%", "0", "0", "0");

		List serviceList = getService(channel);

		Table table;
		Record record;
		Map m;

		table = pDetail.findTableByAlias("A");
		// The first record is kept as a template before the table is cleared, so every new row
		// copies its field layout.
		record = table.findRecordByNumber(0);
		table.clearRecords();
		int counter = 0;

		for (Object object : serviceList) {
		    boolean flag = false;
    		for (Object obj : list) {
                m = (Map) obj;
                // A match on any service sets the flag, and the scan runs over the whole list
                // without stopping early. Example: database codes D1 and D2 with one service named
                // D1 give a single row holding D2, numbered 0.
                if (object.equals(m.get("NAME"))) {
                    flag = true;
                }
    		}
    		if (!flag) {
    		    Record rec = record.cloneMe();
    		    rec.setNumber(counter++);
                field = rec.getFields().get(0);
                field.setValue(object);
                table.addRecord(rec);
    	    }
		}

		Table t = pDetail.findTableByAlias("B");
		Record r = t.findRecordByNumber(0);
		Field f = r.findFieldByName("PARAMETRO17");
		f.setValue(url);

		pDetail.setResponse(gr);
		return pDetail;
	}

	   /**
	    * Returns the cdispositivo values of Tdevice rows whose ccanal equals the channel, which is
	    * bound as a named parameter.
	    */
	   private List<String> getService(String channel) throws Exception {
	        UtilHB utilHB = new UtilHB();
	        utilHB.setSentence(HQL_SERVICE);
	        utilHB.setString("channel", channel);
	        return utilHB.getList();
	    }
}

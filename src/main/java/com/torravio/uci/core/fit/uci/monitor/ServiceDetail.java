/*
 * Fills table A of a detail with the monitor server's status for one service, selected by the
 * DISPOSITIVO field within the CANAL channel. The reply Map from Manager.getServiceDetail is
 * copied into the first record of table A by column position, with STATUS and CONNECT turned into
 * flags. The url is stored in PARAMETRO17 of table B's first record.
 */
package com.torravio.uci.core.fit.uci.monitor;

import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

import java.util.Map;

public class ServiceDetail {

    public Detail getServiceDetail(Detail pDetail, String url) throws Exception {

        GeneralResponse gr = new GeneralResponse("0");
        gr.setUserMessage("TRANSACCION REALIZADA CORRECTAMENTE");

        Field field = null;
        String channel = (String) pDetail.findFieldByName("CANAL").getValue();
        String device = (String) pDetail.findFieldByName("DISPOSITIVO")
                .getValue();
        Manager manager = new Manager(url);
        manager.setChannel(channel);
        Map map = manager.getServiceDetail(device);

        Table table;
        Record record;
        String status;

        table = pDetail.findTableByAlias("A");
        // The first record is taken before clearing and added back at the end, so table A ends
        // with this one record, whose field order must match the positions below.
        record = table.findRecordByNumber(0);
        table.clearRecords();

        status = (String) map.get("STATUS");
        // Only the exact string "true" gives "1"; anything else leaves an empty string, not "0".
        // STATUS must be present, since compareTo is called on it.
        if (status.compareTo("true") == 0) {
            field = record.getFields().get(0);
            field.setValue("1");
        } else {
            field = record.getFields().get(0);
            field.setValue("");
        }

        field = record.getFields().get(1);
        field.setValue(map.get("DESCRIPTION"));
        String connected;
        connected = (String) map.get("CONNECT");
        // Same rule for CONNECT, written to the third column.
        if (connected.compareTo("true") == 0) {
            field = record.getFields().get(2);
            field.setValue("1");
        } else {
            field = record.getFields().get(2);
            field.setValue("");
        }

        // Columns three to thirteen take the raw reply values in this order; a missing key stores
        // null.
        field = record.getFields().get(3);
        field.setValue(map.get("INIT DATE"));
        field = record.getFields().get(4);
        field.setValue(map.get("INPUT COUNT"));
        field = record.getFields().get(5);
        field.setValue(map.get("OUTPUT COUNT"));
        field = record.getFields().get(6);
        field.setValue(map.get("LAST INPUT"));
        field = record.getFields().get(7);
        field.setValue(map.get("LAST OUTPUT"));
        field = record.getFields().get(8);
        field.setValue(map.get("LAST INPUT DATE"));
        field = record.getFields().get(9);
        field.setValue(map.get("LAST OUTPUT DATE"));
        field = record.getFields().get(10);
        field.setValue(map.get("PARAMETERS"));
        field = record.getFields().get(11);
        field.setValue(map.get("GROUPING"));
        field = record.getFields().get(12);
        field.setValue(map.get("INIT"));
        field = record.getFields().get(13);
        // This key is lowercase and dotted, unlike the others read above.
        field.setValue(map.get("service.extra"));

        table.addRecord(record);

        Table t = pDetail.findTableByAlias("B");
        Record r = t.findRecordByNumber(0);
        Field f = r.findFieldByName("PARAMETRO17");
        f.setValue(url);

        pDetail.setResponse(gr);
        return pDetail;
    }

}

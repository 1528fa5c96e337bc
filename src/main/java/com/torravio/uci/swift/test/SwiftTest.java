/*
 * Manual driver that turns a stored Detail into SWIFT text and persists its tables, and can also
 * map a SWIFT file back into a Detail. main runs only the Detail-to-SWIFT path: a session is
 * attached to Helper first, then parsing, mapping and the file write happen, then each writable
 * table is processed in its own transaction, and the session is closed in a finally block whatever
 * happens.
 */
package com.torravio.uci.swift.test;

import com.torravio.common.FileHelper;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.maintenance.Maintenance;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.core.transform.mapping.Mapper;
import com.torravio.uci.core.transform.parser.DetailParser;
import com.torravio.uci.core.transform.parser.Parser;
import com.torravio.uci.swift.FITSwiftParser;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class SwiftTest {

    private HbSession hb = HbSession.getInstance();

    public SwiftTest() throws Exception {
        super();
    }

    public static void main(String[] args) {
        try {
            final SwiftTest st = new SwiftTest();
            st.detailToSwift();
        } catch (final Exception e) {
            UCILogger.getInstance().throwing(e);
        }
    }

    public void detailToSwift() throws Exception {
        try {
            this.hb = HbSession.getInstance();
            Helper.setSession(this.hb.openSession());
            // The Detail XML comes from a fixed local path and is parsed before mapping; the
            // resulting message is written to another fixed path.
            final Detail detail = Detail.valueOf(FileHelper.readFile("C:/debug2/swift.xml"));
            final DetailParser dp = new DetailParser();
            dp.parse(detail);
            final FITSwiftParser sp = new FITSwiftParser();
            final String mensajeSwift = this.map(dp, sp);
            FileHelper.writeFile("C:/debug2/mt103.txt", mensajeSwift);
            final Session session = HbSession.getInstance().getSession();
            for (final Table table : detail.getTables()) {
                // Read-only tables are skipped, and when the Detail's reverse flag equals "1"
                // every table is skipped, so nothing is persisted.
                if (table.isReadonly() || (detail.getReverse() != null && detail.getReverse().compareTo("1") == 0)) {
                    continue;
                }
                // Each table gets its own transaction, committed on the session and then through
                // Helper before the next table starts.
                final Transaction transaction = session.beginTransaction();
                this.processTable(table);
                transaction.commit();
                Helper.commitTransaction();
            }
        } finally {
            Helper.closeSession();
        }
    }

    private void processTable(Table pTable) throws Exception {
        // Only the first record is touched: it gets DESCRIPCION set to "des", but if it has no
        // fields the table is left unprocessed; a table with no records still goes to Maintenance.
        if (pTable.getRecordCount() > 0) {
            Record r = pTable.getRecords().iterator().next();
            if (r.getFields().size() < 1) {
                return;
            }
            r.setValue("DESCRIPCION", "des");
        }
        Maintenance m = new Maintenance(pTable, false);
        m.process();
    }

    private String map(Parser pOrigin, Parser pDestiny) throws Exception {
        final Mapper map = new Mapper(pOrigin, pDestiny);
        // The destination parser serialises the mapped data; a Detail result is logged as its
        // error XML and anything else via toString, and toString is returned either way.
        final Object serialized = map.getDestiny().serialize();
        if (serialized instanceof Detail) {
            UCILogger.getInstance().info("|" + ((Detail) serialized).toErrorXml() + "|");
        } else {
            UCILogger.getInstance().info("|" + serialized.toString() + "|");
        }
        return serialized.toString();
    }

    public void swiftToDetail() throws Exception {
        try {
            final DetailParser dp = new DetailParser();
            final FITSwiftParser sp = new FITSwiftParser();
            // The mapped Detail is only logged inside map; it is neither returned nor saved.
            sp.parse(FileHelper.readFile("/home/testuser/temp/swift/MT103.so.txt"));
            this.map(sp, dp);
        } finally {
            Helper.closeSession();
        }
    }

}

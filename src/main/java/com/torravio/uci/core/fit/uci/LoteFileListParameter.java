/*
 * Lists the entries of the folder named by the RUTALISTAS parameter for the detail's company. Each
 * name becomes a NAME record in the detail's FILES table, and the table's earlier records are
 * cleared first. A success response with code "0" is then set.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.exception.ExceptionHandler;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.general.ParameterHelper;
import com.torravio.uci.client.UCILogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LoteFileListParameter extends DetailProcess {
    @Override
    public boolean process() {
        try {
            Detail pDetail = detail;
            List<String> files = getFileList();
            // The request must already carry a FILES table. A missing table fails with a
            // NullPointerException, which the catch reports as an error response.
            Table t = pDetail.findTableByName("FILES");
            t.clearRecords();
            for (Iterator<String> i = files.iterator(); i.hasNext();) {
                 String fileName = i.next();
                 Record r = new Record();
                 r.addField(new Field("NAME", fileName));
                 t.addRecord(r);
            }
            pDetail.setResponse(new GeneralResponse("0"));
            return true;
        } catch (Exception e) {
            e.printStackTrace(System.err);
            ExceptionHandler eh = new ExceptionHandler(e, "es");
            detail.setResponse(eh.manage());
        }
        return false;
    }
    
    public List<String> getFileList() throws Exception {
        List<String> data = new ArrayList<String>();
        String path = ParameterHelper.getInstance().obtainParameterText("RUTALISTAS", super.getDetail().getCompany());
        UCILogger.getInstance().warning("Ruta de Archivos " + path);
        File dir = new File(path);
        // File.list returns null when the path is not a readable directory, which makes the loop
        // throw. Subdirectory names are included, and the order is whatever the file system
        // returns.
        String[] fList = dir.list();
        for (String fileName : fList) {
            data.add(fileName);
        }
        return data;
    }

}

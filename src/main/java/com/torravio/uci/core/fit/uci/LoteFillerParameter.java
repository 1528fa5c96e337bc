/*
 * Loads a batch file line by line into batch detail rows, then moves the file into the backup
 * folder. The file is looked up in the RUTALISTAS folder, and its charset is detected first. Each
 * line becomes a Tmessagelotedetail saved under the batch number and date with a sequence counting
 * from 1. The reader is either a plain BufferedReader or a preprocessor class named by the message
 * structure selected by the inherited structure field.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.ApplicationDates;
import com.torravio.common.FileHelper;
import com.torravio.common.Helper;
import com.torravio.general.ParameterHelper;
import com.torravio.hb.persistence.lote.TmessageloteKey;
import com.torravio.hb.persistence.lote.Tmessagelotedetail;
import com.torravio.hb.persistence.lote.TmessagelotedetailKey;
import com.torravio.hb.persistence.uci.Tmessagestructure;
import com.torravio.hb.persistence.uci.TmessagestructureKey;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.common.UCIException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;

import org.apache.commons.configuration.Configuration;

public class LoteFillerParameter extends LoteFiller {

    @Override
    public void processFile(String pFile, TmessageloteKey pKey) throws Exception {
        Configuration param = Parameters.getConfig("uciParameters");
        String path = ParameterHelper.getInstance().obtainParameterText("RUTALISTAS", getDetail().getCompany());
        // resolveInFolder rejects any name whose canonical path leaves the folder.
        File f = resolveInFolder(path, pFile);

        String charset = FileHelper.getCharset(f);

        FileInputStream in = new FileInputStream(f);
        BufferedReader reader = createReader(in, charset);
        try {

            String record = null;
            // A three-line file is saved as sequences 1, 2 and 3. An empty file saves nothing but
            // is still moved.
            int secuence = 0;
            do {
                record = reader.readLine();
                // The final read logs null before the loop ends.
                UCILogger.getInstance().info("Registro a procesar " + record);
                if (record != null) {
                    secuence++;
                    TmessagelotedetailKey key = new TmessagelotedetailKey(pKey.getNumerolote(), pKey.getFechalote(), secuence);
                    Tmessagelotedetail det = new Tmessagelotedetail(key);
                    det.setMensajeoriginal(record);
                    Helper.save(det);
                }
            } while (record != null);

        } finally {
            in.close();
        }
        // The move is reached only after every line has been saved. If reading or saving throws,
        // the file stays in the folder. The backup name goes through the same folder check.
        f.renameTo(resolveInFolder(param.getString("uci.backup.folder"), pFile));
    }

    private File resolveInFolder(String pFolder, String pName) throws Exception {
        // Example: folder /data with name ../x resolves to /x, which fails the prefix check and
        // throws UCIException.
        File file = new File(pFolder + "/" + pName);
        String basePath = new File(pFolder + "/").getCanonicalPath();
        // Appending the separator stops a sibling such as /data2/x from passing the prefix test
        // for /data.
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new UCIException("UCIERR", "NOMBRE DE ARCHIVO NO VALIDO " + pName);
        }
        return file;
    }

    private BufferedReader createReader(InputStream pIn, String charset) throws Exception {
        InputStreamReader isr = new InputStreamReader(pIn, charset);
        TmessagestructureKey mk = new TmessagestructureKey(structure, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

        Tmessagestructure sBean = Helper.getSession().get(Tmessagestructure.class, mk);
        // The named class must be a BufferedReader subclass with a public constructor taking an
        // InputStreamReader. A missing structure row makes sBean null and this line throws.
        if (sBean.getPreproceso() != null) {
            Class preprocesor = Class.forName(sBean.getPreproceso());

            Class[] tParam = { InputStreamReader.class };

            Constructor preproCons = preprocesor.getConstructor(tParam);
            Object[] param = { isr };
            return (BufferedReader) preproCons.newInstance(param);
        } else {
            return new BufferedReader(isr);
        }
    }
}

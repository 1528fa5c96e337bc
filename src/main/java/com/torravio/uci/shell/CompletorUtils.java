/*
 * Provides shared helpers for the shell. One helper offers tab-completion candidates by matching
 * channel names, taken from the current shell's manager, against the typed prefix. The other finds
 * the command history file in the user's home directory and creates it if it is missing.
 */
package com.torravio.uci.shell;

import com.torravio.uci.common.UCIException;
import com.torravio.uci.core.fit.uci.monitor.Manager;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class CompletorUtils
{
    /**
     * Adds each channel whose name starts with the buffer, ignoring case, and an empty buffer
     * matches every channel. For example, "ab" matches "ABC" and "abd". It returns cursor on
     * success, and 0 when there is no manager or listing fails.
     */
    public static int completeChannels(String buffer, int cursor, List candidates)
    {
        Manager manager = UCIShell.getCurrentInstance().getManager();
       
        if (manager != null)
        {
            try
            {
                List<Map<String, Object>> channels = manager.getChannelList();

                for (Map<String, Object> channel : channels)
                {
                    String channelName = (String) channel.get("NAME");

                    if ("".equals(buffer))
                    {
                        candidates.add(channelName);
                    }
                    else if (channelName.toLowerCase().startsWith(buffer.toLowerCase()))
                    {
                        candidates.add(channelName);
                    }
                }

                return cursor;
            }
            catch (UCIException ex)
            {
               // Candidates added before the failure stay in the list.
               return 0;
            }
        }
        return 0;
    }

    /**
     * Appends the separator only when it is missing, so both "/home/u" and "/home/u/" give
     * "/home/u/.ucishell_history". The File is returned even if creating it failed.
     */
    public static File getHistoryFile()
    {
        String dir = System.getProperty("user.home");

        if (!dir.endsWith(File.separator))
        {
            dir += File.separator;
        }

        File historyFile = new File(dir + ".ucishell_history");

        if (!historyFile.exists())
        {
            try
            {
                historyFile.createNewFile();
            }
            catch (IOException ex)
            {
                // se ignora, se devuelve el archivo aunque no se haya creado
            }
        }

        return historyFile;
    }
}

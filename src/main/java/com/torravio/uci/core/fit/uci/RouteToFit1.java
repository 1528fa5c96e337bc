/*
 * Hands the detail to FitLegacyMapper and keeps the mapped result. On any exception the detail
 * stays as it was, the error is logged at debug level and false is returned.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.dto.management.Field;
import com.torravio.interfaces.mapping.FitLegacyMapper;
import com.torravio.uci.client.UCILogger;

import org.apache.commons.lang.StringUtils;

/**
 * Clase para el procesamiento de los mensajes via cliente torravio1
 * 
 */
public class RouteToFit1 extends DetailProcess
{
    public boolean process()
    {
        boolean returnValue = true;
        try
        {
            FitLegacyMapper uciLegacy = new FitLegacyMapper();
            this.setDetail(uciLegacy.process(this.getDetail()));
        } catch (Exception e)
        {
            returnValue = false;
            UCILogger
                    .getInstance()
                    .debug("Errores al procesar una peticion a FIT1", e);
        }

        return returnValue;
    }
    
    public boolean isContinueInFit() {
      Field field = getDetail().findFieldByName("__CONTINUE_TO_FIT__");
      // True only when __CONTINUE_TO_FIT__ exists and its string value is exactly "1"; a missing
      // field or any other value gives false.
      return (field != null && field.getValue() != null && StringUtils.isNotBlank(field.getStringValue()) && "1".equals(field.getStringValue()));
    }
}

/*
 * Builds a request record from values in the "json" properties, adds the user and an optional RUC,
 * sends it through the UCI client and turns the reply into a pipe-separated string. Both public
 * entry points go through makeMessage. The HB variant passes a null RUC. Each call creates and
 * sends a new Detail and keeps no state between calls.
 */
package com.TorraVio.uci.security.ibanking;

import com.torravio.common.crypto.Decrypt;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.uci.client.UCIClient;

import java.sql.Date;

public class TokenRequester {

    public String getTokenFromHB(String cuser)throws Exception{
        return makeMessage(cuser,null);
    }
    
    public String getTokenFromOB(String cuser, String ruc) throws Exception {
        return makeMessage(cuser,ruc);
    }
    /**
     * Header values are read again from the "json" properties on every call. The password is set,
     * in encrypted form, only when isWebencrypt returns false; otherwise it is left unset.
     */
    private void setHeaderWithoutLogin(Detail pDetail) throws Exception {
        PropertiesHandler jsonProp = new PropertiesHandler("json");
        pDetail.setUser(jsonProp.getStringValue("json.user"));
        Decrypt de = new Decrypt();
        if (!de.isWebencrypt())
            pDetail.setPassword(de.encrypt(jsonProp.getStringValue("json.password")));
        pDetail.setIpaddress("0.0.0.0");
        pDetail.setSessionid(jsonProp.getStringValue("json.sessionId"));
        pDetail.setLanguage(jsonProp.getStringValue("json.language"));
        pDetail.setTerminal(jsonProp.getStringValue("json.terminal"));
        pDetail.setChannel(jsonProp.getStringValue("json.channel"));
        pDetail.setRole(jsonProp.getIntValue("json.rol"));
        pDetail.setCompany(jsonProp.getIntValue("json.company"));
        pDetail.setOriginbranch(jsonProp.getIntValue("json.originbranch"));
        pDetail.setOriginoffice(jsonProp.getIntValue("json.originoffice"));
        pDetail.setSecuritylevel(jsonProp.getIntValue("json.securitylevel"));
        // The accounting date is today's date, taken from the current system clock.
        pDetail.setAccountingdate(new Date(System.currentTimeMillis()));
        pDetail.setSubsystem(jsonProp.getStringValue("json.subsystem"));
        pDetail.setTransaction(jsonProp.getStringValue("json.transaction"));
        pDetail.setVersion(jsonProp.getStringValue("json.version"));
        pDetail.setType(jsonProp.getStringValue("json.type"));
        pDetail.findFieldByNameCreate("_AUTOLOTE").setValue("1");
    }

    private Detail prepareAndSendDetail(String cuser, String ruc) throws Exception {
        Detail detail = new Detail();
        setHeaderWithoutLogin(detail);
        detail.findFieldByNameCreate("CUSUARIO").setValue(cuser);
        // For HB calls ruc is null, so the RUC field is still created but holds null.
        detail.findFieldByNameCreate("RUC").setValue(ruc);
        // makeMessage reads both the response status and the result fields from the Detail that
        // send returns.
        return UCIClient.send(detail);
    }

    private String makeMessage(String cuser,String ruc)throws Exception{
        Detail detail = prepareAndSendDetail(cuser, ruc);
        GeneralResponse resp = detail.getResponse();
        // A response code of "0" means success. For example, CODE "0", MESSAGECODE "OK" and no
        // TOKEN give "0|OK|NOTOKEN".
        if (resp.getCode().compareTo("0") == 0) {
            String token = (String) detail.findFieldByNameCreate("TOKEN").getValue();
            if (token == null) token = "NOTOKEN";
            return detail.findFieldByNameCreate("CODE").getValue() +"|" +                    
            detail.findFieldByNameCreate("MESSAGECODE").getValue() +"|"+ token;
        } else {
            // On failure the code and user message are used with a fixed token: code "5" with
            // message "x" gives "5|x|NOTOKEN".
            return resp.getCode() + "|" + resp.getUserMessage()+"|"+"NOTOKEN";
        }
    }

}

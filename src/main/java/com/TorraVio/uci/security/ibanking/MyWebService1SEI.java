/*
 * Remote service contract offering two token lookups: one by user and RUC, one by user only.
 */
package com.TorraVio.uci.security.ibanking;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface MyWebService1SEI extends Remote {

    public String getTokenFromOB(String cuser,String ruc)throws RemoteException,Exception;
    
    public String getTokenFromHB(String cuser)throws RemoteException,Exception;
    

}

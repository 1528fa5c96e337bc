// Stand-in for the core banking server's FitFacadeHome (outside code that cannot be had):
// the home of the online facade, found through JNDI (CoreInitialContextFactory).
package com.torravio.facade.ejb;

public interface FitFacadeHome {

	FitFacade create() throws Exception;
}

// Stand-in for the core banking server's BatchFacadeHome (outside code that cannot be had):
// the home of the batch facade, found through JNDI (CoreInitialContextFactory).
package com.torravio.facade.ejb;

public interface BatchFacadeHome {

	BatchFacade create() throws Exception;
}

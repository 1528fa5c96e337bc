// Stand-in for the core banking server's BatchFacade (outside code that cannot be had):
// processes a batch message in the core.
package com.torravio.facade.ejb;

import java.io.Serializable;

public interface BatchFacade {

	Object process(Serializable pMessage) throws Exception;
}

// Stand-in for the core banking server's FitFacade (outside code that cannot be had):
// processes a Detail in the core and returns it with its response.
package com.torravio.facade.ejb;

import com.torravio.dto.management.Detail;

public interface FitFacade {

	Detail process(Detail pDetail) throws Exception;

	void createSessionFactory() throws Exception;
}

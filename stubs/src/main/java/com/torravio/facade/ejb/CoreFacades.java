// Stand-in for the core banking server's facade beans (outside code that cannot be had):
// the homes and facades that CoreInitialContextFactory hands out, both over CoreServer.
package com.torravio.facade.ejb;

import com.torravio.dto.management.Detail;

import java.io.Serializable;

public class CoreFacades {

	public static class Online implements FitFacadeHome, FitFacade {

		public FitFacade create() {
			return this;
		}

		public Detail process(Detail pDetail) {
			return CoreServer.process(pDetail);
		}

		public void createSessionFactory() {
			CoreServer.getConfig();
		}
	}

	public static class Batch implements BatchFacadeHome, BatchFacade {

		public BatchFacade create() {
			return this;
		}

		public Object process(Serializable pMessage) throws Exception {
			if (!(pMessage instanceof Detail)) {
				throw new IllegalArgumentException("La central solo procesa mensajes Detail");
			}
			return CoreServer.process((Detail) pMessage);
		}
	}
}

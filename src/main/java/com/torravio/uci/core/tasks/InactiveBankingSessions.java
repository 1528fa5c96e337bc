/*
 * Expires inactive sessions by passing the unchanged parameter string to a new InactiveSessions
 * task.
 */
package com.torravio.uci.core.tasks;

import com.torravio.uci.client.ToDo;

public class InactiveBankingSessions implements ToDo {
    @Override
    public String execute(String pParameters) throws Exception {
        return new InactiveSessions().execute(pParameters);
    }
}

/*
 * Contract for running one agent request and returning its reply, implemented here by
 * LangflowAgentService.
 */
package com.ibm.bamoe.aiagenttask.common.service;

import com.ibm.bamoe.aiagenttask.common.model.AgentExecutionRequest;
import com.ibm.bamoe.aiagenttask.common.model.AgentExecutionResponse;

public interface AIAgentService {

    AgentExecutionResponse executeAgent(AgentExecutionRequest request);

}

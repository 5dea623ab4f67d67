package com.ibm.bamoe.aiagenttask.common.exception;

/**
 * Unchecked failure of an AI agent run: missing parameters or configuration, an unsupported
 * provider, or an error calling or reading the provider.
 */
public class AIAgentException extends RuntimeException {

    public AIAgentException(String message) {
        super(message);
    }

    public AIAgentException(String message, Throwable cause) {
        super(message, cause);
    }
}

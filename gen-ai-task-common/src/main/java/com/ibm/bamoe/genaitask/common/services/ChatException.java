/*
 * Checked exception for failed chat sends, made without message or cause.
 */
package com.ibm.bamoe.genaitask.common.services;

public class ChatException extends Exception {

    public ChatException() {
        super();
    }
}

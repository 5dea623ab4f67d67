package com.ibm.bamoe.pim.subsystem.context.database;

/**
 * Holds the detected database type as a bean of its own (an enum cannot be a proxied bean).
 */
public class DataBaseTypeBean {

    private DataBaseType type;

    public DataBaseTypeBean() {
    }

    public DataBaseTypeBean(DataBaseType type) {
        this.type = type;
    }

    public DataBaseType getType() {
        return type;
    }
}

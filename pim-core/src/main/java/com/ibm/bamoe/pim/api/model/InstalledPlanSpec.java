package com.ibm.bamoe.pim.api.model;

/**
 * A plan spec loaded from a plan file; the file name names it in violations and logs.
 */
public class InstalledPlanSpec extends PlanSpec {

    private String fileName;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}

/*
 * Holds the version answer that OkHttpMain parses with Gson. Gson fills the private fields by
 * name, so each field name must match its JSON key exactly, underscores included.
 */
package com.elvilio.air.bean;

public class CheckVersionBean {

    private String breaking_change;
    private String changes;
    private String download_link;
    private String name;
    private String revision;
    private String version;

    public String getBreaking_change() {
        return breaking_change;
    }

    public String getChanges() {
        return changes;
    }

    public String getDownload_link() {
        return download_link;
    }

    public String getName() {
        return name;
    }

    public String getRevision() {
        return revision;
    }

    public String getVersion() {
        return version;
    }
}

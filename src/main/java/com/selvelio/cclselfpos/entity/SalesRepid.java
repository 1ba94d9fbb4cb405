package com.selvelio.cclselfpos.entity;

/**
 * The shop assistant bound to a sale line.
 */
public class SalesRepid {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

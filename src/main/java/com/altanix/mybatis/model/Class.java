package com.altanix.mybatis.model;

import java.io.Serializable;

/**
 * A row of table Class; serializable because the mappers' caches store copies.
 */
public class Class implements Serializable {
    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

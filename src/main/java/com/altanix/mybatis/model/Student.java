/*
 * Holds one student row: an id, a name, a classId pointing at a class row, and a nested Class
 * object for the joined class row. Each field is read and set only through its getter and setter,
 * with no checks.
 */
package com.altanix.mybatis.model;

import java.io.Serializable;

/**
 * A row of table Student; clazz is filled only by StudentMapper.selectWithClass.
 */
public class Student implements Serializable {
    private Long id;
    private String name;
    /**
     * May be null; MapperTest stores and reads back a student with no class.
     */
    private Long classId;
    private Class clazz;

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

    public Long getClassId() {
        return classId;
    }

    public void setClassId(Long classId) {
        this.classId = classId;
    }

    public Class getClazz() {
        return clazz;
    }

    public void setClazz(Class clazz) {
        this.clazz = clazz;
    }
}

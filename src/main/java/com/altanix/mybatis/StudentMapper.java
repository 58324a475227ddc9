/*
 * Declares the Student table's MyBatis mapper, tagged the same way: every insert, update and
 * delete writes Student, and selectByPrimaryKey reads it.
 */
package com.altanix.mybatis;

import com.altanix.mybatis.model.Student;
import com.altanix.mybatis.plugin.cache.ClearCacheIfWriteToTable;
import com.altanix.mybatis.plugin.cache.MybatisCacheConfig;
import com.altanix.mybatis.plugin.cache.WriteToTable;

@MybatisCacheConfig
public interface StudentMapper {
    @WriteToTable("Student")
    int deleteByPrimaryKey(Long id);

    @WriteToTable("Student")
    int insert(Student record);

    @WriteToTable("Student")
    int insertSelective(Student record);

    @ClearCacheIfWriteToTable("Student")
    Student selectByPrimaryKey(Long id);

    @WriteToTable("Student")
    int updateByPrimaryKeySelective(Student record);

    @WriteToTable("Student")
    int updateByPrimaryKey(Student record);

    /**
     * Reads both tables, so a tagged write to either Student or Class clears this statement's
     * cached results.
     */
    @ClearCacheIfWriteToTable({"Student", "Class"})
    Student selectWithClass(Long id);
}

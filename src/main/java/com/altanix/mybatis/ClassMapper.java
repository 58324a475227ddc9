/*
 * Declares the Class table's MyBatis mapper for the cache plugin: the type marker opts it into the
 * plugin's scan, every insert, update and delete is tagged as writing Class, and
 * selectByPrimaryKey is tagged as a reader cleared by such writes.
 */
package com.altanix.mybatis;

import com.altanix.mybatis.model.Class;
import com.altanix.mybatis.plugin.cache.ClearCacheIfWriteToTable;
import com.altanix.mybatis.plugin.cache.MybatisCacheConfig;
import com.altanix.mybatis.plugin.cache.WriteToTable;

@MybatisCacheConfig
public interface ClassMapper {
    @WriteToTable("Class")
    int deleteByPrimaryKey(Long id);

    @WriteToTable("Class")
    int insert(Class record);

    @WriteToTable("Class")
    int insertSelective(Class record);

    @ClearCacheIfWriteToTable("Class")
    Class selectByPrimaryKey(Long id);

    @WriteToTable("Class")
    int updateByPrimaryKeySelective(Class record);

    @WriteToTable("Class")
    int updateByPrimaryKey(Class record);

}

/*
 * Checks that committing a write drops cached reads tied to the written tables and keeps other
 * cached reads. It uses one factory built from mybatisConfig.xml plus an inline mapper whose
 * single statement updates two tables. The tests run in method-name order and share both the
 * factory and the database rows.
 */
package com.altanix.mybatis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.altanix.mybatis.model.Class;
import com.altanix.mybatis.model.Student;
import com.altanix.mybatis.plugin.cache.MybatisCacheConfig;
import com.altanix.mybatis.plugin.cache.WriteToTable;

import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.io.Resources;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * StudentMapper.selectByPrimaryKey runs only in the last test, so the writes to Student before it
 * meet a linked read that has no cache keys.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class CacheInvalidationTest {
    private static SqlSessionFactory factory;

    @MybatisCacheConfig
    interface SchoolWriter {
        /**
         * Two statements in one string, both using the same name parameter, so one call renames
         * student 2 and class 2 alike.
         */
        @Update("UPDATE Student SET name = #{name} WHERE id = 2; UPDATE Class SET name = #{name} WHERE id = 2")
        @WriteToTable({"Student", "Class"})
        int renameStudentAndClassTwo(String name);
    }

    @BeforeAll
    static void buildFactory() throws Exception {
        factory = new SqlSessionFactoryBuilder().build(Resources.getResourceAsStream("mybatisConfig.xml"));
        // Adds the inline mapper to the configuration built from the XML file, so sessions can
        // return SchoolWriter.
        factory.getConfiguration().addMapper(SchoolWriter.class);
    }

    private static String classNameOfStudentOne() {
        try (SqlSession session = factory.openSession()) {
            String name = session.getMapper(StudentMapper.class).selectWithClass(1L).getClazz().getName();
            // The commit makes the interceptor pass this query's cache key to the manager; without
            // it the read would stay untracked.
            session.commit();
            return name;
        }
    }

    private static int cachedClassReads() {
        // Entry count of the cache registered under the ClassMapper namespace id.
        return factory.getConfiguration().getCache("com.altanix.mybatis.ClassMapper").getSize();
    }

    @Test
    void classWriteDropsCachedReadOfStudentWithClass() {
        // The first call caches the joined read. The call after the class write must then go to
        // the database to see "Renamed".
        classNameOfStudentOne();
        try (SqlSession session = factory.openSession()) {
            Class clazz = new Class();
            clazz.setId(1L);
            clazz.setName("Renamed");
            session.getMapper(ClassMapper.class).updateByPrimaryKey(clazz);
            session.commit();
        }
        assertEquals("Renamed", classNameOfStudentOne());
    }

    @Test
    void studentWriteKeepsCachedClassReads() {
        try (SqlSession session = factory.openSession()) {
            session.getMapper(ClassMapper.class).selectByPrimaryKey(2L);
            session.commit();
            // Taken after the read is committed, so the count includes that cached entry.
            int cached = cachedClassReads();

            Student student = new Student();
            student.setId(4L);
            student.setName("Dan");
            session.getMapper(StudentMapper.class).updateByPrimaryKeySelective(student);
            session.commit();
            // A write to Student alone must leave the ClassMapper cache as large as before.
            assertEquals(cached, cachedClassReads());
        }
    }

    @Test
    void writeToTwoTablesDropsCachedReadsOfBoth() {
        try (SqlSession session = factory.openSession()) {
            session.getMapper(StudentMapper.class).selectByPrimaryKey(2L);
            session.getMapper(ClassMapper.class).selectByPrimaryKey(2L);
            session.commit();

            session.getMapper(SchoolWriter.class).renameStudentAndClassTwo("Both");
            session.commit();
            // Had the cached reads not been dropped, both selects would return the names cached
            // before the write.
            assertEquals("Both", session.getMapper(StudentMapper.class).selectByPrimaryKey(2L).getName());
            assertEquals("Both", session.getMapper(ClassMapper.class).selectByPrimaryKey(2L).getName());
        }
    }
}

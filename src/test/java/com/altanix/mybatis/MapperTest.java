/*
 * Runs each mapper's insert, selective insert, both updates, delete and select against the
 * database, with one auto-commit session per table. Each row is read back after each write. New
 * rows use ids 10 and 11. The selective and full update checks show that null fields are skipped
 * by one and written by the other.
 */
package com.altanix.mybatis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.altanix.mybatis.model.Class;
import com.altanix.mybatis.model.Student;

import org.apache.ibatis.io.Resources;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MapperTest {
    private static SqlSessionFactory factory;

    @BeforeAll
    static void buildFactory() throws Exception {
        factory = new SqlSessionFactoryBuilder().build(Resources.getResourceAsStream("mybatisConfig.xml"));
    }

    private static Student student(Long id, String name, Long classId) {
        Student student = new Student();
        student.setId(id);
        student.setName(name);
        student.setClassId(classId);
        return student;
    }

    private static Class clazz(Long id, String name) {
        Class clazz = new Class();
        clazz.setId(id);
        clazz.setName(name);
        return clazz;
    }

    @Test
    void studentStatements() {
        // openSession(true) auto-commits, so each write is committed before the select that
        // follows it.
        try (SqlSession session = factory.openSession(true)) {
            StudentMapper mapper = session.getMapper(StudentMapper.class);
            mapper.insert(student(10L, "Erin", 1L));
            assertEquals("Erin", mapper.selectByPrimaryKey(10L).getName());

            // classId is null here, and the assertion below expects the column to read back as
            // null.
            mapper.insertSelective(student(11L, "Frank", null));
            Student frank = mapper.selectByPrimaryKey(11L);
            assertEquals("Frank", frank.getName());
            assertNull(frank.getClassId());

            // Only classId is set and name is null, so the selective update must leave the name as
            // Frank.
            mapper.updateByPrimaryKeySelective(student(11L, null, 2L));
            frank = mapper.selectByPrimaryKey(11L);
            assertEquals("Frank", frank.getName());
            assertEquals(2L, frank.getClassId());

            // The full update writes every field, so the null classId clears the class set just
            // before.
            mapper.updateByPrimaryKey(student(11L, "Frances", null));
            frank = mapper.selectByPrimaryKey(11L);
            assertEquals("Frances", frank.getName());
            assertNull(frank.getClassId());

            mapper.deleteByPrimaryKey(10L);
            // A deleted row reads back as null rather than throwing.
            assertNull(mapper.selectByPrimaryKey(10L));

            // Relies on row 3 already existing as Carol in Class Two, and checks the nested class
            // filled by the joined select.
            Student withClass = mapper.selectWithClass(3L);
            assertEquals("Carol", withClass.getName());
            assertEquals("Class Two", withClass.getClazz().getName());
        }
    }

    @Test
    void classStatements() {
        try (SqlSession session = factory.openSession(true)) {
            ClassMapper mapper = session.getMapper(ClassMapper.class);
            mapper.insert(clazz(10L, "Art"));
            assertEquals("Art", mapper.selectByPrimaryKey(10L).getName());

            // A null name passed through insertSelective reads back as null.
            mapper.insertSelective(clazz(11L, null));
            assertNull(mapper.selectByPrimaryKey(11L).getName());

            mapper.updateByPrimaryKeySelective(clazz(10L, "Drawing"));
            assertEquals("Drawing", mapper.selectByPrimaryKey(10L).getName());

            // The full update sets the name on row 11, which was inserted with a null name.
            mapper.updateByPrimaryKey(clazz(11L, "Music"));
            assertEquals("Music", mapper.selectByPrimaryKey(11L).getName());

            mapper.deleteByPrimaryKey(10L);
            assertNull(mapper.selectByPrimaryKey(10L));
        }
    }
}

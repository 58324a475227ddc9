/*
 * Checks the cache plugin by hand. It builds a session factory from mybatisConfig.xml, then,
 * through one session, reads four students with their class and then two classes, printing every
 * cache's size after each step. Last it updates class 1 through a second session and prints the
 * sizes again, showing whether the dependent reads were cleared.
 */
package com.altanix.mybatis.test;

import com.altanix.mybatis.model.Student;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.io.Resources;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;

public class SelectDemo3 {
    public static void main(String[] args) throws Exception {
        String resource = "mybatisConfig.xml";
        InputStream inputStream = Resources.getResourceAsStream(resource);
        SqlSessionFactoryBuilder builder = new SqlSessionFactoryBuilder();

        SqlSessionFactory factory = builder.build(inputStream);
        // Both sessions auto-commit; the second one issues the write, so the update comes from a
        // different session than the cached reads.
        SqlSession sqlSession = factory.openSession(true);
        SqlSession sqlSession2 = factory.openSession(true);
        Map<String, Object> params = new HashMap<>();

        params.put("id", 1L);
        List<Student> result = sqlSession.selectList("com.altanix.mybatis.StudentMapper.selectWithClass", params);
        // MyBatis stores a session's second-level cache entries only on commit, so each commit
        // lets the printout that follows include the new result.
        sqlSession.commit();
        checkCacheStatus(sqlSession);

        params.put("id", 2L);
        result = sqlSession.selectList("com.altanix.mybatis.StudentMapper.selectWithClass", params);
        sqlSession.commit();
        checkCacheStatus(sqlSession);

        params.put("id", 3L);
        result = sqlSession.selectList("com.altanix.mybatis.StudentMapper.selectWithClass", params);
        sqlSession.commit();
        checkCacheStatus(sqlSession);

        params.put("id", 4L);
        result = sqlSession.selectList("com.altanix.mybatis.StudentMapper.selectWithClass", params);
        sqlSession.commit();
        checkCacheStatus(sqlSession);

        com.altanix.mybatis.model.Class clazz = sqlSession.selectOne("com.altanix.mybatis.ClassMapper.selectByPrimaryKey", 2L);
        sqlSession.commit();
        checkCacheStatus(sqlSession);

        clazz = sqlSession.selectOne("com.altanix.mybatis.ClassMapper.selectByPrimaryKey", 1L);
        sqlSession.commit();
        checkCacheStatus(sqlSession);

        // clazz holds the class with id 1 from the read just above; renaming it gives the update a
        // changed row.
        clazz.setName("ddd");
        sqlSession2.update("com.altanix.mybatis.ClassMapper.updateByPrimaryKey", clazz);
        sqlSession.commit();
        checkCacheStatus(sqlSession);
        sqlSession.close();
        sqlSession2.close();

    }

    /**
     * Prints each cache registered in the configuration with its current entry count; both
     * sessions share that configuration because they come from one factory.
     */
    public static void checkCacheStatus(SqlSession session) {
        System.out.println("------------Cache Status------------");
        for (String key : session.getConfiguration().getCacheNames()) {
            System.out.println(key + ":" + session.getConfiguration().getCache(key).getSize());
        }
        System.out.println("------------------------------------");
    }


}

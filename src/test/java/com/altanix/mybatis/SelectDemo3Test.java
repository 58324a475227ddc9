/*
 * Runs SelectDemo3.main with standard output captured, then checks the last two cache status
 * blocks it printed. The expected counts are four Student and two Class entries before the class
 * update, and none of either after it.
 */
package com.altanix.mybatis;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altanix.mybatis.test.SelectDemo3;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class SelectDemo3Test {

    @Test
    void classUpdateEmptiesBothCaches() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Autoflushing stream over a byte buffer; the finally restores the real stream even if
        // main throws.
        System.setOut(new PrintStream(printed, true));
        try {
            SelectDemo3.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String[] blocks = printed.toString().split("------------Cache Status------------");
        // Splitting on the banner leaves each report in the piece after it. With fewer than two
        // banners, the index turns negative and this line throws.
        String beforeUpdate = blocks[blocks.length - 2];
        String afterUpdate = blocks[blocks.length - 1];
        // Each count is matched as namespace:count text, and the whole block is passed as the
        // failure message.
        assertTrue(beforeUpdate.contains("com.altanix.mybatis.StudentMapper:4"), beforeUpdate);
        assertTrue(beforeUpdate.contains("com.altanix.mybatis.ClassMapper:2"), beforeUpdate);
        assertTrue(afterUpdate.contains("com.altanix.mybatis.StudentMapper:0"), afterUpdate);
        assertTrue(afterUpdate.contains("com.altanix.mybatis.ClassMapper:0"), afterUpdate);
    }
}

/*
 * Checks that FileInfo turns one line of a long-format file listing into its separate fields. The
 * test parses two lines and checks the expected result of every getter. The first is a directory
 * whose date is in year-month-day form. The second is a plain file whose date uses a month name
 * and whose name contains a space.
 */
package com.fentalio.hdp.shell.command.test.output;

import com.fentalio.hdp.shell.command.output.FileInfo;

import org.junit.Assert;
import org.junit.Test;

public class FileInfoTest {
    @Test
    public void test() {

        // The leading 'd' is expected to make isDirectory true. It is also expected to be left out
        // of getPermissions, which leaves nine characters that split into read, write and execute
        // triples for owner, group and other.
        FileInfo info = new FileInfo("drwxr-xr-x - dummy supergroup          0 2017-01-20 21:08 helloworld");

        Assert.assertEquals("rwxr-xr-x", info.getPermissions());
        Assert.assertTrue(info.isDirectory());

        Assert.assertTrue(info.getOwnerPermission().canRead());
        Assert.assertTrue(info.getOwnerPermission().canWrite());
        Assert.assertTrue(info.getOwnerPermission().canExecute());

        Assert.assertTrue(info.getGroupPermission().canRead());
        Assert.assertFalse(info.getGroupPermission().canWrite());
        Assert.assertTrue(info.getGroupPermission().canExecute());

        Assert.assertTrue(info.getOtherPermission().canRead());
        Assert.assertFalse(info.getOtherPermission().canWrite());
        Assert.assertTrue(info.getOtherPermission().canExecute());

        // The second column, "-" here, is expected back unchanged from getType.
        Assert.assertEquals("-", info.getType());
        Assert.assertEquals("dummy", info.getOwner());
        Assert.assertEquals("supergroup", info.getGroup());
        Assert.assertEquals(0, info.getLength());
        Assert.assertEquals("2017-01-20 21:08", info.getDatetime());
        Assert.assertEquals("helloworld", info.getPathName());

        // The date here takes three tokens and the name holds a space, so the expected datetime
        // and path name keep their inner spaces.
        info = new FileInfo("-r-------- 1 dummy supergroup          100 Oct 27 21:08 hello world");
        Assert.assertEquals("r--------", info.getPermissions());
        Assert.assertFalse(info.isDirectory());

        Assert.assertTrue(info.getOwnerPermission().canRead());
        Assert.assertFalse(info.getOwnerPermission().canWrite());
        Assert.assertFalse(info.getOwnerPermission().canExecute());

        Assert.assertFalse(info.getGroupPermission().canRead());
        Assert.assertFalse(info.getGroupPermission().canWrite());
        Assert.assertFalse(info.getGroupPermission().canExecute());

        Assert.assertFalse(info.getOtherPermission().canRead());
        Assert.assertFalse(info.getOtherPermission().canWrite());
        Assert.assertFalse(info.getOtherPermission().canExecute());

        // The second column "1" is again returned as text, while getLength yields the numeric 100.
        Assert.assertEquals("1", info.getType());
        Assert.assertEquals("dummy", info.getOwner());
        Assert.assertEquals("supergroup", info.getGroup());
        Assert.assertEquals(100, info.getLength());
        Assert.assertEquals("Oct 27 21:08", info.getDatetime());
        Assert.assertEquals("hello world", info.getPathName());

    }
}

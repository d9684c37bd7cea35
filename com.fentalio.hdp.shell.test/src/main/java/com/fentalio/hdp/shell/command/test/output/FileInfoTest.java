package com.fentalio.hdp.shell.command.test.output;

import com.fentalio.hdp.shell.command.output.FileInfo;

import org.junit.Assert;
import org.junit.Test;

public class FileInfoTest {
    @Test
    public void test() {

        // A listing line with the leading type character, a "-" where a link count would be, an
        // ISO date and a single-word name; the type char is dropped from the permissions.
        FileInfo info = new FileInfo("drwxr-xr-x - dummy supergroup          0 2017-01-20 21:08 helloworld");

        Assert.assertEquals("rwxr-xr-x", info.getPermissions());
        Assert.assertEquals(Boolean.valueOf(true), Boolean.valueOf(info.isDirectory()));

        Assert.assertEquals(Boolean.valueOf(true), Boolean.valueOf(info.getOwnerPermission().canRead()));
        Assert.assertEquals(Boolean.valueOf(true), Boolean.valueOf(info.getOwnerPermission().canWrite()));
        Assert.assertEquals(Boolean.valueOf(true), Boolean.valueOf(info.getOwnerPermission().canExecute()));

        Assert.assertEquals(Boolean.valueOf(true), Boolean.valueOf(info.getGroupPermission().canRead()));
        Assert.assertEquals(Boolean.valueOf(false), Boolean.valueOf(info.getGroupPermission().canWrite()));
        Assert.assertEquals(Boolean.valueOf(true), Boolean.valueOf(info.getGroupPermission().canExecute()));

        Assert.assertEquals(Boolean.valueOf(true), Boolean.valueOf(info.getOtherPermission().canRead()));
        Assert.assertEquals(Boolean.valueOf(false), Boolean.valueOf(info.getOtherPermission().canWrite()));
        Assert.assertEquals(Boolean.valueOf(true), Boolean.valueOf(info.getOtherPermission().canExecute()));

        // The second column comes back as given, so for directories it is "-" rather than a count.
        Assert.assertEquals("-", info.getType());
        Assert.assertEquals("dummy", info.getOwner());
        Assert.assertEquals("supergroup", info.getGroup());
        Assert.assertEquals(0, info.getLength());
        Assert.assertEquals("2017-01-20 21:08", info.getDatetime());
        Assert.assertEquals("helloworld", info.getPathName());

        // A file line with a month-day date and a name containing a space, so the name must be
        // everything after the time rather than one token.
        info = new FileInfo("-r-------- 1 dummy supergroup          100 Oct 27 21:08 hello world");
        Assert.assertEquals("r--------", info.getPermissions());
        Assert.assertEquals(Boolean.valueOf(false), Boolean.valueOf(info.isDirectory()));

        Assert.assertEquals(Boolean.valueOf(true), Boolean.valueOf(info.getOwnerPermission().canRead()));
        Assert.assertEquals(Boolean.valueOf(false), Boolean.valueOf(info.getOwnerPermission().canWrite()));
        Assert.assertEquals(Boolean.valueOf(false), Boolean.valueOf(info.getOwnerPermission().canExecute()));

        Assert.assertEquals(Boolean.valueOf(false), Boolean.valueOf(info.getGroupPermission().canRead()));
        Assert.assertEquals(Boolean.valueOf(false), Boolean.valueOf(info.getGroupPermission().canWrite()));
        Assert.assertEquals(Boolean.valueOf(false), Boolean.valueOf(info.getGroupPermission().canExecute()));

        Assert.assertEquals(Boolean.valueOf(false), Boolean.valueOf(info.getOtherPermission().canRead()));
        Assert.assertEquals(Boolean.valueOf(false), Boolean.valueOf(info.getOtherPermission().canWrite()));
        Assert.assertEquals(Boolean.valueOf(false), Boolean.valueOf(info.getOtherPermission().canExecute()));

        // The same getter returns "1" here, showing it is just the raw second column.
        Assert.assertEquals("1", info.getType());
        Assert.assertEquals("dummy", info.getOwner());
        Assert.assertEquals("supergroup", info.getGroup());
        Assert.assertEquals(100, info.getLength());
        Assert.assertEquals("Oct 27 21:08", info.getDatetime());
        Assert.assertEquals("hello world", info.getPathName());

    }
}

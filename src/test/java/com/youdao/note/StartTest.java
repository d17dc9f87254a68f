package com.youdao.note;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void resourcesLoad() {
        assertEquals("有道云笔记", RuntimeEnvironment.getApplication().getString(com.youdao.note.yz.R.string.app_name));
    }
}

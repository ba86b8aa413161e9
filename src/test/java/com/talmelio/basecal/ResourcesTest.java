package com.talmelio.basecal;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void appNameLoads() {
        assertEquals("Bengali Calendar", RuntimeEnvironment.getApplication().getString(AppResourceIds.string.app_name));
    }
}

/*
 * Checks that generated resource ids are reachable under other class names: AppResourceIds,
 * AppResources.StringIds and the common module's R must hold the same integers as this module's R,
 * and one alias is checked to load its text. Every id in ResourceIds.resourceIds is then loaded as
 * a drawable, and context.getDrawable throws on the first id without one.
 */
package com.talmelio.basecal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.talmelio.calendarcommonhelper.AppResources;
import com.talmelio.ids.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void resourceClassesUnderOtherNamesShareTheGeneratedIds() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(R.string.default_app_code, AppResourceIds.string.default_app_code);
        assertEquals("CALIND", context.getString(AppResourceIds.string.default_app_code));
        assertEquals(R.string.dbname, AppResources.StringIds.dbname);
        assertEquals(com.talmelio.common.R.string.app_font_default, R.string.app_font_default);
        for (int id : ResourceIds.resourceIds) {
            assertNotNull(context.getDrawable(id));
        }
    }
}

/*
 * Compares every field of every nested class of R against the resource table Robolectric loads for
 * the app. Any name that resolves has to resolve to R's id, and any R id that resolves has to map
 * back to the same package, type and name. Fields missing from the table are allowed, but at least
 * one has to be present so the check cannot pass with nothing compared.
 */
package com.zaldaren.world_wonders_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The given R.java is compiled as it is, so the packaged table must give each resource R.java's id. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void packagedResourcesHaveRJavasIds() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        int packaged = 0;
        for (Class<?> type : R.class.getClasses()) {
            String typeName = type.getSimpleName();
            for (Field field : type.getFields()) {
                int id = field.getInt(null);
                // aapt names a style Theme.Translucent where R.java has Theme_Translucent
                String name = typeName.equals("style") ? field.getName().replace('_', '.') : field.getName();
                // getIdentifier returns 0 for a name that is not in the table.
                int packagedId = res.getIdentifier(name, typeName, pkg);
                assertTrue(typeName + "/" + name, packagedId == 0 || packagedId == id);
                if (packagedId != 0) {
                    packaged++;
                }
                try {
                    // getResourceName throws NotFoundException for an id that is not in the table;
                    // in that case the name must be missing too.
                    assertEquals(pkg + ":" + typeName + "/" + name, res.getResourceName(id));
                } catch (Resources.NotFoundException absent) {
                    assertEquals(0, packagedId);
                }
            }
        }
        assertTrue(packaged > 0);
    }
}

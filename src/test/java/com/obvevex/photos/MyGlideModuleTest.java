/*
 * Reads private fields of the application's Glide instance by reflection to check that its disk
 * cache size is 1000 MiB, 1024 × 1024 × 1000 bytes. The chain engine, diskCacheProvider, factory
 * follows Glide's internal field layout, and the size is read from a field declared on the
 * factory's superclass.
 */
package com.obvevex.photos;

import static org.junit.Assert.assertEquals;

import com.bumptech.glide.Glide;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyGlideModuleTest {

    /**
     * Reads a declared, possibly private, field of type from owner, making it accessible first.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void glideUsesTheDiskCacheSizeOfTheAppModule() throws Exception {
        Glide glide = Glide.get(RuntimeEnvironment.getApplication());

        Object engine = field(glide, Glide.class, "engine");
        Object provider = field(engine, engine.getClass(), "diskCacheProvider");
        Object factory = field(provider, provider.getClass(), "factory");
        assertEquals(1024L * 1024 * 1000, field(factory, factory.getClass().getSuperclass(), "diskCacheSize"));
    }
}

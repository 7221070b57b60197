package com.galrovan;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GalroVanApplicationTest {

    @Test
    public void theManifestsApplicationStartsAndKeepsItsContext() {
        GalroVanApplication application = (GalroVanApplication) RuntimeEnvironment.getApplication();
        assertSame(application, GalroVanApplication.getContext());
    }
}

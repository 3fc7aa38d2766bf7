package com.pelnonor.sing.camera;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class ScreenUtilsTest {

    @Test
    public void anHonorDeviceIsRecognised() {
        ShadowBuild.setManufacturer("HONOR");
        assertTrue(ScreenUtils.isHornorDevice());
    }
}

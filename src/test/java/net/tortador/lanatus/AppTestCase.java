package net.tortador.lanatus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the app's tests: the app talks to the backend replacement, and each test's application
 * starts with fresh singletons.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    @Before
    public void pointAtBackend() {
        TestSupport.backend();
    }

    @After
    public void resetApp() {
        TestSupport.resetApp();
    }
}

/*
 * Pins how AppUtils.isVersionNewer compares dotted versions. The parts are compared as numbers, so
 * 1.10 is newer than 1.9. Extra parts count only when nonzero, equal versions are not newer, and
 * an empty first version is not newer than 1.3.0.
 */
package app.scoring;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    /** LoginActivity's update gate: "min-max" forces the upgrade only when min is newer than the installed version. */
    @Test
    public void updateGateComparesDottedVersionsAsNumbers() {
        assertFalse(AppUtils.isVersionNewer("1.2.0", "1.3.0"));
        assertTrue(AppUtils.isVersionNewer("1.5.0", "1.3.0"));
        assertTrue(AppUtils.isVersionNewer("1.10", "1.9"));
        assertFalse(AppUtils.isVersionNewer("1.3.0", "1.3.0"));
        assertTrue(AppUtils.isVersionNewer("2.1.1", "2.1"));
        assertTrue(AppUtils.isVersionNewer("2.1", "2"));
        assertFalse(AppUtils.isVersionNewer("2.1.0", "2.1"));
        assertFalse(AppUtils.isVersionNewer("2.1", "2.1.5"));
        // A part with letters, such as 0b2, still leaves 1.3.1 the newer.
        assertTrue(AppUtils.isVersionNewer("1.3.1", "1.3.0b2"));
        assertFalse(AppUtils.isVersionNewer("", "1.3.0"));
    }
}

/*
 * Taps the remove-ads header and checks that, with no billing service, the purchase fails with a
 * toast and ads stay enabled.
 */
package drink.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com500.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Remove ads through the billing library, which finds no billing service here. */
@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {

    @Test
    public void thePurchaseAnswersUnpaidAndAdsStayOn() {
        SettingsRobo.tapHeader(R.id.pref_remove_ads, null);

        assertEquals("Purchase failed", ShadowToast.getTextOfLatestToast());
        // The ads flag is unchanged after the failed purchase.
        assertTrue(WaterUtils.areAdsEnabled(Robo.app()));
    }
}

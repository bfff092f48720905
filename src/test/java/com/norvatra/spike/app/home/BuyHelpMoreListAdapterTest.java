package com.norvatra.spike.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvatra.spike.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The build pipeline: layouts from the generated R inflate and the committed binders bind them. */
@RunWith(RobolectricTestRunner.class)
public class BuyHelpMoreListAdapterTest {

    @Test
    public void rowsInflateTheirLayoutsAndBindTheirText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BuyHelpMoreListAdapter adapter = new BuyHelpMoreListAdapter(activity, Arrays.asList(
                new BuyHelpMoreListAdapter.HeaderRow("Web"),
                new BuyHelpMoreListAdapter.ItemRow("Website")));
        FrameLayout parent = new FrameLayout(activity);

        TextView header = (TextView) adapter.getView(0, null, parent);
        TextView item = (TextView) adapter.getView(1, null, parent);

        assertEquals(R.id.item_name, header.getId());
        assertEquals("Web", header.getText().toString());
        assertEquals("Website", item.getText().toString());
        assertFalse(adapter.isEnabled(0));
        assertTrue(adapter.isEnabled(1));
    }
}

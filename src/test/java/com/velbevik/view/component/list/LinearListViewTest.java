/*
 * Checks that the two linear list views build their children from an adapter and rebuild them when
 * the adapter's data changes or the adapter is replaced. The one-column view has one child per
 * row; the two-column view has two column layouts whose child counts add up to the number of rows.
 */
package com.velbevik.view.component.list;

import static org.junit.Assert.assertEquals;

import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LinearListViewTest {

    @Test
    public void showsTheAdapterRowsAndFollowsItsChanges() {
        LinearListView list = new LinearListView(RuntimeEnvironment.getApplication());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList("Bilbao", "Getxo")));
        list.setAdapter(adapter);
        assertEquals(2, list.getChildCount());
        assertEquals("Getxo", ((TextView) list.getChildAt(1)).getText().toString());

        // Adding to the adapter notifies it, and the view appends a third child in the same order.
        adapter.add("Donostia");
        assertEquals(3, list.getChildCount());
        assertEquals("Donostia", ((TextView) list.getChildAt(2)).getText().toString());

        // An invalidated adapter leaves no rows shown.
        adapter.notifyDataSetInvalidated();
        assertEquals(0, list.getChildCount());

        // the adapter taken away, then another given: it shows the other's rows
        list.setAdapter(null);
        // A fixed-size list is enough here, since nothing is added to this adapter.
        list.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, Arrays.asList("Vitoria")));
        assertEquals(1, list.getChildCount());
    }

    /** The two-column list spreads the rows over its columns; cleared, it shows the rows that follow. */
    @Test
    public void theTwoColumnListShowsItsRowsAgainOnceCleared() {
        TowLinearListView list = new TowLinearListView(RuntimeEnvironment.getApplication());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList("Bilbao", "Getxo", "Donostia")));
        list.setAdapter(adapter);
        // The three rows are spread over the two column layouts, so only their total is fixed.
        assertEquals(3, ((LinearLayout) list.getChildAt(0)).getChildCount() + ((LinearLayout) list.getChildAt(1)).getChildCount());

        // After clear, the add notifies the adapter, and the view lays out all four rows again:
        // still two columns, whose rows add up to 4.
        list.clear();
        adapter.add("Vitoria");
        assertEquals(2, list.getChildCount());
        assertEquals(4, ((LinearLayout) list.getChildAt(0)).getChildCount() + ((LinearLayout) list.getChildAt(1)).getChildCount());

        list.setAdapter(null);
        list.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, Arrays.asList("Irun", "Eibar")));
        // A new adapter replaces the old rows: two rows in all, not the earlier four plus two.
        assertEquals(2, ((LinearLayout) list.getChildAt(0)).getChildCount() + ((LinearLayout) list.getChildAt(1)).getChildCount());
    }
}

/*
 * Supplies the document viewer's pager with one fragment per DocumentItem, picked by the item's
 * numeric type: 1 gets PhotoFragment, 2 and 4 get TextDocumentFragment, and 3 gets PdfPageFragment
 * on API level 21 and above. Any other type, and type 3 on older devices, gets
 * UnsupportedDocumentFragment. Every page is rebuilt after notifyDataSetChanged, and each is
 * titled with its one-based position over the total.
 */
package com.velbevik.view;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.velbevik.view.document.DocumentItem;
import com.velbevik.view.fragment.pdf.PdfPageFragment;

import java.util.ArrayList;

public final class DocumentsPagerAdapter extends FragmentStatePagerAdapter {

    final GuideVoyageDocumentsActivity     activity;
    /**
     * The caller's list is kept and returned as is, so changes made through getItems show up after
     * the next notifyDataSetChanged.
     */
    private final ArrayList<DocumentItem> items;

    public final ArrayList<DocumentItem> getItems() {
        return items;
    }

    public DocumentsPagerAdapter(GuideVoyageDocumentsActivity activity, FragmentManager fm, ArrayList<DocumentItem> items) {
        super(fm);
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager, so getItem is never asked for a position.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        // Causes adapter to reload all Fragments when
        // notifyDataSetChanged is called
        return FragmentStatePagerAdapter.POSITION_NONE;
    }

    @Override
    public Fragment getItem(int pos) {
        final DocumentItem item = items.get(pos);
        Fragment result = null;
        // Type 3 is decided by API level as well, so the same item can render differently on
        // different devices.
        switch (item.type) {
            case 1:
                result = PhotoFragment.newInstance(item);
                break;
            case 3:
                if (Build.VERSION.SDK_INT >= 21) {
                    result = PdfPageFragment.newInstance(item);
                } else {
                    result = UnsupportedDocumentFragment.newInstance(item);
                }
                break;
            case 2:
            case 4:
                result = TextDocumentFragment.newInstance(item);
                break;
            default:
                result = UnsupportedDocumentFragment.newInstance(item);
                break;
        }
        return result;
    }

    // Returns the page title
    @Override
    public CharSequence getPageTitle(int position) {
        // Position 0 of 5 pages reads "1/5", and position 4 reads "5/5".
        return (position + 1) + "/" + getCount();
    }
}

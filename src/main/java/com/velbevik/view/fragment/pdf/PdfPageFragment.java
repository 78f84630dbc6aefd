/*
 * Renders a PDF one page at a time into a bitmap shown in a pinch-zoom image view, with previous
 * and next buttons to step through pages. onAttach opens the file named by the "path" and
 * "imageFileName" arguments and builds the PdfRenderer, so it exists by the time onViewCreated
 * shows the first page. onDetach closes the page, renderer and descriptor. The current page index
 * is saved in the instance state and restored on recreation. Touches on the page are passed to
 * PageControls, which shows the navigation buttons.
 */
package com.velbevik.view.fragment.pdf;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;
import com.velbevik.view.component.PinchPdfImageView;
import com.velbevik.view.document.DocumentItem;
import com.velbevik.view.fragment.BaseFragment;

import it.sephiroth.android.library.imagezoom.c;

import java.io.File;
import java.io.IOException;

/**
 * A fragment used to render a PDF page.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class PdfPageFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * Key string for saving the state of current page index.
     */
    private static final String STATE_CURRENT_PAGE_INDEX = "current_page_index";

    /**
     * A {@link ParcelFileDescriptor} object representing the PDF file.
     */
    private ParcelFileDescriptor fileDescriptor;

    /**
     * A {@link PdfRenderer} for rendering the PDF document.
     */
    private PdfRenderer renderer;

    /**
     * Page that is currently shown on the screen.
     */
    private PdfRenderer.Page currentPage;

    /**
     * View that shows a PDF page as a {@link Bitmap}
     */
    private PinchPdfImageView pageView;

    /**
     * View to move to the previous page.
     */
    private View previousButton;

    /**
     * View to move to the next page.
     */
    private View nextButton;

    /**
     * Page Controls
     */
    private PageControls pageControls;

    /**
     * Copied from the arguments in onAttach and set to null in onDestroy.
     */
    private String imageFileName;
    private String path;
    private String url;

    public static PdfPageFragment newInstance(final DocumentItem documentItem) {
        final PdfPageFragment fragment = new PdfPageFragment();
        final Bundle bundle = new Bundle();

        bundle.putString("imageFileName", documentItem.fileName);
        bundle.putString("path", documentItem.basePath);
        bundle.putString("url", documentItem.url);
        bundle.putString("title", documentItem.title);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            final Bundle bundle = getArguments();
            path = (bundle != null) ? bundle.getString("path") : "";
            imageFileName = (bundle != null) ? bundle.getString("imageFileName") : "";
            url = (bundle != null) ? bundle.getString("url") : "";
            getActivity();

            // The file path is built as path + "/" + imageFileName. An IOException here is only
            // logged, leaving renderer null, and showPage checks for that.
            fileDescriptor = ParcelFileDescriptor.open(new File(path + "/" + imageFileName),
                    ParcelFileDescriptor.MODE_READ_WRITE);
            renderer = new PdfRenderer(fileDescriptor);
        } catch (IOException e) {
            AppUtils.logException(e, false);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pdf_renderer_basic_with_next_previous, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pageView = (PinchPdfImageView) view.findViewById(R.id.image);
        pageView.b(c.b);

        previousButton = view.findViewById(R.id.previous);
        nextButton = view.findViewById(R.id.next);

        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        pageControls = new PageControls();
        pageControls.setViews(previousButton, nextButton);
        pageView.setOnTouchListener(this);

        // Defaults to the first page when there is no saved state or no saved index.
        int index = 0;
        if (savedInstanceState != null) {
            index = savedInstanceState.getInt(STATE_CURRENT_PAGE_INDEX, 0);
        }
        showPage(index);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The index is saved only when a page is open, so a restore without it falls back to page
        // 0.
        if (currentPage != null) {
            outState.putInt(STATE_CURRENT_PAGE_INDEX, currentPage.getIndex());
        }
    }

    @Override
    public final void onDetach() {
        // Any exception while closing is logged instead of thrown, and super.onDetach still runs.
        try {
            if (currentPage != null) {
                currentPage.close();
            }
            renderer.close();
            fileDescriptor.close();
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
        super.onDetach();
    }

    /**
     * Shows the specified page of PDF to the screen.
     *
     * @param index The page index.
     */
    private void showPage(int index) {
        // Out-of-range requests leave the current page unchanged. For example, with 5 pages, index
        // -1 or 5 returns at once.
        if (index < 0 || renderer == null || renderer.getPageCount() <= index) {
            return;
        }

        // Close the current page before opening another one.
        if (currentPage != null) {
            // PdfRenderer allows only one page to be open at a time.
            currentPage.close();
        }

        // Use `openPage` to open a specific page in PDF.
        currentPage = renderer.openPage(index);

        // Important: the destination bitmap must be ARGB (not RGB).
        final Bitmap bitmap = Bitmap.createBitmap(currentPage.getWidth(), currentPage.getHeight(), Bitmap.Config.ARGB_8888);
        currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        pageView.setImageBitmap(bitmap);

        final int curIndex = currentPage.getIndex();
        final int pageCount = renderer.getPageCount();
        // Example with 5 pages: index 0 disables previous and enables next; index 4 enables
        // previous and disables next.
        previousButton.setEnabled(0 != curIndex);
        nextButton.setEnabled(curIndex + 1 < pageCount);

        // INVISIBLE rather than GONE keeps the buttons' layout space, so the page does not shift
        // when they toggle.
        previousButton.setVisibility((0 != curIndex) ? View.VISIBLE : View.INVISIBLE);
        nextButton.setVisibility((curIndex + 1 < pageCount) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        path = null;
        imageFileName = null;
        url = null;
    }

    @Override
    public final void onClick(View v) {
        // Clicks are ignored until a page has been opened.
        if (currentPage != null) {
            switch (v.getId()) {
                case R.id.previous: {
                    // Move to the previous page
                    showPage(currentPage.getIndex() - 1);
                    break;
                }
                case R.id.next: {
                    // Move to the next page
                    showPage(currentPage.getIndex() + 1);
                    break;
                }
            }
        }
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // ACTION_MASK strips the pointer index bits. Returning false leaves the event unconsumed,
        // so the image view still handles it for pinch and zoom.
        pageControls.onAction(event.getAction() & MotionEvent.ACTION_MASK);
        return false;
    }
}

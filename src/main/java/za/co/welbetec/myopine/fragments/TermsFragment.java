/*
 * Shows the terms PDF one page at a time as a bitmap and records acceptance when Agree is tapped.
 * onAttach copies terms.pdf from assets into the cache directory once and opens a PdfRenderer on
 * it. onViewCreated renders the saved or first page, and swipes on the image step one page back or
 * forward. onDetach closes the page, the renderer and the file descriptor in that order. Agreeing
 * stores the current time, which is the value ScannerFragment compares against Long.MIN_VALUE, and
 * then navigates to the scanner.
 */
package za.co.welbetec.myopine.fragments;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import za.co.welbetec.myopine.ItemMenu;
import za.co.welbetec.myopine.R;

/**
 * PdfRenderer requires API level 21.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TermsFragment extends BasePermissionFragment implements View.OnClickListener, View.OnTouchListener {

    private static final String STATE_CURRENT_PAGE_INDEX = "current_page_index";
    private ImageView mImageView;
    private Button mButtonAgree;
    /**
     * PdfRenderer allows only one open page at a time, so this page is closed before another is
     * opened and on detach.
     */
    private PdfRenderer.Page mCurrentPage;
    private PdfRenderer mPdfRenderer;
    private ParcelFileDescriptor mFileDescriptor;
    /**
     * A finger must travel more than this many pixels along an axis for the movement to count as a
     * swipe.
     */
    static final int MIN_DISTANCE = 100;
    /**
     * The down coordinates are captured on ACTION_DOWN and compared with the up coordinates on
     * ACTION_UP.
     */
    private float downX, downY, upX, upY;
    static final String logTag = "ActivitySwipeDetector";

    public static TermsFragment newInstance() {
        return new TermsFragment();
    }

    public TermsFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_terms, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().setTitle(R.string.title_section3);

        mImageView = (ImageView) view.findViewById(R.id.image);
        mButtonAgree = (Button) view.findViewById(R.id.agree);
        mButtonAgree.setOnClickListener(this);

        int index = 0;
        if (null != savedInstanceState) {
            // Restores the page saved in onSaveInstanceState, defaulting to the first page.
            index = savedInstanceState.getInt(STATE_CURRENT_PAGE_INDEX, 0);
        }
        showPage(index);
        mImageView.setOnTouchListener(this);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // onAttach runs before onViewCreated, so the renderer is open before the first
            // showPage call. If opening fails, the hosting activity is finished.
            openRenderer(getActivity());
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Error! " + e.getMessage(), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    @Override
    public void onDetach() {
        try {
            // Close errors are only logged, so super.onDetach always runs.
            closeRenderer();
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.onDetach();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved if no page was rendered, and the restore then falls back to index 0.
        if (null != mCurrentPage) {
            outState.putInt(STATE_CURRENT_PAGE_INDEX, mCurrentPage.getIndex());
        }

    }


    private void openRenderer(Context context) throws IOException {
        File file = new File(context.getCacheDir(), "terms.pdf");
        // The copy happens only once; later attaches reuse the cached file. A failed copy deletes
        // the partial file so the next attempt copies again instead of reading a truncated PDF.
        if (!file.exists()) {
            try (InputStream asset = context.getAssets().open("terms.pdf");
                 FileOutputStream output = new FileOutputStream(file)) {
                // Copies in chunks of 1024 bytes until read returns -1 at the end of the asset.
                final byte[] buffer = new byte[1024];
                int size;
                while ((size = asset.read(buffer)) != -1) {
                    output.write(buffer, 0, size);
                }
            } catch (IOException e) {
                file.delete();
                throw e;
            }
        }
        mFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);

        if (mFileDescriptor != null) {
            mPdfRenderer = new PdfRenderer(mFileDescriptor);
        }
    }

    private void closeRenderer() throws IOException {
        if (null != mCurrentPage) {
            mCurrentPage.close();
        }
        if (null != mPdfRenderer) {
            mPdfRenderer.close();
        }
        if (null != mFileDescriptor) {
            mFileDescriptor.close();
        }
    }

    private void showPage(int index) {
        // Out-of-range indexes are ignored, so swiping before the first or past the last page
        // keeps the current page. The call also does nothing if the renderer never opened.
        if (null == mPdfRenderer || mPdfRenderer.getPageCount() <= index) {
            return;
        }

        if (index < 0) {
            return;
        }

        if (null != mCurrentPage) {
            // Must run before openPage, because the renderer refuses to open a second page while
            // one is open.
            mCurrentPage.close();

        }

        mCurrentPage = mPdfRenderer.openPage(index);

        // The bitmap matches the page's size in points, with full ARGB color.
        Bitmap bitmap = Bitmap.createBitmap(mCurrentPage.getWidth(), mCurrentPage.getHeight(), Bitmap.Config.ARGB_8888);

        // With no clip and no transform, the whole page is drawn to fill the bitmap.
        mCurrentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

        mImageView.setImageBitmap(bitmap);

        updateUi();
    }

    private void updateUi() {
        int index = mCurrentPage.getIndex();
        int pageCount = mPdfRenderer.getPageCount();

    }

    public int getPageCount() {
        return mPdfRenderer.getPageCount();
    }

    @Override
    public void onClick(View v) {
        // Stores the acceptance time in milliseconds, which replaces Long.MIN_VALUE so
        // ScannerFragment stops redirecting here; SettingsFragment displays the same value.
        if (v.getId() == R.id.agree) {
            /**
             * Record that agreed time
             */
            getSettingsStorage().setAcceptTosTime(new Date().getTime());
            // thank the user
            Toast.makeText(getActivity(), "Thank you for agreeing", Toast.LENGTH_SHORT).show();
            // redirect to main screen
            navigateTo(ItemMenu.SCANNER);
        }
    }

    /**
     * Right-to-left and bottom-to-top swipes advance one page, and the opposite directions go back
     * one; showPage ignores steps past either end.
     */
    public void onRightToLeftSwipe() {
        showPage(mCurrentPage.getIndex() + 1);
    }

    public void onLeftToRightSwipe() {
        showPage(mCurrentPage.getIndex() - 1);
    }

    public void onTopToBottomSwipe() {
        showPage(mCurrentPage.getIndex() - 1);
    }

    public void onBottomToTopSwipe() {
        showPage(mCurrentPage.getIndex() + 1);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // when user first touches the screen we get x and y coordinate
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();

                // Returning true for ACTION_DOWN is what makes the view deliver the matching
                // ACTION_UP.
                return true;
            }
            case MotionEvent.ACTION_UP: {
                upX = event.getX();
                upY = event.getY();
                float deltaX = downX - upX;
                // Deltas are start minus end, so a negative deltaX means the finger moved right.
                // Down at x=300 and up at x=100 gives deltaX=200, which exceeds 100, so the next
                // page shows. The horizontal check runs first, so a diagonal drag past the
                // threshold on both axes counts as horizontal.
                float deltaY = downY - upY;

                // swipe horizontal?
                if (Math.abs(deltaX) > MIN_DISTANCE) {
                    // left or right
                    if (deltaX < 0) {
                        this.onLeftToRightSwipe();
                        return true;
                    }
                    if (deltaX > 0) {
                        this.onRightToLeftSwipe();
                        return true;
                    }
                }

                // swipe vertical?
                if (Math.abs(deltaY) > MIN_DISTANCE) {
                    // top or down
                    if (deltaY < 0) {
                        this.onTopToBottomSwipe();
                        return true;
                    }
                    if (deltaY > 0) {
                        this.onBottomToTopSwipe();
                        return true;
                    }
                }

                // Movement within MIN_DISTANCE on both axes is not consumed.
                return false; // no swipe horizontally and no swipe vertically
            }
        }
        return false;
    }
}

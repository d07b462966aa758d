/*
 * Shows the help pages as a dialog over a transparent window. It combines a ViewPager fed by
 * HelpFotoPageAdapter, a row of dot indicators and a close button. The array resource id comes
 * from the arguments in onCreate, and onCreateView uses it to count the pages and build the
 * adapter. Page changes move the highlighted dot and show the close button only on the last page.
 * With at most one page, a confirmed tap dismisses the dialog instead. On dismissal, any
 * registered listener gets the array id through a post to the main thread.
 */
package it.callario.ubiq.engine.ui;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import it.norlarel.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class HelpScattaFotoFragment extends DialogFragment {

    /**
     * Same string as the adapter's key, but here it keys the dialog's own arguments.
     */
    private static String BUNDLE_TYPE_HELP = "bundleTypeHelp";
    /**
     * One dot per page; list index i matches pager position i.
     */
    private List<ImageView> dots;
    private HelpScattaFotoFragmentListener mListener;
    private int resArrayId;

    public void setHelpScattaFotoFragmentListener(HelpScattaFotoFragmentListener mListener) {
        this.mListener = mListener;
    }

    public static HelpScattaFotoFragment newInstance() {
        return new HelpScattaFotoFragment();
    }

    public static HelpScattaFotoFragment newInstance(int helpScattaFotoFragmentType) {
        Bundle args = new Bundle();
        // Stored as a boxed Integer, so getInt in onCreate reads it back.
        args.putSerializable(BUNDLE_TYPE_HELP, helpScattaFotoFragmentType);
        HelpScattaFotoFragment myFragment = new HelpScattaFotoFragment();
        myFragment.setArguments(args);
        return myFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getDialog() != null)
            getDialog().setCanceledOnTouchOutside(true);
        // With no arguments, as from newInstance(), resArrayId stays 0.
        Bundle args = getArguments();
        if (args != null) {
            resArrayId = args.getInt(BUNDLE_TYPE_HELP);
        }
        // Set in onCreate so the style is in place before the dialog is built.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A transparent window background leaves only the layout's own colours visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.fragment_help_scatta_foto, container, false);
        final Button btnClose = (Button) view.findViewById(R.id.fragment_help_photo_close);
        btnClose.setOnClickListener(v -> HelpScattaFotoFragment.this.dismiss());
        // Hidden at the start; onPageSelected shows it once the last page is reached.
        btnClose.setVisibility(View.INVISIBLE);
        final HelpFotoPageAdapter adapter = new HelpFotoPageAdapter(getChildFragmentManager(), getContext(), resArrayId);
        final LinearLayout dotsLayout = (LinearLayout) view.findViewById(R.id.dots);
        // Counted from the same array as the adapter, so the number of dots equals the number of
        // pages.
        final int countPages = HelpFotoPageAdapter.getCountHelps(getContext(), resArrayId);
        dots = new ArrayList<>();
        for (int i = 0; i < countPages; i++) {
            ImageView dot = new ImageView(getActivity());
            dot.setImageDrawable(getResources().getDrawable(R.drawable.ubiq_sdkp_help_pager_dot_unselected_shape));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 10, 0);
            dotsLayout.addView(dot, params);
            dots.add(dot);
        }

        // Highlights the first dot, because onPageSelected is not called for the initial page.
        selectDot(0);
        final ViewPager pager = (ViewPager) view.findViewById(R.id.fragment_help_photo_pager);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void onPageSelected(int position) {
                // For example, with 4 pages the button appears only at position 3 and hides again
                // when the user swipes back.
                if (position == countPages - 1) {
                    btnClose.setVisibility(View.VISIBLE);
                } else {
                    btnClose.setVisibility(View.INVISIBLE);
                }
                selectDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        pager.setAdapter(adapter);
        // Covers 0 or 1 page: the dots are hidden and tap-to-close takes the place of swiping to a
        // close button.
        if (countPages <= 1) {
            dotsLayout.setVisibility(View.INVISIBLE);
            // with a single page, a tap closes the help
            final GestureDetector gestureDetector = new GestureDetector(getActivity(), new TapGestureListener());
            pager.setOnTouchListener((v, event) -> {
                gestureDetector.onTouchEvent(event);
                // Returning false leaves the event to the pager, so the detector only watches taps
                // and scrolling still works.
                return false;
            });
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // dismiss can throw IllegalStateException, for example after the state is saved. It is
            // caught and its stack trace printed.
            try {
                HelpScattaFotoFragment.this.dismiss();
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
            }
            return true;
        }
    }

    public void selectDot(int idx) {
        Resources res = getResources();
        // Every dot is redrawn, which also clears the previously selected one.
        for (int i = 0; i < dots.size(); i++) {
            int drawableId = (i == idx) ?
                    (R.drawable.ubiq_sdkp_help_pager_dot_selected_shape) : (R.drawable.ubiq_sdkp_help_pager_dot_unselected_shape);
            Drawable drawable = res.getDrawable(drawableId);
            dots.get(i).setImageDrawable(drawable);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public interface HelpScattaFotoFragmentListener {

        void didHelpFragmentClosed(int helpFragmentType);

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) {
            // Posting delays the callback until after the current dismissal work has finished on
            // the main thread.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            // The array id is passed as the help type, so one listener can tell which help was
            // closed.
            Runnable myRunnable = () -> mListener.didHelpFragmentClosed(resArrayId);
            mainHandler.post(myRunnable);
        }
    }
}

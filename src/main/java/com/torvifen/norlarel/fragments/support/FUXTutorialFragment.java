/*
 * Runs a first-use tutorial: a ViewPager pages through five drawable images, a row of dots below
 * it marks the current page, and a start button appears only on the last page. onCreateView sets
 * TutorialPagerAdapter on the pager before it calls setupPagerIndicator, because the dot array is
 * sized from the adapter's count. After that, the scroll listener repaints the dots through
 * updatePagerIndicator. Pressing the start button records in user preferences that the tutorial
 * was shown, then asks MainActivity to show the main screen, check notifications and check the
 * location permission.
 */
package com.torvifen.norlarel.fragments.support;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torvifen.norlarel.R;
import com.torvifen.norlarel.fragments.common.TFFragment;
import com.torvifen.norlarel.utility.UserPreferenceManager;

/**
 * Schermata della guida utente
 * view di riepilogo delle schermate dell'applicazione.
 * Tutorial è composto da 5 immagini navigate tramite un viewpager.
 * Sotto al view pager è presente un indicatore di posizione.
 * Nel caso di visione dell'ultima immagine comparirà il pulsante per chiudere la view
 */
public class FUXTutorialFragment extends TFFragment {

    /**
     * Holds one dot per page, indexed by page position and filled by setupPagerIndicator;
     * updatePagerIndicator indexes it directly, so it must exist before the first scroll callback.
     */
    private ImageView[] pagerIndicators;
    private LinearLayout pagerIndicator;
    /**
     * The adapter's count drives both the number of dots and the last-page test for the start
     * button.
     */
    private ViewPager pagerTutorial;

    /**
     * Attaches an empty Bundle; this fragment reads no arguments.
     */
    public static FUXTutorialFragment newInstance() {
        FUXTutorialFragment fragment = new FUXTutorialFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    public FUXTutorialFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fux_tutorial, container, false);

        Button button = (Button)view.findViewById(R.id.button_start);
        // The button starts as GONE and is then toggled between VISIBLE and INVISIBLE by the
        // scroll listener, so once it has been shown it keeps its layout space.
        button.setVisibility(View.GONE);
        button.setOnClickListener(v -> {
            // The preference is stored before any navigation, so the flag is already set by the
            // time the main screen is shown.
            UserPreferenceManager.getInstance().setFUXShown();

            getMainActivity().showMainFragment();
            getMainActivity().showCheckNotification();
            getMainActivity().checkLocationPermission();
        });

        pagerIndicator = (LinearLayout) view.findViewById(R.id.pager_indicator);

        pagerTutorial = (ViewPager) view.findViewById(R.id.pager_tutorial);
        pagerTutorial.setAdapter(new TutorialPagerAdapter(getMainActivity()));
        pagerTutorial.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The listener uses onPageScrolled rather than onPageSelected, so the dots and
                // button follow the leftmost visible page during a drag. With 5 pages the last
                // index is 4, so the button is visible only when the position is 4.
                updatePagerIndicator(position);
                button.setVisibility((position == pagerTutorial.getAdapter().getCount()-1) ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onPageSelected(int position) {}
            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // This must come after setAdapter, since it reads getCount to size the dot array.
        setupPagerIndicator();

        return view;
    }

    /**
     * Resets every dot to empty, then fills only the dot at position, which must lie in
     * 0..count-1.
     */
    private void updatePagerIndicator(int position) {
        int numberOfPages = pagerTutorial.getAdapter().getCount();

        for (int i = 0; i < numberOfPages; i++) {
            pagerIndicators[i].setImageDrawable(getResources().getDrawable(R.drawable.pager_dot_empty));
        }

        pagerIndicators[position].setImageDrawable(getResources().getDrawable(R.drawable.pager_dot_fill));
    }

    private void setupPagerIndicator() {

        int numberOfPages = pagerTutorial.getAdapter().getCount();
        // Holds 5 dots for the 5 tutorial images.
        pagerIndicators = new ImageView[numberOfPages];

        for (int i = 0; i < numberOfPages; i++) {
            pagerIndicators[i] = new ImageView(getContext());
            pagerIndicators[i].setImageDrawable(getResources().getDrawable(R.drawable.pager_dot_empty));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes raw pixels, so the spacing is 4 px on each side whatever the screen
            // density.
            lp.setMargins(4, 0, 4, 0);
            pagerIndicator.addView(pagerIndicators[i], lp);
        }

        // Fills the first dot to match page 0, which the pager shows first. This needs at least
        // one page.
        pagerIndicators[0].setImageDrawable(getResources().getDrawable(R.drawable.pager_dot_fill));
    }

    @Override
    public void toolbarBackButtonPressed() {
        getFragmentManager().popBackStack();
    }

    /**
     * The adapter is an inner class that inflates one page per image and loads that image with
     * Glide.
     */
    public class TutorialPagerAdapter extends PagerAdapter {

        /**
         * getCount returns this array's length, so adding a drawable id here adds both a page and
         * a dot.
         */
        public final int[] TutorialImages = new int[] {R.drawable.tut_fux_1,R.drawable.tut_fux_2,
                R.drawable.tut_fux_3, R.drawable.tut_fux_4, R.drawable.tut_fux_5};
        private Activity activity;

        public TutorialPagerAdapter(Activity act) {
            this.activity = act;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key object for each page is the inflated view itself, returned from
            // instantiateItem and removed in destroyItem.
            return view == object;
        }

        @Override
        public int getCount() {
            return TutorialImages.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every page returns the same dot character as its title.
            return "●";
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public void destroyWebView() {}

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The page is inflated without attaching it; PagerAdapter requires instantiateItem to
            // add the view itself, which happens just before the return.
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.item_tutorial, container, false);
            TextView txt = ((TextView) viewGroup.findViewById(R.id.txt));
            // The text is cleared, so each page shows only its image.
            txt.setText("");

            ImageView img = ((ImageView) viewGroup.findViewById(R.id.img));

            // Any exception thrown while setting up the Glide load is swallowed, so the page is
            // still added, with an empty image.
            try {
                Glide.with(activity)
                        .load(TutorialImages[position])
                        .crossFade()
                        .fitCenter()
                        .into(img);
            } catch (Exception e) {
                // no op
            }

            container.addView(viewGroup);
            return viewGroup;
        }
    }
}

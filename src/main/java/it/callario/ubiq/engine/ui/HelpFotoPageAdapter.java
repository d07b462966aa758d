/*
 * Shows a sequence of help images from an array resource, one page per array entry, for a
 * ViewPager. The adapter keeps the context and the array resource id; getCount reads the array
 * length, and getItem puts the page position and the array id into a new HelpFragment's arguments.
 * HelpFragment reads them back when its view is created and loads the drawable at that index. It
 * then picks the background colour and the image margins according to whether the array is the
 * intro help one.
 */
package it.callario.ubiq.engine.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import it.norlarel.sdk.R;

public class HelpFotoPageAdapter extends FragmentPagerAdapter {

    /**
     * Argument key for the array resource id. getItem writes it and HelpFragment reads it back, so
     * both must use this constant.
     */
    private static String BUNDLE_TYPE_HELP = "bundleTypeHelp";
    private Context context;
    private int resArrayId;

    public HelpFotoPageAdapter(FragmentManager fm, Context ctx, int resArrayId) {
        super(fm);
        context = ctx;
        this.resArrayId = resArrayId;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment. All page data travels in its arguments, which survive
        // when the fragment is recreated.
        Fragment fragment = new HelpFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("page_position", position);
        bundle.putInt(BUNDLE_TYPE_HELP, resArrayId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        // The array is read again on each call. For example, a three-item array gives three pages,
        // positions 0 to 2.
        int items = getCountHelps(context, resArrayId);
        return items;
    }

    public static Drawable getBitmapHelp(Context context, int type, int page) {
        // The page index selects an entry of the typed array. getResourceId returns -1 if that
        // entry holds no resource reference.
        TypedArray typedArray = context.getResources().obtainTypedArray(type);
        int resId = typedArray.getResourceId(page, -1);
        // The typed array is recycled before the drawable is loaded, because only the id is needed
        // after this point.
        typedArray.recycle();
        return ContextCompat.getDrawable(context, resId);
    }

    public static int getCountHelps(Context context, int type) {
        // Only the length matters here: it gives the page count.
        int[] resIds = context.getResources().getIntArray(type);
        return resIds.length;
    }

    /**
     * Static, so the framework can recreate the fragment through its no-argument constructor, with
     * no reference to the adapter.
     */
    public static class HelpFragment extends Fragment {

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View tutorialPageView = inflater.inflate(R.layout.template_help, container, false);
            ImageView tutorialImageView = (ImageView) tutorialPageView.findViewById(R.id.template_help_image);
            LinearLayout descriptiveLayout = (LinearLayout) tutorialPageView.findViewById(R.id.main_layout_template_help);
            Bundle bundle = getArguments();
            int page = bundle.getInt("page_position");
            int helpType = bundle.getInt(BUNDLE_TYPE_HELP);
            tutorialImageView.setImageDrawable(getBitmapHelp(getContext(), helpType, page));
            // Tags the image with its page index as a string.
            tutorialImageView.setTag(String.valueOf(page));
            // The intro help array gets the overlay colour and margins. Every other array gets the
            // full-screen colour and margins.
            if (helpType == R.array.ubiq_sdkp_intro_help) {
                descriptiveLayout.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.ubiq_sdkp_help_overlay_background, null));
                int tMargin = getResources().getDimensionPixelSize(R.dimen.ubiq_sdkp_help_overlay_top_margin);
                int bMargin = getResources().getDimensionPixelSize(R.dimen.ubiq_sdkp_help_overlay_bottom_margin);
                // The cast holds only while the image's parent in template_help is a LinearLayout.
                LinearLayout.LayoutParams lpImage = (LinearLayout.LayoutParams) tutorialImageView.getLayoutParams();
                lpImage.setMargins(0, tMargin, 0, bMargin);
                tutorialImageView.setLayoutParams(lpImage);
            } else {
                descriptiveLayout.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.ubiq_sdkp_help_full_screen_background, null));
                int tMargin = getResources().getDimensionPixelSize(R.dimen.ubiq_sdkp_help_full_screen_top_margin);
                int bMargin = getResources().getDimensionPixelSize(R.dimen.ubiq_sdkp_help_full_screen_bottom_margin);
                LinearLayout.LayoutParams lpImage = (LinearLayout.LayoutParams) tutorialImageView.getLayoutParams();
                lpImage.setMargins(0, tMargin, 0, bMargin);
                tutorialImageView.setLayoutParams(lpImage);
            }
            return tutorialPageView;
        }
    }

}

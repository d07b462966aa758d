/*
 * Runs a product search screen. Each edit of the text field with at least two characters asks the
 * shop window manager for hints, sorts them by text, splits them by type into promotions, brands
 * and categories, and shows them in a list with sticky section headers. Tapping a row closes the
 * keyboard and opens a category browser, a brand's promotion list or a product detail, depending
 * on the row's type. onCreateView builds the field, the adapter and the manager reference that the
 * text watcher and click listener use later, and onStart expects the field to exist already.
 */
package com.torvifen.norlarel.fragments.shopwindow;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.torvifen.norlarel.App;
import com.torvifen.norlarel.R;
import com.torvifen.norlarel.activity.MainActivity;
import com.torvifen.norlarel.fragments.common.TFFragment;
import com.torvifen.norlarel.helpers.TFAction;
import com.torvifen.norlarel.utility.Utils;

import it.norlarel.sdk.internal.commons.Promises;
import it.norlarel.sdk.managers.TFShopWindowManager;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.shopwindow.TFHint;
import it.norlarel.sdk.model.shopwindow.TFItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CercaFragment extends TFFragment {

    private final int SEARCH_IN_PROMO = 0;
    /**
     * The brand and category values double as sticky header ids in getHeaderId.
     */
    private final int SEARCH_IN_BRAND = 1;
    private final int SEARCH_IN_CATEGORY = 2;
    private EditText editText;

    private TFShopWindowManager shopWindowManager;

    public static CercaFragment newInstance() {
        return new CercaFragment();
    }

    public CercaFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_with_close, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including close, only hides the keyboard and is reported as handled.
        Utils.closeSoftKeyboard(getMainActivity(), editText);
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        editText.requestFocus();
        // Focus is requested at once, but the keyboard is shown 100 ms later through a promise
        // delay.
        Promises.delay(100).done(b -> Utils.showSoftKeyboard(getActivity(), editText));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the products entry as the selected item in the main activity's navigation.
        getMainActivity().setCurrentSelectedItem(MainActivity.MENU_PRODOTTI);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cerca, container, false);
        StickyListHeadersListView stickyList = (StickyListHeadersListView) v.findViewById(R.id.list);

        setToolbar(v, R.string.view_search_title, true);

        editText = (EditText) v.findViewById(R.id.editText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable text) {
                String tempTag = text.toString();
                if (tempTag == null)
                    tempTag = "";

                if (tempTag.length() == 0)
                    tempTag = "";

                // search only from two characters on, otherwise clear the results
                if (tempTag.equalsIgnoreCase("") || tempTag.length() < 2) {
                    // Each setter rebuilds the merged list and notifies the list view, so clearing
                    // takes three rebuilds and leaves an empty list.
                    adapter.setTFPromotionList(new ArrayList<>());
                    adapter.setTFBrandList(new ArrayList<>());
                    adapter.setTFCategoryList(new ArrayList<>());
                    return;
                }

                // The text is captured so the callback can tell whether the field changed while
                // the request was pending.
                final String query = tempTag;
                searchTagInDataSource(tempTag, new TFAction<List<TFHint>>() {
                    @Override
                    public void invoke(List<TFHint> positions) {
                        // Drops stale replies. For example, after typing "ca" then "cas", a reply
                        // for "ca" that arrives late is ignored because the field now reads "cas".
                        if (!query.equals(editText.getText().toString()))
                            return;
                        // Each section is filtered from the already sorted list, so it stays in
                        // text order. Hints of any other type fall into no section and are not
                        // shown.
                        adapter.setTFPromotionList(Stream.of(positions).filter(tfHint -> tfHint.getType()==(TFItem.TFType.PROMO)).collect(Collectors.toList()));
                        adapter.setTFBrandList(Stream.of(positions).filter(tfHint -> tfHint.getType()==(TFItem.TFType.BRAND)).collect(Collectors.toList()));
                        adapter.setTFCategoryList(Stream.of(positions).filter(tfHint -> tfHint.getType()==(TFItem.TFType.CATEGORY)).collect(Collectors.toList()));
                    }
                });
            }
        });
        // The search key only hides the keyboard, because the search already runs on every text
        // change.
        editText.setOnEditorActionListener((v1, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                Utils.closeSoftKeyboard(getMainActivity(), v1);
                return true;
            }
            return false;
        });
        adapter = new MyAdapter(getActivity());
        stickyList.setAdapter(adapter);
        stickyList.setOnItemClickListener((adapterView, view, i, l) -> {
            Utils.closeSoftKeyboard(getMainActivity(), view);
        // The row's type, read from the merged list at this position, chooses which screen opens,
        // and the row's id is passed to it.
        TFItem.TFType type = adapter.getType(i);
            switch (type){
                case CATEGORY:
                    getMainActivity().showCategoryBrowserFragment(adapter.getItem(i).getId());
                    break;
                case BRAND:
                    getMainActivity().showPromotionListFragment(adapter.getItem(i).getId(), adapter.getItem(i).getText());
                    break;
                case PROMO:
                    getMainActivity().showDettaglioProdottoFragment(DettaglioProdottoFragment.newInstance(adapter.getItem(i).getId()));
                    break;
            }

        });

        // The search call uses this manager, taken from the application object, so it must be set
        // before the first text change starts a search.
        shopWindowManager = ((App) getActivity().getApplication()).getTfShopWindowManager();
        return v;
    }

    @Override
    public void toolbarBackButtonPressed() {
        Utils.closeSoftKeyboard(getMainActivity(), editText);
        getFragmentManager().popBackStack();
    }

    /**
     * Requests hints for the tag with a null second argument. On success it sorts the returned
     * list in place with String.compareTo, which is case-sensitive, so "Zeta" sorts before "alfa".
     * It then hands the list to nextAction. On failure nothing is called, and the list keeps
     * showing its previous results.
     */
    final void searchTagInDataSource(String tag, final TFAction<List<TFHint>> nextAction) {

        shopWindowManager.getHints(tag, null, new TFCallback<List<TFHint>>() {
            @Override
            public void onSuccess(List<TFHint> tfHints) {
                Collections.sort(tfHints, new Comparator<TFHint>() {
                    @Override
                    public int compare(TFHint tfHint, TFHint t1) {
                        return tfHint.getText().compareTo(t1.getText());
                    }
                });

                nextAction.invoke(tfHints);
            }

            @Override
            public void onFail(TFError tfError) {

            }
        });
    }

    /**
     * Shared by the text watcher, which fills it, and by the click listener, which reads rows back
     * from it.
     */
    MyAdapter adapter;

    /**
     * Caches the row's text view in the row's tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView text;
    }

    class HeaderViewHolder {
        TextView text;
    }

    /**
     * Keeps one list per hint type plus mainList, the concatenation that the list view actually
     * displays. Putting each type in one block keeps rows with the same header id next to each
     * other, so each section gets a single sticky header.
     */
    public class MyAdapter extends BaseAdapter implements StickyListHeadersAdapter {

        private List<TFHint> brandList = new ArrayList<>();
        private List<TFHint> categoryList = new ArrayList<>();
        private List<TFHint> promotionList = new ArrayList<>();
        private List<TFHint> mainList = new ArrayList<>();
        private LayoutInflater inflater;

        public MyAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Stores the promotion list without rebuilding mainList, so getCount stays 0 until one of
         * the setters runs.
         */
        public MyAdapter(Context context, List<TFHint> promotionList) {
            inflater = LayoutInflater.from(context);
            this.promotionList = promotionList;
        }

        void setTFBrandList(List<TFHint> brandList) {
            this.brandList = brandList;
            updateList();
        }

        void setTFCategoryList(List<TFHint> categoryList) {
            this.categoryList = categoryList;
            updateList();
        }

        void setTFPromotionList(List<TFHint> promotionList) {
            this.promotionList = promotionList;
            updateList();
        }

        /**
         * Rebuilds mainList in the order promotions, brands, categories. For example, 2
         * promotions, 1 brand and 3 categories give promotions at positions 0–1, the brand at 2
         * and categories at 3–5. The list view is then notified.
         */
        private void updateList() {
            mainList.clear();
            for (int i = 0; i < promotionList.size(); i++)
                mainList.add(promotionList.get(i));
            for (int i = 0; i < brandList.size(); i++)
                mainList.add(brandList.get(i));
            for (int i = 0; i < categoryList.size(); i++)
                mainList.add(categoryList.get(i));
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mainList.size();
        }

        @Override
        public TFHint getItem(int position) {
            return mainList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids change whenever the lists are rebuilt.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_cerca, parent, false);
                holder.text = (TextView) convertView.findViewById(R.id.text);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.text.setText(mainList.get(position).getText());

            return convertView;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {

            HeaderViewHolder holder;

            if (convertView == null) {
                holder = new HeaderViewHolder();
                convertView = inflater.inflate(R.layout.item_header_cerca, parent, false);
                holder.text = (TextView) convertView.findViewById(R.id.text);

                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }

            // The header shows the title for the type of the row at this position, and
            // getNameHeader returns "Altro" for any other type.
            String headerText = "" + getNameHeader(mainList.get(position).getType());
            holder.text.setText(headerText);

            return convertView;
        }

        private String getNameHeader(TFItem.TFType type) {
            switch (type) {
                case PROMO:
                    return "Offerte";
                case BRAND:
                    return "Marche";
                case CATEGORY:
                    return "Categorie";
            }
            return "Altro";
        }


        @Override
        public long getHeaderId(int position) {
            // Maps promotion to 3, brand to 1 and category to 2, and any other type to -1. The ids
            // differ by type, so a new header starts wherever the type changes in mainList.
            return mainList.get(position).getType() == TFItem.TFType.PROMO ? 3 : mainList.get(position).getType() == TFItem.TFType.BRAND ? SEARCH_IN_BRAND : mainList.get(position).getType() == TFItem.TFType.CATEGORY ? SEARCH_IN_CATEGORY : -1;
        }

        public TFItem.TFType getType(int position) {
            return mainList.get(position).getType();
        }
    }
}

package com.torvifen.norlarel.fragments.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvifen.norlarel.R;

/**
 * Full-screen popup telling that nothing has been added yet (an empty wishlist or brand list).
 * Title and subtitle travel in the Bundle; the close icon goes back like the system back key.
 */
public class PopupAggiuntaFragment extends TFFragment {

    private static final String ARG_PARAM_TITLE = "title";
    private static final String ARG_PARAM_SUB_TITLE = "subtitle";

    public static PopupAggiuntaFragment newInstance(String title, String subtitle) {
        PopupAggiuntaFragment fragment = new PopupAggiuntaFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_TITLE, title);
        args.putString(ARG_PARAM_SUB_TITLE, subtitle);
        fragment.setArguments(args);
        return fragment;
    }

    public PopupAggiuntaFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_popup_aggiunta, container, false);
        ((TextView) view.findViewById(R.id.lbl_title)).setText(getArguments().getString(ARG_PARAM_TITLE));
        ((TextView) view.findViewById(R.id.lbl_subtitle)).setText(getArguments().getString(ARG_PARAM_SUB_TITLE));
        view.findViewById(R.id.imgClose).setOnClickListener(v -> getActivity().onBackPressed());
        return view;
    }

    @Override
    public void toolbarBackButtonPressed() {
    }
}

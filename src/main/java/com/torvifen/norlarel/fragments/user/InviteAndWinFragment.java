/*
 * Renders a member's invite data, passed in as a serialized TFMemberInfo. The code, description
 * and total amount go into text views, the share button sends the share text through the system
 * chooser, and each member in the list gets one inflated row, with an empty-state text when none
 * were added. On resume it marks the profile item in MainActivity's menu, and the toolbar back
 * button pops the back stack.
 */
package com.torvifen.norlarel.fragments.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvifen.norlarel.R;
import com.torvifen.norlarel.activity.MainActivity;
import com.torvifen.norlarel.fragments.common.TFFragment;

import it.norlarel.sdk.model.user.TFMember;
import it.norlarel.sdk.model.user.TFMemberInfo;

/**
 * Invite and Win: the user's member code, its description, a share of the invite text and the
 * members who joined with the code.
 */
public class InviteAndWinFragment extends TFFragment {

    private static final String ARG_PARAM_MEMBER = "member";

    private TFMemberInfo memberInfo;

    public static InviteAndWinFragment newInstance(TFMemberInfo memberInfo) {
        InviteAndWinFragment fragment = new InviteAndWinFragment();
        Bundle args = new Bundle();
        // Null is replaced with an empty object, so onCreateView can call the getters without null
        // checks.
        args.putSerializable(ARG_PARAM_MEMBER, memberInfo != null ? memberInfo : new TFMemberInfo());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate because the arguments Bundle is restored with the fragment after
        // recreation, unlike fields set directly.
        memberInfo = (TFMemberInfo) getArguments().getSerializable(ARG_PARAM_MEMBER);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the share chooser, so the profile item
        // stays selected.
        getMainActivity().setCurrentSelectedItem(MainActivity.MENU_PROFILO);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_and_win, container, false);
        setToolbar(view, R.string.view_invite_and_win_title, true);

        ((TextView) view.findViewById(R.id.text_member_code)).setText(memberInfo.getMemberCode());
        ((TextView) view.findViewById(R.id.text_description)).setText(memberInfo.getDescription());
        ((TextView) view.findViewById(R.id.text_total_amount)).setText(getString(R.string.account_invite_and_win_total, memberInfo.getTotalAmount()));

        view.findViewById(R.id.btn_share).setOnClickListener(v -> {
            // A plain-text ACTION_SEND wrapped in a chooser, so the user picks the target app each
            // time.
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, memberInfo.getShareDescription());
            startActivity(Intent.createChooser(share, getString(R.string.account_invite_and_win_share)));
        });

        LinearLayout members = view.findViewById(R.id.ll_members);
        // A null list is treated like an empty one.
        if (memberInfo.getMemberList() != null) {
            for (TFMember member : memberInfo.getMemberList()) {
                // Inflated with the container as parent only for its layout params and not
                // attached, because addView attaches it on the next line.
                TextView row = (TextView) inflater.inflate(R.layout.item_invite_member, members, false);
                row.setText(getString(R.string.account_invite_and_win_member_row, member.getUserDescription(), member.getAmount()));
                members.addView(row);
            }
        }
        // The empty-state text shows only when no row was added, which covers both a null and an
        // empty member list.
        view.findViewById(R.id.text_no_members).setVisibility(members.getChildCount() == 0 ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void toolbarBackButtonPressed() {
        getFragmentManager().popBackStack();
    }
}

/*
 * Shows two child fragments in turn inside the fg_root container, switched by two tab labels whose
 * colours mark the selected one. The selected tab is kept on MainActivity.currentTabFragmentIndex,
 * with 0 for the distance list and 1 for the area list. Storing it there lets a rebuilt fragment
 * reopen on the same tab. Lifecycle setup inflates the layout, then restores or adds a child and
 * colours the tabs. Tab clicks go through showFragment, which hides the visible child and shows
 * the chosen one in a single transaction. A third label opens OutpatientServiceDescriptionActivity
 * for a result under request code 2000.
 */
package com.garlator.bacteria.hospital;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlator.bacteria.MainActivity;
import com.garlator.bacteria.R;
import com.garlator.bacteria.adapter.BackHandledFragment;

public class TabHospitalFragment extends BackHandledFragment implements View.OnClickListener {
    public static final String TAG = TabHospitalFragment.class.getName();
    private View left_view;
    private View right_view;
    private View rootView;
    private TextView tv_left_view;
    private TextView tv_right_view;
    private TextView tv_title;
    private TextView tv_description;
    private Fragment mCurrFragment;
    private FragmentManager childFragmentManager;
    private String json;
    /**
     * Both children are created eagerly, but initFragment swaps in any instance the child manager
     * restored, so showFragment and hideFragment act on the fragments the manager really holds.
     */
    private TabDistanceFragment distanceFragment = new TabDistanceFragment();
    private NewMainAreaAndHospitalFragment andHospitalFragment = new NewMainAreaAndHospitalFragment();
    private int mClickTabIndex = 0;
    private int mCurrentTabIndex = 0;
    private MainActivity mActivity;

    public static TabHospitalFragment newInstance(String value) {
        TabHospitalFragment newFragment = new TabHospitalFragment();
        Bundle bundle = new Bundle();
        bundle.putString("hello", value);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    /**
     * rootView is set in onCreateView, which runs first. initViews must run before initValues,
     * because initTab colours the views it looks up. childFragmentManager must be set before
     * initFragment uses it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity must be a MainActivity, or this cast throws ClassCastException; the
        // tab index shared with initFragment, initTab and onClick lives on it.
        mActivity = (MainActivity) getActivity();
        childFragmentManager = this.getChildFragmentManager();
        initViews();
        initValues();
        registerListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.activity_area_hospital_detail_tab, container, false);
        return rootView;
    }

    protected void initViews() {
        tv_left_view = (TextView) rootView.findViewById(R.id.tv_left_view);
        tv_right_view = (TextView) rootView.findViewById(R.id.tv_right_view);
        left_view = rootView.findViewById(R.id.left_view);
        right_view = rootView.findViewById(R.id.right_view);
        tv_title = (TextView) rootView.findViewById(R.id.title_header_text);
        tv_description = (TextView) rootView.findViewById(R.id.tv_description);
    }

    protected void registerListener() {
        tv_left_view.setOnClickListener(this);
        tv_right_view.setOnClickListener(this);
        tv_description.setOnClickListener(this);
    }

    protected void initValues() {
        initFragment();
        tv_title.setText("接种点");
        initTab();
    }


    /**
     * Children restored with saved state are taken up again, and the restored area list sets the
     * tab by whether it is shown. A fragment with no children shows the child of the tab kept on
     * MainActivity. The isAdded checks stop a second copy being added.
     */
    protected void initFragment() {
        Fragment restored = childFragmentManager.findFragmentByTag(TabDistanceFragment.TAG);
        if (restored != null) {
            distanceFragment = (TabDistanceFragment) restored;
        }
        restored = childFragmentManager.findFragmentByTag(NewMainAreaAndHospitalFragment.TAG);
        if (restored != null) {
            andHospitalFragment = (NewMainAreaAndHospitalFragment) restored;
            // A restored area list that is hidden means the distance tab was showing, so the index
            // becomes 0; a visible one sets it to 1.
            mActivity.currentTabFragmentIndex = restored.isHidden() ? 0 : 1;
        }
        // Example: index 1 with the area list not yet added goes through showFragment, which adds
        // it and hides a visible distance list. With nothing added, the distance list is added. If
        // a child is already there and matches, nothing is done.
        if (mActivity.currentTabFragmentIndex == 1 && !andHospitalFragment.isAdded()) {
            showFragment(andHospitalFragment);
        } else if (!distanceFragment.isAdded() && !andHospitalFragment.isAdded()) {
            FragmentTransaction transaction = childFragmentManager.beginTransaction();
            transaction.add(R.id.fg_root, distanceFragment, TabDistanceFragment.TAG);
            transaction.commit();
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    private void initTab() {

        // Same colours as the matching onClick branches; an index other than 0 or 1 leaves the
        // layout's own colours.
        if (mActivity.currentTabFragmentIndex == 0) {
            tv_left_view.setTextColor(Color.parseColor("#3DB8E7"));
            tv_right_view.setTextColor(getResources().getColor(R.color.black));
            left_view.setBackgroundColor(Color.parseColor("#4CBAE2"));
            right_view.setBackgroundColor(getResources().getColor(R.color.transparent));
        } else if (mActivity.currentTabFragmentIndex == 1) {
            tv_left_view.setTextColor(getResources().getColor(R.color.black));
            tv_right_view.setTextColor(Color.parseColor("#3DB8E7"));
            left_view.setBackgroundColor(getResources().getColor(R.color.transparent));
            right_view.setBackgroundColor(Color.parseColor("#4CBAE2"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        // Each tab branch recolours both labels, switches the child, and then records the index on
        // MainActivity so initFragment and initTab can restore the same tab later.
        switch (v.getId()) {
            case R.id.tv_left_view:
                tv_left_view.setTextColor(Color.parseColor("#3DB8E7"));
                tv_right_view.setTextColor(getResources().getColor(R.color.black));
                left_view.setBackgroundColor(Color.parseColor("#4CBAE2"));
                right_view.setBackgroundColor(getResources().getColor(R.color.transparent));
                showFragment(distanceFragment);
                mActivity.currentTabFragmentIndex = 0;
                break;
            case R.id.tv_right_view:
                tv_left_view.setTextColor(getResources().getColor(R.color.black));
                tv_right_view.setTextColor(Color.parseColor("#3DB8E7"));
                left_view.setBackgroundColor(getResources().getColor(R.color.transparent));
                right_view.setBackgroundColor(Color.parseColor("#4CBAE2"));
                showFragment(andHospitalFragment);
                mActivity.currentTabFragmentIndex = 1;
                break;
            case R.id.tv_description:
                Intent intent = new Intent(mActivity, OutpatientServiceDescriptionActivity.class);
                // onActivityResult has no branch for request code 2000, so any result from that
                // screen is ignored.
                startActivityForResult(intent, 2000);
                break;
            default:
                break;
        }
    }

    /**
     * Hides whichever child is visible, then shows the target, or adds it under its TAG if it was
     * never added. mClickTabIndex uses 1 and 2 here, not the 0 and 1 kept on MainActivity.
     */
    protected void showFragment(Fragment fragment) {
        String tag = null;
        // Hiding the old child and showing or adding the new one share this transaction, so both
        // take effect in one commit.
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        if (fragment instanceof TabDistanceFragment) {
            tag = TabDistanceFragment.TAG;
            mClickTabIndex = 1;
            mCurrFragment = distanceFragment;
        } else if (fragment instanceof NewMainAreaAndHospitalFragment) {
            tag = NewMainAreaAndHospitalFragment.TAG;
            mClickTabIndex = 2;
            mCurrFragment = andHospitalFragment;

        }
        hideFragment(transaction);

        // A fragment of neither type keeps a null tag and is added without one, so
        // findFragmentByTag in initFragment could not restore it; both callers pass one of the two
        // known children.
        if (fragment.isAdded())
            transaction.show(fragment);
        else
            transaction.add(R.id.fg_root, fragment, tag);
        mCurrentTabIndex = mClickTabIndex;
        transaction.commit();
    }

    protected void hideFragment(FragmentTransaction transaction) {
        // isVisible is true only for an added, unhidden child with an attached view. Because each
        // switch hides the other child first, at most one is visible and the else-if hides only
        // that one.
        if (distanceFragment.isVisible())
            transaction.hide(distanceFragment);
        else if (andHospitalFragment.isVisible())
            transaction.hide(andHospitalFragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            default:
                break;
        }
    }
}

package com.zentetix.v2.activities.vouchers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * The voucher pages of VouchersViewPagerActivity: one VouchersListFragment per title, page n showing
 * the vouchers of status n (0 valid, 1 redeemed, 2 expired, as VoucherListTabs orders them).
 */
public class VouchersViewPagerAdapter extends FragmentStatePagerAdapter {

	private final ArrayList<String> titles;

	public VouchersViewPagerAdapter(FragmentManager fm, ArrayList<String> titles) {
		super(fm);
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		return VouchersListFragment.newInstance(position);
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}
}

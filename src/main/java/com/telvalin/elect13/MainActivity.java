package com.telvalin.elect13;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

/**
 * The launcher. Hosts the home buttons, the election, results, My Results and news screens in one
 * container; each step replaces the container and is added to the back stack, so Back walks the
 * same path in reverse. Candidates and polls have activities of their own.
 */
public class MainActivity extends FragmentActivity implements
			MainScreenFragment.OnElectionButtonClickedListener,
			CurrentElectionsFragment.OnStateCurrentElectionsSelectedListener,
			PastElectionsFragment.OnStatePastElectionsSelectedListener,
			StateFragment.OnStateButtonClickedListener,
			ConstituencyFragment.OnConstituencyDetailSelectedListener,
			MyResultsFragment.OnMyResultsSelectedListener,
			NewsFragment.OnNewsSelectedListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// On recreation the fragment manager restores the fragments it had
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, new MainScreenFragment()).commit();
		}
	}

	@Override
	public void onButtonClicked(int buttonId) {
		switch (buttonId) {
		case 1:
			showFragment(new CurrentElectionsFragment(), null);
			break;
		case 2:
			showFragment(new PastElectionsFragment(), null);
			break;
		case 3:
			showFragment(new MyResultsFragment(), null);
			break;
		case 4:
			startActivity(new Intent(this, CandidatesActivity.class));
			break;
		case 5:
			showFragment(new NewsFragment(), null);
			break;
		case 6:
			startActivity(new Intent(this, PollsActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onStateCurrentElectionsSelected(String stateId) {
		showState(stateId);
	}

	@Override
	public void onStatePastElectionsSelected(String state_id) {
		showState(state_id);
	}

	@Override
	public void onResultStateClicked(int position, String state_id) {
		showConstituency(position, state_id);
	}

	@Override
	public void onMyResultsSelected(int resultId, String stateId) {
		showConstituency(resultId, stateId);
	}

	@Override
	public void onConstituencyDetailSelected(int position, String state_id) {
		Bundle args = new Bundle();
		args.putInt(ConstituencyDetailFragment.ARG_POSITION, position);
		args.putString("state_id", state_id);
		showFragment(new ConstituencyDetailFragment(), args);
	}

	@Override
	public void onNewsSelected(int position) {
		Bundle args = new Bundle();
		args.putInt(NewsReportFragment.ARG_POSITION, position);
		showFragment(new NewsReportFragment(), args);
	}

	private void showState(String state_id) {
		Bundle args = new Bundle();
		args.putString("state_id", state_id);
		showFragment(new StateFragment(), args);
	}

	/**
	 * position is the _id of the constituency row.
	 */
	private void showConstituency(int position, String state_id) {
		Bundle args = new Bundle();
		args.putInt(ConstituencyFragment.ARG_POSITION, position);
		args.putString("state_id", state_id);
		showFragment(new ConstituencyFragment(), args);
	}

	/**
	 * Arguments have to be attached before the transaction adds the fragment.
	 */
	private void showFragment(Fragment fragment, Bundle args) {
		fragment.setArguments(args);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		transaction.replace(R.id.fragment_container, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}
}

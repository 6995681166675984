/*
 * Hosts the polls screens and routes a selected poll to its detail view. When the layout has a
 * single fragment container, the list is added there and a selection replaces it with a new detail
 * fragment on the back stack. When the layout already holds a detail fragment, the selection is
 * passed to that fragment directly.
 */
package com.telvalin.elect13;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

public class PollsActivity extends FragmentActivity implements PollsFragment.OnPollsSelectedListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_polls);
		
		// Only a layout with this container gets the list added in code.
		if(findViewById(R.id.fragment_container_polls) != null) {
			if(savedInstanceState != null) {
				// After recreation the fragment manager restores the existing list, so adding
				// another would stack a duplicate.
				return;
			}
			
			PollsFragment pollsFragment = new PollsFragment();
			
			// The list receives whatever extras started this activity.
			pollsFragment.setArguments(getIntent().getExtras());
			
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container_polls, pollsFragment).commit();
		}
	}

	@Override
	public void onPollsSelected(int position) {
		// Non-null only when the current layout places the detail fragment itself.
		PollsPollFragment pollFrag = (PollsPollFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_polls_poll);		
		
		if(pollFrag != null) {
			pollFrag.updateResultView(position);
		} else {
			
			PollsPollFragment newPollFrag = new PollsPollFragment();
			Bundle args = new Bundle();
			args.putInt(PollsPollFragment.ARG_POSITION, position);
			// The detail fragment reads this id from its arguments in onStart.
			newPollFrag.setArguments(args);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			transaction.replace(R.id.fragment_container_polls, newPollFrag);
			// Lets the back button return from the detail to the list.
			transaction.addToBackStack(null);
			
			transaction.commit();
		}
		
	}
}

package com.telvalin.elect13;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

/**
 * Hosts the candidate screens in one container: state list, CandidatesSearchFragment, constituency
 * or party list, then candidate details. Each step replaces the container and is added to the back
 * stack, so Back walks the same path in reverse.
 */
public class CandidatesActivity extends FragmentActivity implements
			CandidatesStateFragment.OnCandidatesStateSelectedListener,
			CandidatesSearchFragment.OnCandidatesSearchClickedListener,
			CandidatesConstituencyFragment.OnCandidatesConstituencySelectedListener,
			CandidatesPartyFragment.OnCandidatesPartySelectedListener{

	/**
	 * Set by the selection callbacks; each new selection overwrites the previous reference.
	 */
	CandidatesSearchFragment csFragment;
	CandidatesConstituencyFragment ccFragment;
	CandidatesPartyFragment cpFragment;
	CandidatesDetailsFragment cdFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_candidate);
		
		// add the fragment only if the container exists and this is a fresh start
        if (findViewById(R.id.fragment_container_candidate) != null && savedInstanceState == null) {

            CandidatesStateFragment stateFragment = new CandidatesStateFragment(); // new fragment

            // In case this activity was started with special instructions from an
            // Intent, pass the Intent's extras to the fragment as arguments
            stateFragment.setArguments(getIntent().getExtras());

            // Add the fragment to the 'fragment_container_candidate' view
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container_candidate, stateFragment).commit();
        }
	}
	
	/**
	 * Moves from the state list to the search screen for the chosen state.
	 */
	@Override
	public void onCandidatesStateSelected(int position, String state_id) {
		// Create fragment and give it an argument for the selected item
        Bundle args = new Bundle();
        args.putString("state_id",state_id);
        csFragment = new CandidatesSearchFragment();
        // Arguments have to be attached before the transaction adds the fragment; the fragment
        // manager rejects setArguments on an active fragment.
        csFragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Replace whatever is in the fragment_container view with this fragment,
        // and add the transaction to the back stack so the user can navigate back
        transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // replace removes the current fragment's view; Back restores it because of addToBackStack.
        transaction.replace(R.id.fragment_container_candidate, csFragment);
        transaction.addToBackStack(null);

        // Commit the transaction
        transaction.commit();
	}

	/**
	 * Dispatches on filter, ignoring case. "constituency" and "party" open a list for the state,
	 * and "stats" shows results. Any other value does nothing, and filter must not be null.
	 */
	@Override
	public void onCandidatesSearchClicked(int position, String state_id, String filter) {
		if(filter.equalsIgnoreCase("constituency")) {
			// Create fragment and give it an argument for the selected item
			Bundle args = new Bundle();
			args.putString("state_id",state_id);
			// The next fragment reads this value under the key "position".
			args.putInt("position", position);
	        ccFragment = new CandidatesConstituencyFragment();
	        ccFragment.setArguments(args);
	        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();		
	
	        // Replace whatever is in the fragment_container view with this fragment,
	        // and add the transaction to the back stack so the user can navigate back
	        transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	        transaction.replace(R.id.fragment_container_candidate, ccFragment);
	        transaction.addToBackStack(null);
	
	        // Commit the transaction
	        transaction.commit();
		}
		else if(filter.equalsIgnoreCase("party")) {
			// Create fragment and give it an argument for the selected item
			Bundle args = new Bundle();
			args.putString("state_id",state_id);
			args.putInt("position", position);
	        cpFragment = new CandidatesPartyFragment();
	        cpFragment.setArguments(args);
	        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();		
	
	        // Replace whatever is in the fragment_container view with this fragment,
	        // and add the transaction to the back stack so the user can navigate back
	        transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	        transaction.replace(R.id.fragment_container_candidate, cpFragment);
	        transaction.addToBackStack(null);
	
	        // Commit the transaction
	        transaction.commit();
		}
		else if(filter.equalsIgnoreCase("stats")) {
			// If a stats fragment is found under this id, the stats pane is already on screen and
			// is updated in place rather than replaced.
			CandidatesStatsFragment statFrag = (CandidatesStatsFragment) 
					getSupportFragmentManager().findFragmentById(R.id.fragment_stats_stat);
			
			if(statFrag != null) {
				// If stats frag is available, we're in two-pane layout...
				statFrag.updateResultView(position);
			}
			else {
				// Otherwise, we're in the one-pane layout and must swap frags...
				// Create fragment and give it an argument for the selected item
				
				CandidatesStatsFragment newStatFrag = new CandidatesStatsFragment();
		        Bundle args = new Bundle();
		        // Only position is passed; the stats fragment gets no state_id.
		        args.putInt("position", position);
		        newStatFrag.setArguments(args);
		        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();		
		
		        // Replace whatever is in the fragment_container view with this fragment,
		        // and add the transaction to the back stack so the user can navigate back
		        transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		        transaction.replace(R.id.fragment_container_candidate, newStatFrag);
		        transaction.addToBackStack(null);
		
		        // Commit the transaction
		        transaction.commit();
			}
		}
	}

	@Override
	public void onCandidatesConstituencySelected(int position, String state_id) {
		// Create fragment and give it an argument for the selected item
        Bundle args = new Bundle();
        args.putString("state_id",state_id);
        args.putInt("position", position);
        // Constituency and party selections both end in the same details screen. Here position
        // holds the row _id sent by the list.
        cdFragment = new CandidatesDetailsFragment();
        cdFragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();		

        // Replace whatever is in the fragment_container view with this fragment,
        // and add the transaction to the back stack so the user can navigate back
        transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        transaction.replace(R.id.fragment_container_candidate, cdFragment);
        transaction.addToBackStack(null);

        // Commit the transaction
        transaction.commit();
	}

	@Override
	public void onCandidatesPartySelected(int position, String state_id) {
		// Create fragment and give it an argument for the selected item
        Bundle args = new Bundle();
        args.putString("state_id",state_id);
        args.putInt("position", position);
        cdFragment = new CandidatesDetailsFragment();
        cdFragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();		

        // Replace whatever is in the fragment_container view with this fragment,
        // and add the transaction to the back stack so the user can navigate back
        transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        transaction.replace(R.id.fragment_container_candidate, cdFragment);
        transaction.addToBackStack(null);

        // Commit the transaction
        transaction.commit();
	}
}

/*
 * Runs a four-page sign-up pager whose pages are an email confirmation, a username, a password and
 * an empty placeholder. onCreate builds the three real fragments and hands the email from the
 * launching intent to the first one. The adapter keeps the fields aligned with the fragment
 * instances actually shown, so the public getters read values from live pages. Back moves one page
 * left; on the first page it exits directly only when email, username and password are all empty,
 * and otherwise asks for confirmation.
 */
package com.evrerio.wishboneapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evrerio.wishbone.utils.Utility;

public class SignUpWithEmailActivity extends FragmentActivity {
	private UsernameSignUpFragment usernameFragment;
	private PasswordSignUpFragment passwordFragment;
	private PasswordRecoverySignUpFragment passwordRecoveryFragment;
	private ViewPager viewPager;
	private EmailConfirmSignUPFragment emailConfirmFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_name);
		usernameFragment = new UsernameSignUpFragment();
		passwordFragment = new PasswordSignUpFragment();
		passwordRecoveryFragment = new PasswordRecoverySignUpFragment();
		emailConfirmFragment = new EmailConfirmSignUPFragment();
		// The "email" extra is null when the launching intent does not carry it; the fragment
		// receives that null unchanged.
		emailConfirmFragment.setEmail(getIntent().getStringExtra("email"));
		viewPager = (ViewPager) findViewById(R.id.usernamePager);
		// With four pages, a limit of 4 keeps every page attached once created, so the getters
		// below never read a page the pager has torn down.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setAdapter(new FragmentPagerAdapter(
				getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				Fragment fragment = null;
				switch (position) {
					case 0:
						fragment = emailConfirmFragment;
						break;
					case 1:
						fragment = usernameFragment;
						break;
					case 2:
						fragment = passwordFragment;
						break;
					default:
						// the fourth page is an empty placeholder
						fragment = new Fragment();
						break;
				}
				return fragment;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The fragment manager may hand back a restored page instead of calling getItem,
				// so keep the fields pointing at the pages actually shown.
				Object item = super.instantiateItem(container, position);
				// Position 3 is the placeholder and has no field, so it needs no case here.
				switch (position) {
					case 0:
						emailConfirmFragment = (EmailConfirmSignUPFragment) item;
						break;
					case 1:
						usernameFragment = (UsernameSignUpFragment) item;
						break;
					case 2:
						passwordFragment = (PasswordSignUpFragment) item;
						break;
				}
				return item;
			}

			@Override
			public int getCount() {
				// Must match the cases in getItem; any position past 2 falls to the placeholder.
				return 4;
			}

		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			// Events fire only for positions 0, 1 and 3; selecting position 2 sends nothing.
			switch(position){
				case 0:
					Utility.sendFlurryEvents("View Set Username Page");
					break;
				case 1:
					Utility.sendFlurryEvents("View Set Password Page");
					break;
				case 3:
					Utility.sendFlurryEvents("View Set Email Page");
					break;
			}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}


	/**
	 * A null username from the fragment becomes "", so callers can concatenate or compare without
	 * a null check.
	 */
	public String getusername() {
		String username = usernameFragment.getUserName();
        if(username == null )
            username = "";
        return username;
	}

	/**
	 * Unlike getusername, the fragment's value is passed through with no null substitution.
	 */
	public String getpassword() {
		return this.passwordFragment.getpassword();

	}

	public String getEmail(){
		return this.emailConfirmFragment.getEmail();
	}

	/**
	 * The field is still null before onCreate runs, so a call that early is ignored.
	 */
	public void setEmail(String email){
		if (emailConfirmFragment == null) return;
		emailConfirmFragment.setEmail(email);
	}

	public String getCurrentUserName(){
		String username = usernameFragment.getCurrentUserHandle();
		if(username == null) username = "";
		return username;
	}

	/**
	 * Ignored before onCreate has found the pager.
	 */
	public void setPagerCurrentItem(int position) {
		if(viewPager == null) return;
		viewPager.setCurrentItem(position);
	}

	/**
	 * The dialog cannot be cancelled, so back or an outside tap will not dismiss it; only Yes,
	 * which finishes the activity and drops all input, or No, which stays.
	 */
	private void showAlertToExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"Are you sure you want to exit? (Changes made will be lost)")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int id) {
						dialog.dismiss();
						finish();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onBackPressed() {
		// Example: on page 2, back shows page 1. On page 0 with an email already set, the exit
		// confirmation appears instead of leaving.
		if (viewPager.getCurrentItem() == 0) {
			if(TextUtils.isEmpty(emailConfirmFragment.getEmail()) && TextUtils.isEmpty(usernameFragment.getUserName())
					&& TextUtils.isEmpty(passwordFragment.getpassword())){
				super.onBackPressed();
			}else {
				showAlertToExit();
			}
		} else
			setPagerCurrentItem(viewPager.getCurrentItem() - 1);
	}

	public void update() {
	}

}

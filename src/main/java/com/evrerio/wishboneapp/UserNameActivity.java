/*
 * Runs a four-step account edit in a ViewPager. onCreate creates the pages once and the pager
 * keeps them all alive, so the activity holds the state they share. The pages read the starting
 * handle, the typed handle, the password and the email through the getters here, and move each
 * other along with setPagerCurrentItem. onCreate must run before any getter, because each getter
 * reads a page field. Back steps one page at a time and only leaves the activity from the first
 * page.
 */
package com.evrerio.wishboneapp;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Hosts the username flow as a four-page pager: username, password, recovery options and recovery
 * email. Launched with "username" (the current handle, sent again only when changed), "email"
 * and optionally "setForceUserName" (PasswordFragment then saves right after the password) and
 * "showcross". The pages save through /v2/users/update; PasswordRecoveryFragment returns
 * RESULT_OK with the saved "username" to the caller.
 */
public class UserNameActivity extends FragmentActivity {
    private UsernameSignUpFragment usernameFragment;
    private PasswordFragment passwordFragment;
    private PasswordRecoveryFragment passwordRecoveryFragment;
    private EmailConfirmSignUPFragment emailConfirmFragment;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_name);
        // After a recreation the FragmentManager already holds the pages the pager added, so
        // findPage hands those back. New pages here would leave the fields pointing at fragments
        // that are never shown, while the pager keeps showing the restored ones.
        usernameFragment = findPage(0, new UsernameSignUpFragment());
        passwordFragment = findPage(1, new PasswordFragment());
        passwordRecoveryFragment = findPage(2, new PasswordRecoveryFragment());
        emailConfirmFragment = findPage(3, new EmailConfirmSignUPFragment());
        // The email is handed to the page object here, before the pager has attached any page.
        emailConfirmFragment.setEmail(getIntent().getStringExtra("email"));
        viewPager = (ViewPager) findViewById(R.id.usernamePager);
        // Every page stays created, so the getters below can read any of them.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                // Positions 0 to 2 map to their own pages. Anything else, which with getCount at 4
                // can only be 3, falls to the email page.
                switch (position) {
                    case 0:
                        return usernameFragment;
                    case 1:
                        return passwordFragment;
                    case 2:
                        return passwordRecoveryFragment;
                    default:
                        return emailConfirmFragment;
                }
            }

            @Override
            public int getCount() {
                return 4;
            }
        });
    }

    /**
     * The page the pager restored for this position after a recreation, else the new one given.
     */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T findPage(int position, T newPage) {
        Fragment restored = getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.usernamePager + ":" + position);
        return restored != null ? (T) restored : newPage;
    }

    /**
     * The handle the flow was started with; "" when none was passed.
     */
    public String getusername() {
        String username = getIntent().getStringExtra("username");
        return username == null ? "" : username;
    }

    public String getCurrentUserName() {
        String username = usernameFragment.getCurrentUserHandle();
        // The username page returns null while its view is not built; this maps that to "" so
        // callers can compare strings without a null check.
        return username == null ? "" : username;
    }

    public String getpassword() {
        return passwordFragment.getpassword();
    }

    public String getEmail() {
        return emailConfirmFragment.getEmail();
    }

    public void setEmail(String email) {
        emailConfirmFragment.setEmail(email);
    }

    public void setPagerCurrentItem(int position) {
        viewPager.setCurrentItem(position);
    }

    /**
     * Called by the email page once an address is confirmed: the recovery page shows email as
     * connected, and its Done button then saves it.
     */
    public void update() {
        passwordRecoveryFragment.setEmailAdded();
    }

    /**
     * The Twitter recovery callback comes back to this activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is not called, so getusername keeps reading the extras the activity was
        // launched with.
        passwordRecoveryFragment.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // Page 0 is the first step, so back there uses the normal activity back handling. On any
        // later page back returns one page, e.g. from the recovery email page (3) to the recovery
        // options (2).
        if (viewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            setPagerCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }
}

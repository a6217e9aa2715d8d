/*
 * Drives the settings screen and the profile editor under Robolectric, then checks each outcome
 * both on screen and in the backend Store. Each test creates a fresh user with login; where a
 * screen needs a loaded session, signedIn launches HomeActivity and waits until
 * SavedResponseData.session belongs to that user. Screens are reached by tapping their entry views
 * and reading the intent each tap starts. Where the target returns a result, the test launches
 * that target itself or answers it with receiveResult, so no picker, camera, search, OTP or
 * username flow runs unattended. The tap helper clears earlier started intents before every click,
 * so the next started intent is always the one that tap produced.
 */
package com.evrerio.wishboneapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evrerio.wishbone.networkhandlers.SavedResponseData;
import com.evrerio.wishbone.utils.PreferencesManager;
import com.evrerio.wishbone.utils.StickerManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The launch, waitFor, waitForStarted, store, storeLogin and context members used throughout come
 * from AppTest.
 */
public class SettingsJobsTest extends AppTest {

    /**
     * The profile tab's settings icon carries the id imageView_back; the test follows its intent
     * into SettingsActivity and expects Done to finish it.
     */
    @Test
    public void settingsIconOnProfileTabOpensSettingsAndDoneCloses() {
        Store.User me = login("settings_done");
        Intent opened = fromProfileTab(me, R.id.imageView_back);
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
        SettingsActivity settings = launch(SettingsActivity.class, opened).get();
        settings.findViewById(R.id.tv_done).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void editProfileRowLoadsProfileAndOpensEditor() {
        Store.User me = login("settings_edit");
        SettingsActivity settings = launch(SettingsActivity.class, new Intent()).get();
        tap(settings, R.id.tv_edit_profile);
        Intent opened = waitForStarted(settings);
        assertEquals(EditProfileActivity.class.getName(), opened.getComponent().getClassName());
        // The profile data travels as text in the data_extra extra, so finding the username in
        // double quotes shows the row loaded this user's profile before starting the editor.
        assertTrue(opened.getStringExtra("data_extra").contains("\"" + me.username + "\""));
    }

    /**
     * The old password typed below is secret1 because login signs every user up with that
     * password.
     */
    @Test
    public void changePasswordChangesItOnTheServer() {
        Store.User me = signedIn("settings_pw");
        String before = me.passwordHash;
        SettingsActivity settings = launch(SettingsActivity.class, new Intent()).get();
        // A user who has a password sees the change-password row; the guest test expects it to be
        // GONE instead.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_change_password).getVisibility());
        tap(settings, R.id.tv_change_password);
        ChangePasswordActivity change = launch(ChangePasswordActivity.class, waitForStarted(settings)).get();
        type(change, R.id.edittextoldpassword, "secret1");
        type(change, R.id.edittextpassword, "better22");
        type(change, R.id.edittextconfirmpassword, "better22");
        change.findViewById(R.id.txt_set).performClick();
        waitFor("the change", change::isFinishing);
        // Only the stored hash is compared: it must differ from the one read before the change.
        assertFalse(before.equals(store.getUser(me.id).passwordHash));
    }

    @Test
    public void aboutContactAndShareRowsOpenTheirScreens() {
        login("settings_rows");
        SettingsActivity settings = launch(SettingsActivity.class, new Intent()).get();
        tap(settings, R.id.tv_about_wishbone);
        Intent about = waitForStarted(settings);
        assertEquals(WebViewActivity.class.getName(), about.getComponent().getClassName());
        assertEquals(settings.getString(R.string.about_link), about.getStringExtra("url"));
        // Each tap clears the intents started by the previous row, so every waitForStarted reads
        // the intent of the row just tapped.
        tap(settings, R.id.tv_contact_us);
        Intent mail = waitForStarted(settings);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(settings.getString(R.string.contact_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        tap(settings, R.id.tv_sharewithfriend);
        assertEquals(ReadContactsActivity.class.getName(), waitForStarted(settings).getComponent().getClassName());
    }

    /**
     * The first restore runs with no purchase and must report that nothing can be restored; only
     * after store.purchase does the second one succeed.
     */
    @Test
    public void restorePurchasesAsksTheServerAndRefreshesTheSession() {
        Store.User me = signedIn("settings_restore");
        SettingsActivity settings = launch(SettingsActivity.class, new Intent()).get();
        settings.findViewById(R.id.tv_restore_purchase).performClick();
        waitFor("nothing to restore", () -> "Nothing to Restore.".equals(ShadowToast.getTextOfLatestToast()));

        store.purchase(me, "stickers_unlimited");
        settings.findViewById(R.id.tv_restore_purchase).performClick();
        waitFor("the restore", () -> "Successfully restored purchase.".equals(ShadowToast.getTextOfLatestToast()));
        // After stickers_unlimited is restored, the sticker count reads 9999.
        assertEquals("9999", StickerManager.getRemainingStickers());
    }

    @Test
    public void logOutConfirmsCallsTheServerAndReturnsToLogin() {
        signedIn("settings_logout");
        // The token is read before logging out, so the check at the end can confirm the server no
        // longer maps it to a user.
        String token = PreferencesManager.getValueForKey("token_verifier");
        SettingsActivity settings = launch(SettingsActivity.class, new Intent()).get();
        assertEquals(settings.getString(R.string.text_logout), ((TextView) settings.findViewById(R.id.tv_logout)).getText().toString());
        // Tapping the logout row opens a confirmation dialog, and pressing its positive button is
        // what carries the logout through.
        tap(settings, R.id.tv_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = waitForStarted(settings);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertNull(PreferencesManager.getValueForKey("token_verifier"));
        assertNull(store.getUserIdForToken(token));
    }

    @Test
    public void guestSeesLogInAndGetsTheLoginScreen() {
        // The username and password hash are edited before signedIn waits for the session, so
        // Settings opens with these values in place.
        Store.User guest = login("settings_guest");
        guest.username = "";
        guest.passwordHash = null;
        signedIn(guest);
        SettingsActivity settings = launch(SettingsActivity.class, new Intent()).get();
        assertEquals(View.GONE, settings.findViewById(R.id.tv_change_password).getVisibility());
        assertEquals(settings.getString(R.string.text_login), ((TextView) settings.findViewById(R.id.tv_logout)).getText().toString());
        // The guest's row starts the login screen for a result rather than finishing Settings; the
        // prefix check accepts any class in the app package whose name begins with Login.
        Intent login = tapForResult(settings, R.id.tv_logout);
        assertTrue(login.getComponent().getClassName().startsWith(LoginActivity.class.getPackage().getName() + ".Login"));
        assertFalse("Settings waits for the login result", settings.isFinishing());
    }

    @Test
    public void editProfileButtonOpensEditorThatSavesTheFields() {
        Store.User me = login("edit_save");
        EditProfileActivity edit = launch(EditProfileActivity.class, fromProfileTab(me, R.id.editProfile)).get();
        type(edit, R.id.editTextUserName, "Ada Lovelace");
        type(edit, R.id.editTextUserStatus, "Counting engines");
        type(edit, R.id.Linkurl, "http://ada.example");
        edit.findViewById(R.id.editTextGender).performClick();
        // Item 1 of the gender dialog is the one the final assertion expects to be saved as
        // female.
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        // Putting the user id into the address keeps it unique across runs, so the availability
        // check can show the tick.
        type(edit, R.id.editTextEmail, "ada" + me.id + "@mail.example");
        // Saving waits for the e-mail tick, so the availability lookup has finished before Done is
        // pressed.
        waitFor("the e-mail tick", () -> tick(edit, R.id.imageviewEmail_tick) == R.drawable.available);
        edit.findViewById(R.id.text_done).performClick();
        waitFor("the save", edit::isFinishing);
        Store.User saved = store.getUser(me.id);
        // Joining the five stored fields with a bar lets a single comparison show exactly which
        // field went wrong.
        assertEquals("Ada Lovelace|Counting engines|http://ada.example|female|ada" + me.id + "@mail.example",
                String.join("|", saved.fullname, saved.bio, saved.link, saved.gender, saved.email));
    }

    @Test
    public void usernameAndEmailAreCheckedWhileTypingAndTakenOnesRefused() {
        // The nanoTime remainder adds at most five digits to the name, so repeated runs create new
        // users instead of colliding with earlier ones.
        Store.User other = store.signUp("taken" + System.nanoTime() % 100000, "secret1");
        other.email = other.username + "@mail.example";
        Store.User me = signedIn("edit_checks");
        EditProfileActivity edit = editProfile().get();
        type(edit, R.id.editTextUserHandle, other.username);
        // Typing another user's handle must turn the mark into the notavailable cross, and
        // pressing Done then shows the username alert.
        waitFor("the username cross", () -> tick(edit, R.id.imageview_tick) == R.drawable.notavailable);
        edit.findViewById(R.id.text_done).performClick();
        assertEquals("Please use a different Username", alertText());
        // The alert is dismissed before the next field is tried, so later taps reach the editor
        // again.
        ShadowDialog.getLatestDialog().dismiss();

        String wanted = me.username + "x";
        type(edit, R.id.editTextUserHandle, wanted);
        waitFor("the username tick", () -> tick(edit, R.id.imageview_tick) == R.drawable.available);
        type(edit, R.id.editTextEmail, other.email);
        waitFor("the e-mail cross", () -> tick(edit, R.id.imageviewEmail_tick) == R.drawable.notavailable);
        edit.findViewById(R.id.text_done).performClick();
        assertEquals("Please use a different Email", alertText());
        ShadowDialog.getLatestDialog().dismiss();

        type(edit, R.id.editTextEmail, me.username + "@mail.example");
        waitFor("the e-mail tick", () -> tick(edit, R.id.imageviewEmail_tick) == R.drawable.available);
        edit.findViewById(R.id.text_done).performClick();
        // The save counts as done only once the editor is finishing and the username toast has
        // been shown.
        waitFor("the save", () -> edit.isFinishing() && ShadowToast.showedToast("Username updated"));
        assertEquals(wanted, store.getUser(me.id).username);
    }

    @Test
    public void invalidEmailIsRefused() {
        signedIn("edit_bad_mail");
        EditProfileActivity edit = editProfile().get();
        // Done is pressed without waiting for any mark, so the format check alone refuses the
        // address and the editor stays open.
        type(edit, R.id.editTextEmail, "not-an-email");
        edit.findViewById(R.id.text_done).performClick();
        assertEquals("Not a valid email.", alertText());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void cancelClosesWithoutSaving() {
        Store.User me = signedIn("edit_cancel");
        EditProfileActivity edit = editProfile().get();
        type(edit, R.id.editTextUserName, "Not saved");
        edit.findViewById(R.id.cancel_edit).performClick();
        assertTrue(edit.isFinishing());
        // The typed name must not reach the store, so the stored full name is still the empty
        // value a new user starts with.
        assertEquals("", store.getUser(me.id).fullname);
    }

    @Test
    public void galleryPicturesAreUploadedBeforeTheProfileIsSaved() throws Exception {
        Store.User me = signedIn("edit_gallery");
        EditProfileActivity edit = editProfile().get();
        // Tapping the profile photo opens the choice that holds the gallery and camera entries;
        // imageView_camera is picked separately and sets the cover.
        edit.findViewById(R.id.profilePhoto).performClick();
        pick(edit, R.id.gallery, Uri.fromFile(png("face", Color.RED)));
        pick(edit, R.id.imageView_camera, Uri.fromFile(png("cover", Color.BLUE)));
        edit.findViewById(R.id.text_done).performClick();
        waitFor("the save", edit::isFinishing);
        // A value starting with Store.MEDIA_BASE shows the picture was uploaded and its stored
        // address saved, for both the avatar and the cover.
        assertTrue(store.getUser(me.id).avatar.startsWith(Store.MEDIA_BASE));
        assertTrue(store.getUser(me.id).cover.startsWith(Store.MEDIA_BASE));
    }

    @Test
    public void galleryFileThatIsNotAPictureEndsTheSaveWithAnError() throws Exception {
        signedIn("edit_not_picture");
        // A text file handed back as the picked picture must make the save fail with the error
        // toast, close its dialog again and leave the editor open.
        File notes = new File(context().getCacheDir(), "notes" + System.nanoTime() + ".txt");
        Files.write(notes.toPath(), "not a picture".getBytes());
        EditProfileActivity edit = editProfile().get();
        edit.findViewById(R.id.profilePhoto).performClick();
        pick(edit, R.id.gallery, Uri.fromFile(notes));
        edit.findViewById(R.id.text_done).performClick();
        waitFor("the error", () -> ShadowToast.showedToast("Error occured while updating the profile. Please try later"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void coverPickedWithoutFilePathShowsOnTheCoverAndIsUploadedAndAnUnpickedOneIsNotAwaited() throws Exception {
        Store.User me = signedIn("edit_cover");
        EditProfileActivity edit = editProfile().get();
        ImageView camera = edit.findViewById(R.id.imageView_camera);
        Drawable cameraIcon = camera.getDrawable();
        // This content URI has no file behind it; the resolver is taught to serve the PNG bytes
        // for it, so the editor can only reach the picture through an input stream.
        Uri picked = Uri.parse("content://media.example/picture/1");
        File picture = png("shown", Color.GREEN);
        Shadows.shadowOf(edit.getContentResolver()).registerInputStreamSupplier(picked, () -> open(picture));
        pick(edit, R.id.imageView_camera, picked);
        // The camera icon must keep its own drawable while the picked picture appears on the
        // coverphoto view as a bitmap.
        assertSame(cameraIcon, camera.getDrawable());
        assertTrue(((ImageView) edit.findViewById(R.id.coverphoto)).getDrawable() instanceof BitmapDrawable);
        edit.findViewById(R.id.text_done).performClick();
        waitFor("the save", edit::isFinishing);
        assertTrue(store.getUser(me.id).cover.startsWith(Store.MEDIA_BASE));

        // A second editor cancels the cover picker; the save must still finish and store the typed
        // name instead of waiting for a picture that never comes.
        EditProfileActivity again = editProfile().get();
        Shadows.shadowOf(again).receiveResult(tapForResult(again, R.id.imageView_camera), Activity.RESULT_CANCELED, null);
        type(again, R.id.editTextUserName, "Saved anyway");
        again.findViewById(R.id.text_done).performClick();
        waitFor("the save", again::isFinishing);
        assertEquals("Saved anyway", store.getUser(me.id).fullname);
    }

    @Test
    public void cameraPictureIsTakenThroughTheFileProviderAndUploaded() throws Exception {
        Store.User me = signedIn("edit_camera");
        // A fake camera activity with an IMAGE_CAPTURE filter is registered so the capture intent
        // resolves to something, and the editor can start it for a result.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        Shadows.shadowOf(context().getPackageManager()).addActivityIfNotPresent(camera);
        Shadows.shadowOf(context().getPackageManager()).addIntentFilterForActivity(camera, filter(MediaStore.ACTION_IMAGE_CAPTURE));
        EditProfileActivity edit = editProfile().get();
        edit.findViewById(R.id.profilePhoto).performClick();
        Intent capture = tapForResult(edit, R.id.camera);
        // The camera is told to write to EXTRA_OUTPUT, a FileProvider URI under the app's provider
        // authority.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.evrerio.wishboneapp.provider", output.getAuthority());
        // The provider path is mapped back to a real file by dropping its external_files prefix;
        // for example /external_files/Pictures/a.jpg becomes Pictures/a.jpg under
        // getExternalFilesDir.
        File shot = new File(context().getExternalFilesDir(null), output.getPath().replaceFirst("^/external_files/", ""));
        // The test writes the PNG where the camera would have written it, replacing any file
        // already there, then answers RESULT_OK with no data since the picture is in that file.
        Files.copy(png("photo", Color.YELLOW).toPath(), shot.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Shadows.shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, null);
        edit.findViewById(R.id.text_done).performClick();
        waitFor("the save", edit::isFinishing);
        assertTrue(store.getUser(me.id).avatar.startsWith(Store.MEDIA_BASE));
    }

    @Test
    public void imageSearchPictureBecomesTheProfilePictureAndStickersAreOffered() {
        Store.User me = signedIn("edit_search");
        EditProfileActivity edit = editProfile().get();
        edit.findViewById(R.id.profilePhoto).performClick();
        // The sticker entry must start DisplayEmojiActivity for a result; the chooser is opened
        // again before the search entry is tapped.
        assertEquals(DisplayEmojiActivity.class.getName(), tapForResult(edit, R.id.sticker1).getComponent().getClassName());
        edit.findViewById(R.id.profilePhoto).performClick();
        Intent search = tapForResult(edit, R.id.Google);
        ImageSearchActivity images = launch(ImageSearchActivity.class, search).get();
        EditText query = images.findViewById(R.id.editText_search);
        query.setText("ocean");
        // The search runs from the keyboard's search action, not a button, and the first result
        // tapped is expected to finish the search screen with a result.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        GridView grid = images.findViewById(R.id.gridView_images);
        waitFor("the results", () -> grid.getAdapter().getCount() > 0);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        waitFor("the picture", images::isFinishing);
        // The search screen's result code and intent are handed back to the editor as the answer
        // to the intent it started.
        Shadows.shadowOf(edit).receiveResult(search, Shadows.shadowOf(images).getResultCode(), Shadows.shadowOf(images).getResultIntent());
        edit.findViewById(R.id.text_done).performClick();
        waitFor("the save", edit::isFinishing);
        assertTrue(store.getUser(me.id).avatar.startsWith(Store.MEDIA_BASE));
    }

    @Test
    public void phoneIsVerifiedThroughMobileOtp() {
        Store.User me = signedIn("edit_phone");
        EditProfileActivity edit = editProfile().get();
        Intent otp = tapForResult(edit, R.id.editTextPhone);
        MobileOTPActivity verify = launch(MobileOTPActivity.class, otp).get();
        type(verify, R.id.edittextphone, "+15550009876");
        verify.findViewById(R.id.txt_send).performClick();
        waitFor("the code field", () -> verify.findViewById(R.id.layout_code).getVisibility() == View.VISIBLE);
        // The code is taken from the store's sms records, matched by this user's id, so the test
        // types what the backend sent to this user.
        type(verify, R.id.edittextcode, (String) store.getRecords("sms").stream().filter(r -> me.id.equals(r.get("userId"))).findFirst().get().get("code"));
        verify.findViewById(R.id.txt_verify).performClick();
        waitFor("the verified number", verify::isFinishing);
        // Relaying the OTP screen's result must put the number in the phone field, and the store
        // must already hold it as the user's mobile.
        Shadows.shadowOf(edit).receiveResult(otp, Shadows.shadowOf(verify).getResultCode(), Shadows.shadowOf(verify).getResultIntent());
        assertEquals("+15550009876", ((TextView) edit.findViewById(R.id.editTextPhone)).getText().toString());
        assertEquals("+15550009876", store.getUser(me.id).mobile);
    }

    @Test
    public void userWithoutPasswordChoosesUsernameThroughTheFlowAndFieldsRefreshOnReturn() {
        // With no password hash, the editor hides the handle field and shows textUserHandle
        // instead, which starts the username flow with the current name.
        Store.User me = login("edit_flow");
        me.passwordHash = null;
        signedIn(me);
        ActivityController<EditProfileActivity> controller = editProfile();
        EditProfileActivity edit = controller.get();
        assertEquals(View.GONE, edit.findViewById(R.id.editTextUserHandle).getVisibility());
        Intent flowIntent = tapForResult(edit, R.id.textUserHandle);
        assertEquals(me.username, flowIntent.getStringExtra("username"));
        // The editor is paused while the flow runs and resumed after its result arrives, so its
        // return to the front can be observed.
        controller.pause();

        String name = me.username + "n";
        FragmentActivity flow = launch(UserNameActivity.class, flowIntent).get();
        // The flow's pages are read from its fragment list by position: 0 for the username, 1 for
        // the password, 2 for recovery.
        View page = flow.getSupportFragmentManager().getFragments().get(0).getView();
        ((TextView) page.findViewById(R.id.edittextusername)).setText(name);
        // The Set tap waits until the username check's progress bar is no longer visible.
        waitFor("the username check", () -> page.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        page.findViewById(R.id.txt_set).performClick();
        View password = flow.getSupportFragmentManager().getFragments().get(1).getView();
        ((TextView) password.findViewById(R.id.edittextpassword)).setText("secret2");
        ((TextView) password.findViewById(R.id.edittextconfirmpassword)).setText("secret2");
        password.findViewById(R.id.txt_set).performClick();
        // Earlier starts are cleared so the next one read is the activity the skip tap starts; it
        // is answered RESULT_OK to let the flow finish.
        Shadows.shadowOf(flow).clearNextStartedActivities();
        flow.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.skiprecovery).performClick();
        Shadows.shadowOf(flow).receiveResult(Shadows.shadowOf(flow).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        waitFor("the flow", flow::isFinishing);

        Shadows.shadowOf(edit).receiveResult(flowIntent, Shadows.shadowOf(flow).getResultCode(), Shadows.shadowOf(flow).getResultIntent());
        controller.resume();
        // After the result and resume, the handle field must become visible again and show the new
        // name.
        waitFor("the refreshed fields", () -> edit.findViewById(R.id.editTextUserHandle).getVisibility() == View.VISIBLE);
        assertEquals(name, ((TextView) edit.findViewById(R.id.editTextUserHandle)).getText().toString());
    }

    /**
     * The first menu item depends on the KEY_LOGIN_username flag: without it the item is Login,
     * and a RESULT_OK answer to that login makes the editor finish.
     */
    @Test
    public void overflowMenuLogsInRestoresAndLogsOut() {
        signedIn("edit_menu");
        EditProfileActivity unflagged = editProfile().get();
        unflagged.findViewById(R.id.imageView_setting).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Login", menu.getListView().getAdapter().getItem(0));
        Shadows.shadowOf(unflagged).clearNextStartedActivities();
        Shadows.shadowOf(menu).clickOnItem(0);
        Intent login = Shadows.shadowOf(unflagged).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        Shadows.shadowOf(unflagged).receiveResult(login, Activity.RESULT_OK, null);
        assertTrue("the editor closes once logged in", unflagged.isFinishing());

        // With the flag set, item 0 reads Logout and item 1 restores purchases; the token is read
        // first so its removal on the server can be checked afterward.
        PreferencesManager.setValueForKey(context(), "KEY_LOGIN_username", true);
        String token = PreferencesManager.getValueForKey("token_verifier");
        EditProfileActivity edit = editProfile().get();
        edit.findViewById(R.id.imageView_setting).performClick();
        menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Logout", menu.getListView().getAdapter().getItem(0));
        Shadows.shadowOf(menu).clickOnItem(1);
        waitFor("nothing to restore", () -> "Nothing to Restore.".equals(ShadowToast.getTextOfLatestToast()));
        edit.findViewById(R.id.imageView_setting).performClick();
        Shadows.shadowOf(edit).clearNextStartedActivities();
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals(LoginActivity.class.getName(), waitForStarted(edit).getComponent().getClassName());
        assertNull(store.getUserIdForToken(token));
    }

    /** A stored login of a new user the backend knows. */
    private static Store.User login(String name) {
        // The name gets a nanoTime remainder so every call creates a new user; the password is
        // always secret1, which the change-password test depends on.
        Store.User user = store.signUp(name + System.nanoTime() % 100000, "secret1");
        storeLogin(user.id, store.tokenFor(user));
        return user;
    }

    /** A stored login whose session HomeActivity has loaded, as after signing in. */
    private static Store.User signedIn(String name) {
        return signedIn(login(name));
    }

    /**
     * The uid comparison matters: a session left over from another user does not end the wait.
     */
    private static Store.User signedIn(Store.User user) {
        launch(HomeActivity.class, new Intent());
        waitFor("the session", () -> SavedResponseData.session != null && user.id.equals(SavedResponseData.session.getUid()));
        return user;
    }

    /** EditProfileActivity as Settings' Edit profile row opens it, with the profile that row loaded. */
    private static ActivityController<EditProfileActivity> editProfile() {
        // Both permissions are granted before any editor starts, so every test using this helper
        // runs with them held.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        SettingsActivity settings = launch(SettingsActivity.class, new Intent()).get();
        tap(settings, R.id.tv_edit_profile);
        return launch(EditProfileActivity.class, waitForStarted(settings));
    }

    /** The drawable resource an availability mark shows, or 0 while it is hidden. */
    private static int tick(Activity activity, int id) {
        ImageView mark = activity.findViewById(id);
        // Returns the resource id the shown drawable was created from, for comparison with
        // R.drawable.available or notavailable.
        return mark.getVisibility() != View.VISIBLE ? 0 : Shadows.shadowOf(mark.getDrawable()).getCreatedFromResId();
    }

    private static String alertText() {
        // Reads the message view inside the latest dialog, so it sees the most recently shown
        // alert.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView_error_msg)).getText().toString();
    }

    private static IntentFilter filter(String action) {
        IntentFilter filter = new IntentFilter(action);
        // The default category is added because implicit activity starts only match filters that
        // declare CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }

    /** Taps the view with no earlier start left over, so what it starts is the next one. */
    private static void tap(Activity activity, int id) {
        Shadows.shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(id).performClick();
    }

    private static Intent tapForResult(Activity activity, int id) {
        tap(activity, id);
        // The wrapper returned for a start-for-result holds the intent, which is also the key
        // receiveResult needs later.
        return Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** Taps the view and answers the picker it opens with the picture. */
    private static void pick(Activity activity, int id, Uri picture) {
        // The picture travels as the data URI of the result intent, with RESULT_OK, just as a
        // picker hands one back.
        Shadows.shadowOf(activity).receiveResult(tapForResult(activity, id), Activity.RESULT_OK, new Intent().setData(picture));
    }

    /** A small PNG file, as a gallery holds one. */
    private static File png(String name, int color) throws IOException {
        // The nanoTime suffix keeps files from separate calls apart, even when they share a name
        // and colour.
        File file = new File(context().getCacheDir(), name + System.nanoTime() + ".png");
        // A 60 by 40 bitmap filled with one colour is enough to be a real decodable picture; PNG
        // is lossless, so the quality argument does not alter it.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static InputStream open(File file) {
        try {
            // FileNotFoundException is checked, so it is wrapped as unchecked to fit the input
            // stream supplier lambda.
            return new FileInputStream(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Opens the own profile tab, waits for its header and taps the shown view with the id. */
    private static Intent fromProfileTab(Store.User me, int id) {
        HomeActivity home = launch(HomeActivity.class, new Intent()).get();
        home.findViewById(R.id.tab_profile).performClick();
        // A one-element array holds the match because the waitFor lambda can only assign through
        // an effectively final reference.
        final Fragment[] profile = new Fragment[1];
        waitFor("the own profile", () -> {
            // Only a resumed MyWishboneActivityFragment inside a holder visible to the user is
            // taken, and a later match replaces an earlier one.
            for (Fragment holder : home.getSupportFragmentManager().getFragments())
                for (Fragment child : holder.getChildFragmentManager().getFragments())
                    if (child instanceof MyWishboneActivityFragment && child.isResumed() && holder.getUserVisibleHint())
                        profile[0] = child;
            View header = profile[0] == null ? null : profile[0].getView().findViewById(R.id.textview_header);
            // The tab counts as ready once its header reads @ plus the username, for example
            // @settings_done123.
            return header != null && ("@" + me.username).equals(((TextView) header).getText().toString());
        });
        Shadows.shadowOf(home).clearNextStartedActivities();
        // shown picks the copy of the id that is actually on screen, in case hidden views share
        // it.
        shown(profile[0].getView(), id).performClick();
        return Shadows.shadowOf(home).getNextStartedActivity();
    }

    private static View shown(View view, int id) {
        // isShown demands that the view and every ancestor be visible, so a hidden view with the
        // same id is passed over.
        if (view.getId() == id && view.isShown())
            return view;
        // The search is depth first in child order and returns the first match, or null when no
        // shown view has the id.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null)
                return found;
        }
        return null;
    }
}

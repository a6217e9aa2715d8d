/*
 * End-to-end tests of card creation. Each test signs a new user up in the backend store, opens
 * Home, taps create and drives the chooser, the classic or opinion editor and the screens they
 * start, then checks what the store received. Helpers stand in for what lies outside the app:
 * runtime permission answers, a camera app, gallery and image-search results, clips with media
 * metadata, and multi-touch gestures. A screen started by another is read from the shadow's
 * started-intent lists and built by hand, so helpers that consume those lists must run in the
 * order the app starts screens.
 */
package com.evrerio.wishboneapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evrerio.wishbone.adapters.FeedAdapter;
import com.evrerio.wishbone.utils.StickerManager;
import com.evrerio.wishboneapp.fragments.SingleFeedFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CreateCardJobsTest extends AppTest {

    /**
     * The user of the running test, set by homeOfNewUser. cardsOf(me) and the store checks read
     * it, and calling chooser a second time replaces it.
     */
    private static Store.User me;

    /** A new user with a username and this many stickers left, logged in, on Home until the session is read. */
    private static HomeActivity homeOfNewUser(int stickers) {
        // nanoTime modulo a million gives a suffix of up to six digits, for example maker123456,
        // which keeps names apart across tests in the shared store.
        me = store.signUp("maker" + System.nanoTime() % 1000000, "secret1");
        // Set on the store's user before login, so the session Home reads carries this allowance.
        me.stickersLeft = stickers;
        return homeOf(me);
    }

    private static HomeActivity homeOf(Store.User user) {
        storeLogin(user.id, store.tokenFor(user));
        HomeActivity home = launch(HomeActivity.class, new Intent()).get();
        // Home counts as ready once the session has filled StickerManager's remaining-stickers
        // value.
        waitFor("the session", () -> StickerManager.getRemainingStickers() != null);
        return home;
    }

    /** A tap a second after the last one, as the screens ignore quicker repeats. */
    private static void tap(View view) {
        // Only the looper clock moves, not the wall clock, so the wait costs no real time.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        view.performClick();
    }

    private static <T extends Activity> T open(Class<T> type, Intent started) {
        // Fails straight away if the app started a different screen from the one the test expects.
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private static OverlayOptionActivity chooser(int stickers) {
        HomeActivity home = homeOfNewUser(stickers);
        home.findViewById(R.id.tab_create).performClick();
        return open(OverlayOptionActivity.class, waitForStarted(home));
    }

    @Test
    public void createButtonOffersClassicAndOpinionCardsAndAnOpinionCardIsPosted() throws Exception {
        OverlayOptionActivity chooser = chooser(5);
        tap(chooser.findViewById(R.id.overlay_opinion));
        CreateOpinionCardActivity opinion = open(CreateOpinionCardActivity.class, waitForStarted(chooser));
        ((EditText) opinion.findViewById(R.id.editText_question)).setText("Agree?");
        ((EditText) opinion.findViewById(R.id.editText_cardText)).setText("Pineapple belongs on pizza");
        ((EditText) opinion.findViewById(R.id.editText_emoji1)).setText("\uD83D\uDC4D");
        ((EditText) opinion.findViewById(R.id.editText_emoji2)).setText("\uD83D\uDC4E");
        opinion.findViewById(R.id.textView_post).performClick();
        // The opinion editor finishes itself once the card is posted, and its result asks the
        // caller to refresh.
        waitFor("the opinion card", opinion::isFinishing);
        assertTrue(Shadows.shadowOf(opinion).getResultIntent().getBooleanExtra("refresh", false));
        // This is the user's only card, because me was just created.
        Store.Post card = cardsOf(me).get(0);
        assertEquals("OPINION", card.type);
        // Reactions are stored URL-encoded in UTF-8, so the first emoji is compared in that form.
        assertEquals(URLEncoder.encode("\uD83D\uDC4D", "UTF-8"), card.reactions.get(0).type);

        // chooser signs up a second new user. Only the opening of the classic editor is checked
        // here.
        OverlayOptionActivity again = chooser(5);
        tap(again.findViewById(R.id.overlay_classic));
        open(CreateOwnCardActivity.class, waitForStarted(again));
    }

    @Test
    public void twoPictureCardFromCameraAndImageSearchIsPostedAndShared() throws Exception {
        CreateOwnCardActivity create = classicCard();
        View post = create.findViewById(R.id.post_card);
        // At this point only the left side has a picture.
        takePhoto(create);
        ((EditText) create.findViewById(R.id.textLabel)).setText("Sea or sky?");
        assertFalse("a card with one side is refused", post.isEnabled());

        // Opens the right side's sheet and then the image-search source.
        create.findViewById(R.id.imageTickSecond).performClick();
        create.findViewById(R.id.Google).performClick();
        // Read before anything else starts, because startedForResult also empties the started
        // lists.
        Intent search = startedForResult(create);
        ImageSearchActivity searching = open(ImageSearchActivity.class, search);
        EditText query = searching.findViewById(R.id.editText_search);
        query.setText("ocean");
        // The search editor action runs the query, just as the keyboard's search key would.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        GridView grid = searching.findViewById(R.id.gridView_images);
        // The test expects exactly one result for this query.
        waitFor("search results", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        // A grid item click needs a view, so getView builds the first cell for it.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        waitFor("the picked picture", searching::isFinishing);
        // The picker's result intent is handed to the editor explicitly, under the request the
        // editor made.
        Shadows.shadowOf(create).receiveResult(search, Activity.RESULT_OK, Shadows.shadowOf(searching).getResultIntent());
        waitFor("both sides", post::isEnabled);

        ((EditText) create.findViewById(R.id.textLabel)).setText("");
        // Clearing the question disables posting again, even though both sides are filled.
        assertFalse("a card without a question is refused", post.isEnabled());
        ((EditText) create.findViewById(R.id.textLabel)).setText("Sea or sky?");
        tap(post);
        // After posting, the contacts screen opens to share the new card, carrying the card's id
        // as post_id.
        Intent share = waitForStarted(create);
        assertEquals(ReadContactsActivity.class.getName(), share.getComponent().getClassName());
        Store.Post card = cardsOf(me).get(0);
        assertEquals("Sea or sky?", card.label);
        assertEquals((int) card.id, share.getIntExtra("post_id", 0));
        // Two upload records by this user, one for each picture side.
        assertEquals(2, store.getRecords("upload").stream().filter(u -> me.id.equals(u.get("userId"))).count());

        // Granted up front so ReadContactsActivity shows its options without asking.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ReadContactsActivity contacts = open(ReadContactsActivity.class, share);
        waitFor("the other ways to share", () -> contacts.findViewById(R.id.textView_more) != null);
        contacts.findViewById(R.id.textView_more).performClick();
        open(ShareOwnCardActivity.class, waitForStarted(contacts)).findViewById(R.id.textView_copy).performClick();
        ClipboardManager clipboard = context().getSystemService(ClipboardManager.class);
        // Copying from the share options puts text on the clipboard that ends with the share link.
        waitFor("the copied link", clipboard::hasPrimaryClip);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The link follows the last space in the text and ends with the card's id.
        assertTrue(copied, copied.endsWith(" http://appsite.example/share/" + card.id));
        Uri link = Uri.parse(copied.substring(copied.lastIndexOf(' ') + 1));
        // The link goes through SplashActivity as an ACTION_VIEW intent and must lead to Home.
        HomeActivity linked = open(HomeActivity.class, waitForStarted(launch(SplashActivity.class, new Intent(Intent.ACTION_VIEW, link)).get()));
        waitFor("the shared card on Home", () -> {
            // Home's first page is found by the tag FragmentPagerAdapter gives its fragments,
            // android:switcher:<pager id>:<position>.
            Fragment top = ((HolderFragment) linked.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.viewpager_home + ":0")).getActiveTopFragment();
            ViewPager pager = top instanceof SingleFeedFragment && top.getView() != null ? top.getView().findViewById(R.id.verticalViewPager1) : null;
            // The shared card must be the first one the single-card feed shows.
            return pager != null && pager.getAdapter() != null && ((FeedAdapter) pager.getAdapter()).getPostCards().get(0).getId() == card.id;
        });
    }

    private static CreateOwnCardActivity classicCard() {
        return classicCard(5).get();
    }

    /**
     * Returns the controller rather than the activity, so a test can stop, save and rebuild the
     * screen.
     */
    private static ActivityController<CreateOwnCardActivity> classicCard(int stickers) {
        OverlayOptionActivity chooser = chooser(stickers);
        tap(chooser.findViewById(R.id.overlay_classic));
        Intent started = waitForStarted(chooser);
        assertEquals(CreateOwnCardActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(CreateOwnCardActivity.class, started).setup();
    }

    /** The screen started for a result last (the shadow hands out the latest first); the lists of started screens are emptied. */
    private static Intent startedForResult(Activity activity) {
        ShadowActivity shadow = Shadows.shadowOf(activity);
        ShadowActivity.IntentForResult last = shadow.getNextStartedActivityForResult();
        // The empty loop calls both getters until both return null. Because || stops at the first
        // non-null result, each pass removes one entry.
        while (shadow.getNextStartedActivityForResult() != null || shadow.getNextStartedActivity() != null)
            ;
        return last == null ? null : last.intent;
    }

    /** Answers the runtime permission request the screen made, as a user allowing it. */
    private static void allowPermission(Activity activity) {
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(activity).getLastRequestedPermission();
        // Empties the started lists, so the next startedForResult returns what the app starts once
        // permission is granted.
        startedForResult(activity);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so every requested
        // permission reads as granted.
        int[] granted = new int[asked.requestedPermissions.length];
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
    }

    /** Opens a side's sheet, picks the gallery, allows storage, chooses the file kind and answers with the file. */
    private static void pickFromGallery(CreateOwnCardActivity create, int side, File file) {
        // A name ending in .mp4 chooses the video entry of the kind list.
        Intent pick = openGallery(create, side, file.getName().endsWith(".mp4"));
        Shadows.shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Runs what the result posted, such as showing the picture and the first-picture tip.
        ShadowLooper.idleMainLooper();
    }

    private static Intent openGallery(CreateOwnCardActivity create, int side, boolean video) {
        create.findViewById(side).performClick();
        create.findViewById(R.id.gallery).performClick();
        // The permission is answered only if the screen asked for one, since a permission granted
        // earlier is not requested again.
        if (Shadows.shadowOf(create).getLastRequestedPermission() != null)
            allowPermission(create);
        AlertDialog kinds = ShadowAlertDialog.getLatestAlertDialog();
        // List position 0 is the picture kind and 1 is the video kind; a null view is enough for
        // the item click.
        if (kinds != null && kinds.isShowing() && kinds.getListView() != null)
            kinds.getListView().performItemClick(null, video ? 1 : 0, 0);
        return startedForResult(create);
    }

    /** Opens the left side's camera, allows camera and storage, and answers as a camera app that saved a photo. */
    private static void takePhoto(CreateOwnCardActivity create) throws Exception {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // Registers a camera activity for ACTION_IMAGE_CAPTURE with the default category, so the
        // app finds a camera to start.
        Shadows.shadowOf(context().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        Shadows.shadowOf(context().getPackageManager()).addIntentFilterForActivity(camera, capturing);
        create.findViewById(R.id.imageTickFirst).performClick();
        create.findViewById(R.id.camera).performClick();
        // Called twice because the camera path makes two separate permission requests.
        allowPermission(create);
        allowPermission(create);
        // The first entry of the kind list takes a photo.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        Intent capture = startedForResult(create);
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo goes through the app's provider, and its last path segment is the file name
        // inside external Pictures.
        assertEquals("com.evrerio.wishboneapp.provider", output.getAuthority());
        File photo = new File(context().getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        // The test writes the photo itself, as a camera app would, so the result below carries no
        // data: the picture is already at EXTRA_OUTPUT.
        Files.copy(picture("photo.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Shadows.shadowOf(create).receiveResult(capture, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
    }

    private static File picture(String name) throws Exception {
        File file = new File(context().getCacheDir(), name);
        // A solid 200 × 300 portrait picture; addSticker's scale depends on its 300 px height.
        Bitmap bitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static List<Store.Post> cardsOf(Store.User user) {
        List<Store.Post> cards = new ArrayList<>();
        // Cards are returned in store order, and tests take get(0) as this user's newest.
        for (Store.Post p : store.getPosts())
            if (p.ownerId.equals(user.id))
                cards.add(p);
        return cards;
    }

    @Test
    public void stickersAreMovedPinchedDeletedAndCountedAgainstTheAllowance() throws Exception {
        CreateOwnCardActivity create = classicCard();
        View left = create.findViewById(R.id.stickersFirst);
        // The sheet shows the allowance the user was created with.
        assertEquals("(5 left)", sheetLabel(create, R.id.imageTickFirst));
        addSticker(create, R.id.imageTickFirst);
        // The first sticker brings up a dialog, which is dismissed before the count is read. The
        // allowance is now 4.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.textview_Okay).performClick();
        assertEquals("(4 left)", sheetLabel(create, R.id.imageTickFirst));
        float[] size = addSticker(create, R.id.imageTickFirst);
        // Stickers are taken to be placed at the centre of the side's area, so the first drag
        // starts there.
        float cx = left.getWidth() / 2f, cy = left.getHeight() / 2f;

        // Down, move and up by (30, 40) drag the sticker so its centre follows the finger.
        touch(left, MotionEvent.ACTION_DOWN, cx, cy);
        touch(left, MotionEvent.ACTION_MOVE, cx + 30, cy + 40);
        touch(left, MotionEvent.ACTION_UP, cx + 30, cy + 40);
        cx += 30;
        cy += 40;
        // A pinch about the moved sticker: the fingers start 40 px apart and end 120 px apart, a
        // scale of 120 / 40 = 3.
        touch(left, MotionEvent.ACTION_DOWN, cx - 20, cy);
        // The second finger's index, 1, is shifted into the action's pointer-index bits.
        touch(left, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx - 20, cy, cx + 20, cy);
        touch(left, MotionEvent.ACTION_MOVE, cx - 60, cy, cx + 60, cy);
        touch(left, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx - 60, cy, cx + 60, cy);
        touch(left, MotionEvent.ACTION_UP, cx - 60, cy);

        // Only the moved sticker, three times its size, reaches this far from the first one.
        float x = cx + size[0], y = cy + size[1];
        // The press is held 800 ms of looper time before release, which brings up the delete
        // prompt.
        touch(left, MotionEvent.ACTION_DOWN, x, y);
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        touch(left, MotionEvent.ACTION_UP, x, y);
        AlertDialog delete = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete Sticker", Shadows.shadowOf(delete).getTitle());
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Deleting a sticker returns it: 5, then 4 and 3 after two adds, then back to 4 after the
        // delete, which the right sheet shows.
        assertEquals("(4 left)", sheetLabel(create, R.id.imageTickSecond));
        addSticker(create, R.id.imageTickSecond);

        ((EditText) create.findViewById(R.id.textLabel)).setText("Which face?");
        tap(create.findViewById(R.id.post_card));
        waitFor("the share screen", create::isFinishing);
        // One sticker remains on each side, so the card uses 2 and the store's allowance is 5 − 2
        // = 3.
        assertEquals(2, cardsOf(me).get(0).stickersUsed);
        assertEquals(3, store.getUser(me.id).stickersLeft);
    }

    /** The allowance the sheet of a side shows; the sheet is closed again. */
    private static String sheetLabel(CreateOwnCardActivity create, int side) {
        create.findViewById(side).performClick();
        String label = ((TextView) create.findViewById(R.id.whatleft)).getText().toString();
        // Back closes the sheet, not the editor.
        create.onBackPressed();
        return label;
    }

    /**
     * Opens the sticker picker for a side and answers it with a sticker picture, as a tap in its grid
     * does (the emoji it draws need native graphics); returns the sticker's width and height on the card.
     */
    private static float[] addSticker(CreateOwnCardActivity create, int side) throws Exception {
        create.findViewById(side).performClick();
        create.findViewById(R.id.sticker1).performClick();
        Intent pick = startedForResult(create);
        DisplayEmojiActivity picker = open(DisplayEmojiActivity.class, pick);
        // The picker shows the same remaining count that StickerManager holds.
        assertEquals(StickerManager.getRemainingStickers() + " left", ((TextView) picker.findViewById(R.id.textView_left)).getText());
        Shadows.shadowOf(create).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("imagePath", picture("sticker.png").getAbsolutePath()));
        ShadowLooper.idleMainLooper();
        // The scale takes a sticker to be drawn at 40 % of the picture panel's height, divided by
        // the picture's 300 px. For example, a 1000 px panel gives 1.333 and a sticker of 266.7 ×
        // 400.
        float scale = create.findViewById(R.id.PnlImageOne).getHeight() * 0.4f / 300;
        return new float[]{200 * scale, 300 * scale};
    }

    /** One touch event on the view, with a pointer at each x, y pair given. */
    private static void touch(View view, int action, float... xy) {
        // Each pair of floats makes one pointer. Ids equal indexes, so pointer 1 of a pinch keeps
        // id 1 across events.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        long now = SystemClock.uptimeMillis();
        // Down time equals event time because each event is built on its own. Precision is 1, and
        // meta, buttons, device, edges, source and flags are all 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void usedUpStickersOfferThePlansWhosePurchaseCreditsNothingUnpaid() {
        // The user starts with no stickers.
        CreateOwnCardActivity create = classicCard(0).get();
        // Empties the started lists so the final check sees only what the plans dialog starts.
        startedForResult(create);
        create.findViewById(R.id.imageTickFirst).performClick();
        create.findViewById(R.id.sticker1).performClick();
        // With no stickers left, the sticker button offers purchase plans instead of the picker.
        waitFor("the plans", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tenStickers) != null);
        TextView ten = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tenStickers);
        assertEquals("+10 Stickers $0.99", ten.getText().toString());
        int purchases = store.getRecords("purchase").size();
        ten.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The plan tap records no purchase and credits nothing; the store, StickerManager and the
        // started lists all stay unchanged.
        assertEquals(purchases, store.getRecords("purchase").size());
        assertEquals(0, store.getUser(me.id).stickersLeft);
        assertEquals("0", StickerManager.getRemainingStickers());
        assertEquals(null, startedForResult(create));
    }

    @Test
    public void aPictureChosenWhileTheScreenWasRebuiltIsKept() throws Exception {
        ActivityController<CreateOwnCardActivity> first = classicCard(5);
        Intent pick = openGallery(first.get(), R.id.imageTickFirst, false);
        Bundle saved = new Bundle();
        // The editor is saved and destroyed while the gallery is open, as the system may do to a
        // screen under a picker.
        first.pause().stop().saveInstanceState(saved).destroy();
        // Rebuilt from the same intent and saved bundle but not resumed, so the result arrives
        // before the screen is visible again, as it would on a device.
        ActivityController<CreateOwnCardActivity> again = Robolectric.buildActivity(CreateOwnCardActivity.class, first.getIntent())
                .create(saved).start().restoreInstanceState(saved).postCreate(saved);
        // The result answers the request the old instance made, and the new one must place it on
        // the left side.
        Shadows.shadowOf(again.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("left.png"))));
        again.resume().visible();
        pickFromGallery(again.get(), R.id.imageTickSecond, picture("right.png"));
        ((EditText) again.get().findViewById(R.id.textLabel)).setText("Kept?");
        waitFor("both sides", () -> again.get().findViewById(R.id.post_card).isEnabled());
    }

    @Test
    public void videoCardOfAPickedAndARecordedClipIsUploadedAndCreated() throws Exception {
        ActivityController<CreateOwnCardActivity> controller = classicCard(5);
        CreateOwnCardActivity create = controller.get();
        // A 4 s, 2048-byte clip for the left side and a 9 s, 4096-byte recording for the right,
        // both inside the 2 to 10 s range.
        answer(controller, openGallery(create, R.id.imageTickFirst, true), clip("left.mp4", 4000, 2048));
        answer(controller, recordVideo(create), clip("right.mp4", 9000, 4096));
        assertEquals(View.VISIBLE, create.findViewById(R.id.videoview1).getVisibility());
        assertEquals(View.VISIBLE, create.findViewById(R.id.videoview2).getVisibility());
        // Mutes the left clip, so its media entry records no audio.
        create.findViewById(R.id.iv_volume1).performClick();

        ((EditText) create.findViewById(R.id.textLabel)).setText("Jump or dive?");
        tap(create.findViewById(R.id.post_card));
        NotificationManager notifications = context().getSystemService(NotificationManager.class);
        waitFor("the video card", create::isFinishing);
        // The app creates a notification channel named after its package and leaves no
        // notification behind by the time the editor finishes.
        assertTrue(notifications.getNotificationChannel("com.evrerio.wishboneapp") != null);
        assertTrue(Shadows.shadowOf(create).getResultIntent().getBooleanExtra("VIDEOCLASSIC", false));
        assertEquals(0, Shadows.shadowOf(notifications).getAllNotifications().size());
        // One more second of looper time passes before the store is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        List<Store.Post> cards = cardsOf(me);
        assertEquals(1, cards.size());
        assertEquals("VIDEOCLASSIC", cards.get(0).type);
        // Two side videos plus one joined video.
        assertEquals(Arrays.asList("video", "video", "joined_video"), cards.get(0).media.stream().map(m -> m.type).collect(Collectors.toList()));
        assertFalse(cards.get(0).media.get(0).audio);
        assertTrue(cards.get(0).media.get(1).audio);
        // The joined video is 2048 + 4096 = 6144 bytes, the two clips' bytes combined.
        assertEquals(2048 + 4096, store.getBlobs().stream().filter(b -> b.url().equals(cards.get(0).media.get(2).url)).findFirst().get().bytes().length);
    }

    @Test
    public void clipsShorterThanTwoOrLongerThanTenSecondsAreRefused() throws Exception {
        ActivityController<CreateOwnCardActivity> controller = classicCard(5);
        // 1500 ms is under the 2 s minimum and 11000 ms is over the 10 s maximum. Each is refused
        // with a toast, and the left panel stays as it was.
        answer(controller, openGallery(controller.get(), R.id.imageTickFirst, true), clip("short.mp4", 1500, 1024));
        assertEquals("Videos must be at least 2 seconds long.", ShadowToast.getTextOfLatestToast());
        answer(controller, openGallery(controller.get(), R.id.imageTickFirst, true), clip("long.mp4", 11000, 1024));
        assertEquals("Videos can be at most 10 seconds long.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.PnlImageOne).getVisibility());
    }

    @Test
    public void aFailedVideoUploadFreesTheScreen() throws Exception {
        ActivityController<CreateOwnCardActivity> controller = classicCard(5);
        CreateOwnCardActivity create = controller.get();
        // The empty left clip is the one whose upload fails in this test.
        answer(controller, openGallery(create, R.id.imageTickFirst, true), clip("empty.mp4", 4000, 0));
        answer(controller, recordVideo(create), clip("right.mp4", 5000, 1024));
        ((EditText) create.findViewById(R.id.textLabel)).setText("Lost?");
        tap(create.findViewById(R.id.post_card));
        waitFor("the failure", () -> "Upload failed".equals(ShadowToast.getTextOfLatestToast()));
        // The busy overlay is hidden again, leaving the editor usable, and no card is created.
        assertEquals(View.GONE, create.findViewById(R.id.backgroundView).getVisibility());
        create.onBackPressed();
        assertEquals("Are you sure you want to exit? (Changes made will be lost)",
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, cardsOf(me).size());
    }

    /** Opens the right side's camera, allows it, and returns the video capture it starts. */
    private static Intent recordVideo(CreateOwnCardActivity create) {
        create.findViewById(R.id.imageTickSecond).performClick();
        create.findViewById(R.id.camera).performClick();
        allowPermission(create);
        return startedForResult(create);
    }

    /** Answers a picker with the file, the screen stopped meanwhile as it is under the picker. */
    private static void answer(ActivityController<? extends Activity> screen, Intent request, File file) {
        // Pause, stop and restart mirror the editor going under the picker and coming back; the
        // result is delivered before resume, as Android does.
        screen.pause().stop();
        screen.restart();
        Shadows.shadowOf(screen.get()).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        screen.resume();
        ShadowLooper.idleMainLooper();
    }

    /** A portrait clip of this length and size, as the device's media store describes it. */
    private static File clip(String name, int millis, int bytes) throws Exception {
        File file = new File(context().getCacheDir(), name);
        // The file holds only zeros, with the given length. The metadata registered for its path
        // supplies the duration.
        Files.write(file.toPath(), new byte[bytes]);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        // A rotation of 90 marks the clip as portrait.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        return file;
    }

    @Test
    public void aUserWithoutUsernameIsAskedToPickOneOrToLogIn() {
        // A user signed up with an empty username.
        HomeActivity home = homeOf(store.signUp("", "secret1"));
        home.findViewById(R.id.tab_create).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You must have a username to create a card", ((TextView) ask.findViewById(R.id.message)).getText().toString());
        // loginsamenumber leads to choosing a username. logindiffnumber leads to logging in with
        // another account, with a close cross shown.
        ask.findViewById(R.id.loginsamenumber).performClick();
        assertEquals(UserNameActivity.class.getName(), waitForStarted(home).getComponent().getClassName());
        home.findViewById(R.id.tab_create).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.logindiffnumber).performClick();
        Intent login = waitForStarted(home);
        assertEquals(LoginWithUserNameActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("showcross", false));
    }

    @Test
    public void leavingADraftAsksFirstAndTheFirstPictureTipShowsOnce() throws Exception {
        CreateOwnCardActivity create = classicCard();
        // An editor with nothing in it closes without asking.
        create.findViewById(R.id.imageView_close).performClick();
        assertTrue("an empty card just closes", create.isFinishing());

        create = classicCard();
        pickFromGallery(create, R.id.imageTickFirst, picture("left.png"));
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Nice Picture!", ((TextView) tip.findViewById(R.id.textView_title)).getText().toString());
        tip.findViewById(R.id.textview_Okay).performClick();
        pickFromGallery(create, R.id.imageTickSecond, picture("right.png"));
        // The tip shows only after the first picture, not after the second.
        assertFalse("the tip shows once", ShadowAlertDialog.getLatestAlertDialog().isShowing());

        create.findViewById(R.id.imageView_close).performClick();
        AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button keeps the draft open; only the positive one leaves it.
        leave.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(create.isFinishing());
        create.findViewById(R.id.imageView_close).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(create.isFinishing());
    }
}

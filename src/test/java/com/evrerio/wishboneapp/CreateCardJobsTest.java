package com.evrerio.wishboneapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;


import com.evrerio.wishbone.utils.PreferencesManager;
import com.evrerio.wishbone.utils.StickerManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class CreateCardJobsTest extends AppTest {

    private static Store.User me;

    /** A new user with a username, logged in, on Home until the session is read. */
    private static HomeActivity homeOfNewUser() {
        me = store.signUp("maker" + System.nanoTime() % 1000000, "secret1");
        storeLogin(me.id, store.tokenFor(me));
        HomeActivity home = launch(HomeActivity.class, new Intent()).get();
        waitFor("the session", () -> PreferencesManager.getBooleanValueForKey(home, "real_user"));
        return home;
    }

    private static <T extends Activity> T open(Class<T> type, Intent started) {
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private static OverlayOptionActivity chooser() {
        HomeActivity home = homeOfNewUser();
        home.findViewById(R.id.tab_create).performClick();
        return open(OverlayOptionActivity.class, waitForStarted(home));
    }

    @Test
    public void createButtonOffersClassicAndOpinionCards() {
        OverlayOptionActivity chooser = chooser();
        chooser.findViewById(R.id.overlay_opinion).performClick();
        open(CreateOpinionCardActivity.class, waitForStarted(chooser));
        OverlayOptionActivity again = chooser();
        again.findViewById(R.id.overlay_classic).performClick();
        open(CreateOwnCardActivity.class, waitForStarted(again));
    }

    @Test
    public void twoPictureCardFromCameraAndImageSearchIsPostedAndShared() throws Exception {
        CreateOwnCardActivity create = classicCard();
        View post = create.findViewById(R.id.post_card);
        takePhoto(create);
        ((EditText) create.findViewById(R.id.textLabel)).setText("Sea or sky?");
        assertFalse("a card with one side is refused", post.isEnabled());

        create.findViewById(R.id.imageTickSecond).performClick();
        sheet(create, R.id.Google).performClick();
        Intent search = startedForResult(create);
        ImageSearchActivity searching = open(ImageSearchActivity.class, search);
        EditText query = searching.findViewById(R.id.editText_search);
        query.setText("ocean");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        GridView grid = searching.findViewById(R.id.gridView_images);
        waitFor("search results", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        waitFor("the picked picture", searching::isFinishing);
        Shadows.shadowOf(create).receiveResult(search, Activity.RESULT_OK, Shadows.shadowOf(searching).getResultIntent());
        waitFor("both sides", post::isEnabled);

        ((EditText) create.findViewById(R.id.textLabel)).setText("");
        assertFalse("a card without a question is refused", post.isEnabled());
        ((EditText) create.findViewById(R.id.textLabel)).setText("Sea or sky?");
        post.performClick();
        Intent share = waitForStarted(create);
        assertEquals(ReadContactsActivity.class.getName(), share.getComponent().getClassName());
        Store.Post card = cardsOf(me).get(0);
        assertEquals("Sea or sky?", card.label);
        assertEquals((int) card.id, share.getIntExtra("post_id", 0));
        assertEquals(2, store.getRecords("upload").stream().filter(u -> me.id.equals(u.get("userId"))).count());
    }

    private static CreateOwnCardActivity classicCard() {
        OverlayOptionActivity chooser = chooser();
        chooser.findViewById(R.id.overlay_classic).performClick();
        return open(CreateOwnCardActivity.class, waitForStarted(chooser));
    }

    /** The screen started for a result last (the shadow hands out the latest first); the lists of started screens are emptied. */
    private static Intent startedForResult(Activity activity) {
        ShadowActivity shadow = Shadows.shadowOf(activity);
        ShadowActivity.IntentForResult last = shadow.getNextStartedActivityForResult();
        while (shadow.getNextStartedActivityForResult() != null || shadow.getNextStartedActivity() != null)
            ;
        return last == null ? null : last.intent;
    }

    private static View sheet(Activity create, int id) {
        return create.findViewById(id);
    }

    /** Answers the runtime permission request the screen made, as a user allowing it. */
    private static void allowPermission(Activity activity) {
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(activity).getLastRequestedPermission();
        startedForResult(activity);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
    }

    /** Opens a side's sheet, picks the gallery, allows storage, chooses the file kind and answers with the file. */
    private static void pickFromGallery(CreateOwnCardActivity create, int side, File file) {
        create.findViewById(side).performClick();
        sheet(create, R.id.gallery).performClick();
        allowPermission(create);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, file.getName().endsWith(".mp4") ? 1 : 0, 0);
        Intent pick = startedForResult(create);
        Shadows.shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowLooper.idleMainLooper();
    }

    /** Opens the left side's camera, allows camera and storage, and answers as a camera app that saved a photo. */
    private static void takePhoto(CreateOwnCardActivity create) throws Exception {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        Shadows.shadowOf(context().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        Shadows.shadowOf(context().getPackageManager()).addIntentFilterForActivity(camera, capturing);
        create.findViewById(R.id.imageTickFirst).performClick();
        sheet(create, R.id.camera).performClick();
        allowPermission(create);
        allowPermission(create);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        Intent capture = startedForResult(create);
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.evrerio.wishboneapp.provider", output.getAuthority());
        File photo = new File(context().getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        Files.copy(picture("photo.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Shadows.shadowOf(create).receiveResult(capture, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
    }

    private static File picture(String name) throws Exception {
        File file = new File(context().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static List<Store.Post> cardsOf(Store.User user) {
        List<Store.Post> cards = new ArrayList<>();
        for (Store.Post p : store.getPosts())
            if (p.ownerId.equals(user.id))
                cards.add(p);
        return cards;
    }

    @Test
    public void stickersAreMovedPinchedDeletedAndCountedAgainstTheAllowance() throws Exception {
        CreateOwnCardActivity create = classicCard();
        View left = create.findViewById(R.id.stickersFirst);
        assertEquals("(5 left)", sheetLabel(create, R.id.imageTickFirst));
        addSticker(create, R.id.imageTickFirst);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.textview_Okay).performClick();
        assertEquals("(4 left)", sheetLabel(create, R.id.imageTickFirst));
        float[] size = addSticker(create, R.id.imageTickFirst);
        float cx = left.getWidth() / 2f, cy = left.getHeight() / 2f;

        touch(left, MotionEvent.ACTION_DOWN, cx, cy);
        touch(left, MotionEvent.ACTION_MOVE, cx + 30, cy + 40);
        touch(left, MotionEvent.ACTION_UP, cx + 30, cy + 40);
        cx += 30;
        cy += 40;
        touch(left, MotionEvent.ACTION_DOWN, cx - 20, cy);
        touch(left, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx - 20, cy, cx + 20, cy);
        touch(left, MotionEvent.ACTION_MOVE, cx - 60, cy, cx + 60, cy);
        touch(left, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx - 60, cy, cx + 60, cy);
        touch(left, MotionEvent.ACTION_UP, cx - 60, cy);

        // Only the moved sticker, three times its size, reaches this far from the first one.
        float x = cx + size[0], y = cy + size[1];
        touch(left, MotionEvent.ACTION_DOWN, x, y);
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        touch(left, MotionEvent.ACTION_UP, x, y);
        AlertDialog delete = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete Sticker", Shadows.shadowOf(delete).getTitle());
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("(4 left)", sheetLabel(create, R.id.imageTickSecond));
        addSticker(create, R.id.imageTickSecond);

        ((EditText) create.findViewById(R.id.textLabel)).setText("Which face?");
        create.findViewById(R.id.post_card).performClick();
        waitFor("the share screen", create::isFinishing);
        assertEquals(2, cardsOf(me).get(0).stickersUsed);
        assertEquals(3, store.getUser(me.id).stickersLeft);
    }

    /** The allowance the sheet of a side shows; the sheet is closed again. */
    private static String sheetLabel(CreateOwnCardActivity create, int side) {
        create.findViewById(side).performClick();
        String label = ((TextView) sheet(create, R.id.whatleft)).getText().toString();
        create.onBackPressed();
        return label;
    }

    /**
     * Opens the sticker picker for a side and answers it with a sticker picture, as a tap in its grid
     * does (the emoji it draws need native graphics); returns the sticker's width and height on the card.
     */
    private static float[] addSticker(CreateOwnCardActivity create, int side) throws Exception {
        create.findViewById(side).performClick();
        sheet(create, R.id.sticker1).performClick();
        Intent pick = startedForResult(create);
        DisplayEmojiActivity picker = open(DisplayEmojiActivity.class, pick);
        assertEquals(StickerManager.getRemainingStickers() + " left", ((TextView) picker.findViewById(R.id.textView_left)).getText());
        Shadows.shadowOf(create).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("imagePath", picture("sticker.png").getAbsolutePath()));
        ShadowLooper.idleMainLooper();
        float scale = create.findViewById(R.id.PnlImageOne).getHeight() * 0.4f / 300;
        return new float[]{200 * scale, 300 * scale};
    }

    /** One touch event on the view, with a pointer at each x, y pair given. */
    private static void touch(View view, int action, float... xy) {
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
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}

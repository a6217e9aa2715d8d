/*
 * Lets a user build a two-sided card and then post it, or send it as a direct message. A card
 * holds either two pictures (camera, gallery, web search or stickers on a panel) or two short
 * videos, plus a question. Picker results arrive in onActivityResult, which fills the slot chosen
 * by isImage1 and updates the set flags that enablePostButton, the bottom sheet and the type gates
 * read. Posting pictures uploads each panel snapshot in turn (request 14) and then creates the
 * card (request 15); a video card uploads both files first and sends their URLs to the same call.
 * Sticker purchases run plan lookup (13), the billing helper and a server check (16), and both
 * video players are released on pause and rebuilt on resume.
 */
package com.evrerio.wishboneapp;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.volley.VolleyError;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flurry.android.FlurryAgent;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecUtil;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.drm.UnsupportedDrmException;
import com.google.android.exoplayer.metadata.id3.GeobFrame;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.google.android.exoplayer.metadata.id3.PrivFrame;
import com.google.android.exoplayer.metadata.id3.TxxxFrame;
import com.google.android.exoplayer.util.Util;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.evrerio.inapppurchase.IabHelper;
import com.evrerio.inapppurchase.IabResult;
import com.evrerio.inapppurchase.Purchase;
import com.evrerio.player.ExtractorRendererBuilder;
import com.evrerio.player.WbVideoPlayer;
import com.evrerio.scimo.Model.Responses.Messaging.Conversation;
import com.evrerio.scimo.SDK.ScimoMessaging;
import com.evrerio.wishbone.CustomUI.InAppNotificationDisplayer;
import com.evrerio.wishbone.CustomUI.LucidaLimitedEditText;
import com.evrerio.wishbone.CustomUI.StickerView;
import com.evrerio.wishbone.entity.ChatResponse;
import com.evrerio.wishbone.entity.Plans;
import com.evrerio.wishbone.entity.PostResponse;
import com.evrerio.wishbone.entity.card.PostCard;
import com.evrerio.wishbone.events.CardCreatedEvent;
import com.evrerio.wishbone.networkhandlers.FileUploadManager;
import com.evrerio.wishbone.networkhandlers.SavedResponseData;
import com.evrerio.wishbone.networkhandlers.VolleyManager;
import com.evrerio.wishbone.networkhandlers.WebServiceCallback;
import com.evrerio.wishbone.networkhandlers.WebServiceManager;
import com.evrerio.wishbone.utils.CreatedCardSummary;
import com.evrerio.wishbone.utils.PreferencesManager;
import com.evrerio.wishbone.utils.PressedStateOnTouchListener;
import com.evrerio.wishbone.utils.StickerManager;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishbone.utils.VideoUtils;
import com.evrerio.wishbone.utils.WishboneConstants;
import com.evrerio.wishboneapp.activities.BaseCardActivity;
import com.evrerio.wishboneapp.dataManagers.ProfileManager;
import com.evrerio.wishboneapp.fragments.BaseFeedFragment;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class implements the click, web-service, audio-capabilities and ID3 listener interfaces
 * itself. One onClick dispatches on view id, and one pair of onSuccess/onFailure methods
 * dispatches on request id, for every control and request on the screen.
 */
public class CreateOwnCardActivity extends BaseCardActivity implements View.OnClickListener, WebServiceCallback,
        AudioCapabilitiesReceiver.Listener, WbVideoPlayer.Id3MetadataListener {

    /**
     * Holds the server's reply for one uploaded panel snapshot: its url and image_id.
     * CreateOwnCard sends only the ids, as img1 and img2.
     */
    class UploadImageModel {
        String image_url;
        String Image_id;

        public String getImage_url() {
            return image_url;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }

        public String getImage_id() {
            return Image_id;
        }

        public void setImage_id(String image_id) {
            Image_id = image_id;
        }
    }


    private final String TAG = "CreateOwnCardActivity";
    public static final int REQUEST_CODE_CREATE_CARD = 106;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult. The gallery picker
     * reuses REQUEST_GALLERY_PHOTO for both images and videos, so that branch tells them apart by
     * file type.
     */
    static final int REQUEST_TAKE_PHOTO = 1, REQUEST_GALLERY_PHOTO = 2, REQUEST_WEB_PHOTO = 3, REQUEST_STICKER_PHOTO = 4, REQUEST_VIDEO = 5;
    /**
     * Source codes stored per slot in SourceImage1/SourceImage2 and sent as image_source. Camera
     * and gallery sources also make CreateOwnCard set is_moderation_required to 1.
     */
    static final String SOURCE_WEB_PHOTO = "1", SOURCE_CAMERA = "2", SOURCE_GALLERY = "3", SOURCE_STICKER = "4";
    private final static String URL_CREATE_CONVERSATION = WishboneConstants.NetworkURLs.BASE_URL_MESSAGE + "/conversation";
    /**
     * Passed as the extra payload argument of launchPurchaseFlow.
     */
    public static final String PURCHASE_KEY = "YOUR_PURCHASE_KEY";
    private String VIDEO_FOLDER;
    /**
     * A fixed id, so every progress update replaces the same upload notification and
     * dismissVideoUploadProgress can cancel it.
     */
    private Integer notificationID = 100;
    private NotificationManager notificationManager = null;
    private Notification notification = null;
    private Notification.Builder notificationBuilder = null;
    IabHelper mHelper;
    /**
     * Set when the delete-sticker prompt opens; the long-click handler checks it so that a second
     * prompt is not stacked on the first. Only the prompt's Cancel button clears it.
     */
    private boolean dialogshown = false;

    private File photoFile = null;
    private File videoFile = null;
    /**
     * SourceImage1 and SourceImage2 hold one SOURCE_ code per slot and stay empty until that slot
     * is filled from a picker or the sticker screen.
     */
    private String SourceImage1 = "", SourceImage2 = "", ModerationImage1 = "", ModerationImage2 = "";
    private BottomSheetLayout mBottomSheetLayout;
    private RelativeLayout containerLayout;
    private TextView textViewPostCard;
    AlertDialog alert, alert_inapp;
    private RelativeLayout pnl1, pnl2;
    private LucidaLimitedEditText editTextQuestion;
    private View mViewBackground;
    private StickerView image1, image2;
    private RelativeLayout sticker;
    private TextView sticker_left;
    /**
     * isImage1 names the slot the current pick goes to (true after the first tick), not whether an
     * image is there. isimage1set/isimage2set mean a picture or sticker base is in that slot;
     * isSticekr1Set/isSticekr2Set mean at least one sticker was added to it.
     */
    private boolean isImage1 = false, isimage1set = false, isimage2set = false, isSticekr1Set = false, isSticekr2Set = false;
    /**
     * Filled in order by parseandSaveUploadImageResponce: the first upload reply goes to
     * imageModel1, the next to imageModel2. Both are reset to null before each post and after a
     * failed upload, so a retry re-uploads both panels.
     */
    private UploadImageModel imageModel1;
    private UploadImageModel imageModel2;
    private WebServiceManager webServiceManager;
    /**
     * Sponsor ids returned by the web-search picker. Any other source for the same slot clears the
     * id, and only non-empty ids are sent in sponsored_image.
     */
    private String sponsored_image_id1;
    private String sponsored_image_id2;
    private Plans selectedPlan;
    /**
     * Plans parsed from the request-13 reply; showPurchaseDialog reads indexes 0, 1 and 2, so it
     * needs at least three entries.
     */
    private Plans[] planArray;
    private String conversationID;
    /**
     * True when the screen was opened with intent_data, meaning the card goes to recipients rather
     * than to the feed. In this mode the image/video type gates are skipped and pickers only offer
     * images.
     */
    private boolean isDirectMessage;
    /**
     * In seconds; passed as EXTRA_DURATION_LIMIT to the camera's video capture intent.
     */
    private int MAX_VIDEO_DURATION = 10;
    /**
     * initial_stiker is the sticker balance on hand, with 9999 meaning unlimited, and
     * count_sticker is how many stickers this card has added. The remaining count shown to the
     * user is initial_stiker minus count_sticker.
     */
    private int count_sticker = 0, initial_stiker = 0;
    private boolean move = false;
    /**
     * The reference position that the long-click handler compares with clickedView's left and top
     * margins.
     */
    private int x, y;
    private View clickedView = null;
    private Handler handler;
    private static final int MESSAGE_LONG_CLICK = 1;
    private String[] mRecipientUserIds;
    private View bottomSheetView;
    private TextView camera, gallery;
    /**
     * Analytics parameters gathered per slot as picks happen, plus a sticker yes/no entry, all
     * sent with the Created_New_Card event after a successful picture post.
     */
    private Map<String, String> eventmap = new HashMap<>();
    private final String EVENT_KEY_IMAGE1 = "Way to create Image1 -";
    private final String EVENT_KEY_IMAGE2 = "Way to create Image2 -";
    private final String EVENT_KEY_STICKER_ADDED = "Sticker Added";
    private final String EVENT_WEB_SEARCH = "web search";
    private final String EVENT_GALLERY = "gallery";
    private final String EVENT_TOOK_PHOTO = "took photo";
    private TextView google;
    private final String EVENT_STICKER_ADDED_YES = "YES";
    private final String EVENT_STICKER_ADDED_NO = "NO";
    private boolean isVideo;
    private int colorWhite;
    private ImageView mImageViewVolume1;
    private boolean isVideo1Muted;
    private boolean isVideo2Muted;

    /* Video playable */
    private String mVideo1Uri;
    private String mVideo2Uri;
    /**
     * Players for the two video slots. They are released and nulled on pause, on error and on
     * destroy, and rebuilt lazily by playVideo1/playVideo2.
     */
    private WbVideoPlayer player1, player2;
    private TextureView mVideoView1, mVideoView2;
    private ImageView mImageViewThumbnail1, mImageViewThumbnail2;
    private ImageView mImageViewVolume2;
    /**
     * Set when a player is created or after it failed, so that the next playVideo call runs
     * prepare exactly once.
     */
    private boolean player1NeedsPrepare, player2NeedsPrepare;
    /**
     * Per-side end flags. When both are set, both players are rewound together, so the pair keeps
     * looping in step even when the clips differ in length.
     */
    private boolean isVideo1Completed;
    private boolean isVideo2Completed;
    /**
     * isVideo1Loaded and isVideo2Loaded are set by setVideo, and preparePlayer needs both before
     * it starts any playback.
     */
    private boolean isVideo1Loaded;
    private boolean isVideo2Loaded;
    private boolean isVideo1Set;
    private boolean isVideo2Set;
    /**
     * These flags keep each side's 'video added' analytics event to one send per screen instance.
     */
    private boolean isLeftVideoEventSent;
    private boolean isRightVideoEventSent;

    /**
     * The last scale factor computed by getScaledBitmap.
     */
    private float sf;
    /**
     * True from the start of a video upload until it fails or is cancelled. While set, back
     * navigation is ignored and players are prepared paused on resume.
     */
    private boolean isVideoUploading;
    private InAppNotificationDisplayer inAppNotificationOverlay;
    private InAppNotificationDisplayer inAppNotificationOverlayMessage;
    private boolean isActivityPaused;
    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;
    private boolean isMusicPlaying;
    private long player1Position;
    private long player2Position;
    /**
     * The way the current video arrived, Upload or Capture, reported with the video-added
     * analytics event.
     */
    private String mSource = "";
    /**
     * Time of the last post tap, on the elapsedRealtime clock; a second tap within one second is
     * ignored.
     */
    private long mLastClickTime = 0;
    private FileUploadManager fileUploadManager;

    private ProgressBar progressBarVideoUpload;
    private View progressView;
    private int progressValue;
    private DisplayImageOptions displayImageOptions;
    private ChatResponse chatResponse;
    public static final String EXTRA_CARDDATA = "carddata";
    public static final String EXTRA_CONVERSATIONID = "conversationid";
    /**
     * Becomes true only when the billing helper reports a successful setup; purchaseSticker does
     * nothing until then.
     */
    private boolean iABSetUpComplete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createown);

        containerLayout = (RelativeLayout) findViewById(R.id.containerLayout);
        BaseFeedFragment.restoreLastCard = false;

        // Path of a cache folder on external storage, computed at runtime because it depends on
        // the device's storage directory.
        VIDEO_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath().toString() + "/.wbcache/";

        // Main-thread handler for MESSAGE_LONG_CLICK that shows the delete prompt only if
        // clickedView has barely moved. Example: a recorded x,y of (100, 50) and margins of (101,
        // 80) pass, because the x gap of 1 is under the 3-pixel margin; passing on one axis is
        // enough.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MESSAGE_LONG_CLICK) {
                    if (null != clickedView) {
                        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) clickedView.getLayoutParams();
                        int xcor = lParams.leftMargin;
                        int ycor = lParams.topMargin;

                        int tempx = xcor - x;
                        int tempy = ycor - y;

                        int marginX = 3;
                        int marginY = 3;
                        if (Math.abs(tempx) < marginX || Math.abs(tempy) < marginY) {
                            if (!dialogshown)
                                showAlertToDelete(clickedView);

                        }
                    }
                }
                // The message counts as handled whatever its what value is.
                return true;
            }
        });
        initVideoView();
        // Must run before the sticker label below is set, because it inflates sticker_left from
        // the bottom-sheet layout.
        initBottomSheet();
        // White is read once and kept in colorWhite.
        colorWhite = getResources().getColor(android.R.color.white);
        webServiceManager = new WebServiceManager();
        mViewBackground = (View) findViewById(R.id.backgroundView);
        mViewBackground.setOnClickListener(this);
        findViewById(R.id.imageTickFirst).setOnClickListener(this);
        findViewById(R.id.imageTickSecond).setOnClickListener(this);
        findViewById(R.id.imageView_close).setOnClickListener(this);
        findViewById(R.id.imageView_close).setOnTouchListener(new PressedStateOnTouchListener(findViewById(R.id.imageView_close).getAlpha()));
        textViewPostCard = (TextView) findViewById(R.id.post_card);
        textViewPostCard.setOnClickListener(this);
        // Posting starts disabled; enablePostButton turns it on once both slots are filled and the
        // question is not blank.
        textViewPostCard.setEnabled(false);

        Intent intent = getIntent();
        // An intent_data extra means direct-message mode. Its value becomes the title, the done
        // label reads Send, and recipient_user_id supplies the ids used for the card's recipient
        // list and for the conversation.
        if (intent != null && intent.getStringExtra("intent_data") != null) {
            String name = intent.getStringExtra("intent_data");


            if (!TextUtils.isEmpty(name))
                ((TextView) findViewById(R.id.textView_Create)).setText(name);
            else
                ((TextView) findViewById(R.id.textView_Create)).setText("");

            ((TextView) findViewById(R.id.textViewDone)).setText(R.string.text_send);
            isDirectMessage = true;
            mRecipientUserIds = intent.getStringArrayExtra("recipient_user_id");
        }

        editTextQuestion = (LucidaLimitedEditText) findViewById(R.id.textLabel);
        editTextQuestion.setOnClickListener(this);

        // Every edit re-checks the post button, so clearing the question disables posting again.
        editTextQuestion.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                enablePostButton();
            }
        });


        // Sticker balance label. No stored balance counts as 5 free stickers. A stored 0 or less
        // shows nothing and leaves initial_stiker at 0. Otherwise the stored number is shown and
        // used; for a stored "3" the label reads (3 left).
        if (StickerManager.getRemainingStickers() == null) {
            sticker_left.setText("(5 left)");
            initial_stiker = 5;
        } else if (Integer.parseInt(StickerManager.getRemainingStickers()) <= 0) {
            sticker_left.setText("");
        } else {
            sticker_left.setText("(" + StickerManager.getRemainingStickers() + " left)");
            initial_stiker = Integer.parseInt(StickerManager.getRemainingStickers());

        }

        image1 = (StickerView) findViewById(R.id.stickersFirst);
        image2 = (StickerView) findViewById(R.id.stickersSecond);

        // Long-pressing a sticker panel asks whether to delete the sticker last tapped there.
        // Returning false means the long press is not marked as consumed.
        image1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {


                showAlertToDelete(v);
                image1.requestLayout();
                return false;
            }
        });

        image2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                showAlertToDelete(v);
                image2.requestLayout();
                return false;
            }
        });

        // Options for the image loader: follow the EXIF orientation, and shrink large decodes
        // before they reach the sticker view.
        displayImageOptions = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .postProcessor(new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bmp) {

                        // Worked example: a 4000x3000 photo has an aspect of 1.333, so
                        // targetHeight = sqrt(2,500,000 / 1.333) ≈ 1369 and width = 1369 / 3000 *
                        // 4000 ≈ 1825. The result is about 1825x1369, near 2.5 megapixels. Images
                        // no larger than 1200 on both sides pass unchanged.
                        if (bmp.getWidth() > 1200 || bmp.getHeight() > 1200) {
                            // shrink large images to about 2.5 megapixels, keeping the aspect ratio
                            double aspectRatio = bmp.getWidth() / (double) bmp.getHeight();
                            double targetHeight = Math.sqrt(2500 * 1000.0 / aspectRatio);
                            double height = bmp.getHeight();
                            double width = bmp.getWidth();

                            bmp = downscaleBitmap(bmp, (int) (targetHeight / height * width), (int) targetHeight);
                            return bmp;
                        } else {
                            return bmp;
                        }
                    }
                })
                .build();

        // Reopening an earlier card: carddata holds a ChatResponse as JSON. Only when it has
        // post_data are its two images and its label loaded into the slots.
        if (null != intent && null != intent.getStringExtra(EXTRA_CARDDATA)) {
            Gson gson = new Gson();
            chatResponse = gson.fromJson(
                    intent.getStringExtra(EXTRA_CARDDATA), ChatResponse.class);
            if (null != chatResponse && null != chatResponse.getPost_data()) {
                preloadCard();
            }
        }
        // A given conversation id makes a direct-message post go straight into that conversation
        // instead of creating a new one.
        if (null != intent && null != intent.getStringExtra(EXTRA_CONVERSATIONID)) {
            conversationID = intent.getStringExtra(EXTRA_CONVERSATIONID);
        }
    }

    /**
     * Gallery path. With storage already granted the picker opens at once; otherwise the answer
     * comes back in onRequestPermissionsResult under request code 3.
     */
    private void requestStoragePermission() {
        if (!isPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestForPermission(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
        } else {
            dispatchGalleryIntent();
        }
    }

    /**
     * The camera path needs the camera and then storage permission, asked one at a time under
     * request code 4. The capture options appear only once both are held.
     */
    private void requestCameraPermission() {
        if (!isPermissionGranted(this, Manifest.permission.CAMERA)) {
            requestForPermission(this, new String[]{Manifest.permission.CAMERA}, 4);
        } else {
            if (isPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showCameraOptions();
            } else {
                requestForPermission(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
            }
        }
    }

    /**
     * Code 3 is the gallery's storage request. Code 4 is shared by both camera-path requests, so
     * permissions[0] tells which one was answered: a granted camera may chain on to the storage
     * request, and a granted storage opens the capture options. Denials do nothing further.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 3) {
            if (grantResults.length == 1) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    dispatchGalleryIntent();
            }
        } else if (requestCode == 4) {
            if (grantResults.length == 1 && permissions[0].equalsIgnoreCase(Manifest.permission.CAMERA)) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (isPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showCameraOptions();
                    } else {
                        requestForPermission(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
                    }
                }
            } else if (grantResults.length == 1 && permissions[0].equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showCameraOptions();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Wires both TextureViews so that a player gets a Surface whenever its texture becomes
     * available. Before the texture is destroyed, the player's surface is cleared and the code
     * waits for that to finish.
     */
    private void initVideoView() {
        mImageViewThumbnail1 = (ImageView) findViewById(R.id.videoThumbnail1);
        mImageViewThumbnail2 = (ImageView) findViewById(R.id.videoThumbnail2);

        mVideoView1 = (TextureView) findViewById(R.id.videoview1);
        mVideoView1.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
                if (player1 != null) {
                    player1.setSurface(new Surface(surfaceTexture));
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // Returning true lets TextureView release the SurfaceTexture.
                if (player1 != null) {
                    player1.blockingClearSurface();

                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        });

        mVideoView2 = (TextureView) findViewById(R.id.videoview2);
        mVideoView2.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
                if (player2 != null) {
                    player2.setSurface(new Surface(surfaceTexture));
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                if (player2 != null) {
                    player2.blockingClearSurface();

                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        });
        // Registered here and unregistered in onDestroy; its callback does nothing in this class.
        audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(CreateOwnCardActivity.this, CreateOwnCardActivity.this);
        audioCapabilitiesReceiver.register();

        /* Video player view */
        pnl1 = (RelativeLayout) findViewById(R.id.PnlImageOne);
        pnl2 = (RelativeLayout) findViewById(R.id.PnlImageTwo);

        mImageViewVolume1 = (ImageView) findViewById(R.id.iv_volume1);
        // The volume icons toggle mute per side through onClick and setVolume; the touch listener
        // only gives pressed feedback.
        mImageViewVolume1.setOnTouchListener(new PressedStateOnTouchListener(mImageViewVolume1.getAlpha()));
        mImageViewVolume1.setOnClickListener(this);
        mImageViewVolume2 = (ImageView) findViewById(R.id.iv_volume2);
        mImageViewVolume2.setOnTouchListener(new PressedStateOnTouchListener(mImageViewVolume2.getAlpha()));
        mImageViewVolume2.setOnClickListener(this);
    }

    /**
     * Reads image indexes 0 and 1 of the post data, so it expects at least two images. Each link
     * goes through loadImage as if it had been picked, and that sets the slot flags and re-checks
     * the post button.
     */
    private void preloadCard() {
        loadImage(true, chatResponse.getPost_data().getImage()[0].getImage_link());
        loadImage(false, chatResponse.getPost_data().getImage()[1].getImage_link());
        editTextQuestion.setText(chatResponse.getPost_data().getLabel());
    }

    /**
     * true forces the keyboard open through toggleSoftInput; false hides it from the question
     * field's window.
     */
    private void toggeleKeyBoard(boolean flag) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (flag) {
            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        } else {
            imm.hideSoftInputFromWindow(editTextQuestion.getWindowToken(), 0);
        }
    }

    /**
     * Setup is asynchronous, and iABSetUpComplete changes only when the callback arrives. A
     * failure sets it false; if the helper was disposed meanwhile, the flag is left untouched.
     */
    private void setUpIab() {
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    iABSetUpComplete = false;
                } else {
                    // Have we been disposed of in the meantime? If so, quit.
                    if (mHelper == null) return;
                    // IAB is fully set up.
                    iABSetUpComplete = true;

                }
            }
        });
    }

    @Override
    protected void onResume() {

        super.onResume();
        isActivityPaused = false;
        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(this, getString(R.string.base64string));
        setUpIab();

        // The players were released in onPause, so they are rebuilt here; during an upload they
        // are prepared but kept paused. onActivityResult runs before onResume, so a video that has
        // just completed the pair starts playing here.
        if (isVideoUploading) {
            preparePlayer(false);
        } else {
            preparePlayer(true);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityPaused = true;

        // Overlays still showing are told that the screen is pausing.
        if (inAppNotificationOverlay != null && inAppNotificationOverlay.isShowing()) {
            inAppNotificationOverlay.onPause(this);
        }
        if (inAppNotificationOverlayMessage != null && inAppNotificationOverlayMessage.isShowing()) {
            inAppNotificationOverlayMessage.onPause(this);
        }
        // Releases both players so their decoders are not held in the background; onResume
        // recreates them.
        stopVideo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the billing helper, the audio receiver registered in initVideoView and both
        // players.
        if (mHelper != null) mHelper.dispose();
        if (audioCapabilitiesReceiver != null) {
            audioCapabilitiesReceiver.unregister();
        }
        releasePlayer();
    }


    /**
     * A picture slot counts as filled when it has either a base image or at least one sticker.
     */
    private boolean isimageoneSet() {
        return (isimage1set || isSticekr1Set);
    }

    private boolean isimagetwoSet() {
        return (isimage2set || isSticekr2Set);
    }

    /**
     * Builds a prompt for what the card still lacks, starting from the generic message. With both
     * slots full and no question it asks for the question; with a question but no media it asks
     * for media; with only one slot and no question it names image or video by the filled slot's
     * type. It returns the marker TRUE only in its last case.
     */
    private String validateData() {
        final String question = editTextQuestion == null ? "" : editTextQuestion.getText().toString().trim();

        String status = "Add both images/videos and ask a question";

        if (((isimageoneSet() && isimagetwoSet()) || (isVideo1Set && isVideo2Set)) && TextUtils.isEmpty(question)) {
            // both media added but question empty
            status = "Ask a question";
        } else if (!isimageoneSet() && !isimagetwoSet() && !isVideo1Set && !isVideo2Set && !TextUtils.isEmpty(question)) {
            // question asked but no media added
            status = "Add both images/videos";
        } else if ((isimageoneSet() || isimagetwoSet() || isVideo1Set || isVideo2Set) && TextUtils.isEmpty(question)) {
            // only one media added and question empty
            if (isimageoneSet() || isimagetwoSet()) {
                status = "Add other image and ask a question";
            } else if (isVideo1Set || isVideo2Set) {
                status = "Add other video and ask a question";
            }


        } else if ((isimageoneSet() && isimagetwoSet() && !isVideo1Set && !isVideo2Set) ||
                (!isimage1set && !isimage2set && isVideo1Set && isVideo2Set) && !TextUtils.isEmpty(question)) {
            status = "TRUE";
        }
        return status;
    }

    /**
     * Closes the sheet, shows progress and asks for the sticker plans under request id 13.
     * onSuccess then shows the purchase dialog, and onFailure shows a toast.
     */
    private void getStickersplan() throws JSONException {
        dismissSheet();
        showProgress("Please wait...");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("device_type", "2");
        String requestURL = WishboneConstants.NetworkURLs.BASE_URLS + "/api/stickerplans";
        webServiceManager.getStickersPlan(13, jsonObject, CreateOwnCardActivity.this);
    }

    /**
     * The duration argument is ignored; every message is shown as a long toast.
     */
    public void showInAppNotification(String message, int duration) {
        Utility.showToast(this, message, Toast.LENGTH_LONG);
    }

    @Override
    public void onClick(View view) {
        // The tick buttons open the source sheet for their slot, but only for accounts flagged
        // real_user. The sheet's label shows the balance left after this card's stickers, or the
        // full count with a plus when unlimited. Example: 5 on hand with 2 added reads (3 left).
        if (view.getId() == R.id.imageTickFirst || view.getId() == R.id.imageTickSecond) {
            if (PreferencesManager.getBooleanValueForKey(this, "real_user")) {
                hideKeyboard();
                isImage1 = view.getId() == R.id.imageTickFirst;
                showBottomSheet();
                if (initial_stiker != 9999)
                    if (initial_stiker - count_sticker <= 0) {
                        sticker_left.setText("");
                    } else
                        sticker_left.setText("(" + (initial_stiker - count_sticker) + " left)");
                else
                    sticker_left.setText("(" + initial_stiker + "+ left)");
            } else {
                showErrorAlert("You must have a username to create a card");
            }
        } else if (view.getId() == R.id.cancel) {
            dismissSheet();
        } else if (view.getId() == R.id.camera) {
            // Camera and gallery both close the sheet first, and then go through their permission
            // checks before any picker opens.
            dismissSheet();
            requestCameraPermission();
        } else if (view.getId() == R.id.gallery) {
            dismissSheet();
            requestStoragePermission();
        } else if (view.getId() == R.id.post_card) {
            if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000) {
                return;
            }
            if (PreferencesManager.getBooleanValueForKey(this, "real_user")) {
                pauseVideo();
                if (Utility.isNetworkAvailable(this)) {
                    hideKeyboard();
                    // The question field stays locked until the post fails, when enableCardEditing
                    // unlocks it again.
                    editTextQuestion.setEnabled(false);
                    if (isVideo1Set && isVideo2Set) {
                        uploadVideos();
                    } else {
                        // Cleared so that parseandSaveUploadImageResponce fills imageModel1 first
                        // and uploadImages tags the first request with SourceImage1.
                        imageModel1 = null;
                        imageModel2 = null;
                        findViewById(R.id.imageTickFirst).setVisibility(View.INVISIBLE);
                        findViewById(R.id.imageTickSecond).setVisibility(View.INVISIBLE);
                        //convert view to bitmap
                        pnl1.setDrawingCacheEnabled(false); // clear drawing cache
                        pnl1.setDrawingCacheEnabled(true);
                        pnl1.buildDrawingCache(true);
                        String imageString1 = getBase64StringOfScaledBitmap(pnl1.getDrawingCache());
                        try {
                            showProgress("Please wait...");
                            uploadImages(imageString1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Utility.showToast(this,
                            getString(R.string.please_connect_to_network_), Toast.LENGTH_LONG);
                }
            } else {
                showErrorAlert("You must have a username to create a card");
            }
            // Recorded after every tap that passes the one-second debounce, including taps that
            // the account or network checks stopped.
            mLastClickTime = SystemClock.elapsedRealtime();

        } else if (view.getId() == R.id.imageView_close || view.getId() == R.id.imageView_back) {
            pauseVideo();
            if (TextUtils.isEmpty(editTextQuestion.getText().toString()) && !isimage1set && !isimage2set && !isVideo1Set && !isVideo2Set) {
                onBackPressed();
            } else {
                showAlertToExit();
            }
        } else if (view.getId() == R.id.Google) {
            if (isDirectMessage) {
                imageSearch();
            } else {
                if (((isVideo1Set && isVideo2Set)) || (isImage1 && !isVideo1Set && isVideo2Set) ||
                        (!isImage1 && isVideo1Set && !isVideo2Set)) {
                    showInAppNotification(getString(R.string.text_error_select_video), Toast.LENGTH_LONG);
                    sendVideoErrorFlurryEvent("selected picture as 2nd media");
                    dismissSheet();
                } else {
                    pauseVideo();
                    imageSearch();
                }
            }
        } else if (view == sticker) {
            if (isDirectMessage) {
                showStickers();
            } else {
                if (((isVideo1Set && isVideo2Set)) || (isImage1 && !isVideo1Set && isVideo2Set) ||
                        (!isImage1 && isVideo1Set && !isVideo2Set)) {
                    showInAppNotification(getString(R.string.text_error_select_sticker), Toast.LENGTH_LONG);
                    sendVideoErrorFlurryEvent("selected picture as 2nd media");
                    dismissSheet();
                } else {
                    pauseVideo();
                    showStickers();
                }
            }
        } else if (view.getId() == R.id.tenStickers) {
            alert_inapp.dismiss();
            purchaseSticker((Plans) view.getTag());
        } else if (view.getId() == R.id.twentyStickers) {
            alert_inapp.dismiss();
            purchaseSticker((Plans) view.getTag());
        } else if (view.getId() == R.id.unlimitedStickers) {
            alert_inapp.dismiss();
            purchaseSticker((Plans) view.getTag());
        } else if (view.getId() == R.id.cancle_Sticker) {
            alert_inapp.dismiss();
        } else if (view.getId() == R.id.textLabel) {
            if (!PreferencesManager.getBooleanValueForKey(this, "real_user")) {
                showErrorAlert("You must have a username to create a card");
                Utility.hideKeyboard(this, editTextQuestion);
                return;
            }
        } else if (view.getId() == R.id.iv_volume1 || view.getId() == R.id.iv_volume2) {
            setVolume(view.getId());
        } else if (view.getId() == R.id.iv_cancelUpload) {
            resumeVideo();
            fileUploadManager.setCancel(true);
            if (inAppNotificationOverlay != null) {
                inAppNotificationOverlay.dismiss(this);
                editTextQuestion.setEnabled(true);
            }
            isVideoUploading = false;
            mViewBackground.setVisibility(View.GONE);
        } else if (view.getId() == R.id.backgroundView) {
            return;
        }
    }

    /**
     * Opens the web image picker. Its result comes back under REQUEST_WEB_PHOTO with imagePath and
     * key_sponsorId.
     */
    private void imageSearch() {
        dismissSheet();
        if (Utility.isNetworkAvailable(this))

            startActivityForResult(new Intent(CreateOwnCardActivity.this, ImageSearchActivity.class), REQUEST_WEB_PHOTO);
        else
            Utility.showToast(this, getString(R.string.please_connect_to_network_), Toast.LENGTH_LONG);
    }


    /**
     * With stickers available, a balance used up on this card (and not unlimited) leads to the
     * plan lookup and purchase dialog; otherwise the sticker picker opens for
     * REQUEST_STICKER_PHOTO. Example: a balance of 5 with 5 already added leaves 0, so plans are
     * fetched.
     */
    private void showStickers() {
        if (StickerManager.isStickerAvailable()) {
            if (initial_stiker != 9999)
                if (initial_stiker - count_sticker <= 0) {
                    try {
                        getStickersplan();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    dismissSheet();
                    startActivityForResult(new Intent(CreateOwnCardActivity.this, DisplayEmojiActivity.class), REQUEST_STICKER_PHOTO);
                }
            else {
                dismissSheet();
                startActivityForResult(new Intent(CreateOwnCardActivity.this, DisplayEmojiActivity.class), REQUEST_STICKER_PHOTO);
            }
        } else {
            showErrorAlert("Oops! There are no stickers sticers available now. We will get back soon." +
                    "Thank you", "Alert");
        }
    }

    /**
     * Flips one side's mute flag, icon and player. The flag is read later when the card is
     * created, where audio is true for an unmuted side. When muting, it records whether other
     * music is playing, so resumeMusic can decide whether to restart it.
     */
    private void setVolume(int id) {
        if (id == R.id.iv_volume1) {
            if (isVideo1Muted) {
                mImageViewVolume1.setImageResource(R.drawable.volume_unmute);
                if (player1 != null) {
                    player1.setMute(false);
                }
            } else {
                mImageViewVolume1.setImageResource(R.drawable.volume_mute);
                if (player1 != null) {
                    player1.setMute(true);
                }
                isMusicPlaying = isMusicActive();
            }
            isVideo1Muted = !isVideo1Muted;
        } else if (id == R.id.iv_volume2) {
            if (isVideo2Muted) {
                mImageViewVolume2.setImageResource(R.drawable.volume_unmute);
                if (player2 != null) {
                    player2.setMute(false);
                }
            } else {
                mImageViewVolume2.setImageResource(R.drawable.volume_mute);
                if (player2 != null) {
                    player2.setMute(true);
                }
                isMusicPlaying = isMusicActive();
            }
            isVideo2Muted = !isVideo2Muted;
        }

        // Runs after every toggle and sends play or pause to the music service.
        resumeMusic();

    }

    /**
     * The username dialog, shown at most once at a time through the shared alert field. Pick
     * Username opens the username screen, Log In opens a login screen, and Later closes this
     * screen with its slide-out animation.
     */
    private void showErrorAlert(String message) {
        if (alert != null && alert.isShowing())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(CreateOwnCardActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_options_username, null);
        builder.setView(dialogView);
        TextView textViewMessage = (TextView) dialogView.findViewById(R.id.message);
        textViewMessage.setText(message);
        TextView textViewSame = (TextView) dialogView.findViewById(R.id.loginsamenumber);
        textViewSame.setText("Pick Username");
        TextView textViewDifferent = (TextView) dialogView.findViewById(R.id.logindiffnumber);
        textViewDifferent.setText("Log In");
        TextView textViewCancel = (TextView) dialogView.findViewById(R.id.cancel);
        textViewCancel.setText("Later");
        textViewSame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
                try {
                    showProgress("Please wait...");
                    getMyProfiledata(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        textViewDifferent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
                try {
                    showProgress("Please wait...");
                    getMyProfiledata(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
                finish();
                overridePendingTransition(R.anim.animationactivity_stay, R.anim.animationactivity_slideoutdown);
            }
        });
        alert = builder.create();
        alert.show();
    }

    /**
     * Loads the user's profile first so the next screen gets the phone number or email. redirect
     * picks a login screen, started for result code 123, over the username screen. The login
     * variant follows the session's isShowFBTwitterOnLoginScreenAndroid flag; a missing session or
     * params falls back to LoginActivity.
     */
    private void getMyProfiledata(final boolean redirect) throws JSONException {
        ProfileManager.getInstance().getUserProfile(Utility.getUID(), 1, new ProfileManager.ProfileLoadedListener() {
            @Override
            public void onProfileLoaded(Object data) {
                closeProgress();
                if (redirect) {
                    Intent intent;
                    if (SavedResponseData.session == null || SavedResponseData.session.getParams() == null || !SavedResponseData.session.getParams().isShowFBTwitterOnLoginScreenAndroid()) {
                        intent = new Intent(CreateOwnCardActivity.this, LoginActivity.class);
                    } else {
                        intent = new Intent(CreateOwnCardActivity.this, LoginWithUserNameActivity.class);
                    }
                    intent.putExtra("showcross", true);
                    intent.putExtra("number", ProfileManager.getInstance().getPhoneNumber());
                    startActivityForResult(intent, 123);
                } else {
                    Intent intent = new Intent(CreateOwnCardActivity.this, UserNameActivity.class);
                    intent.putExtra("username", "");
                    intent.putExtra("email", ProfileManager.getInstance().getEMail());
                    startActivity(intent);
                }
            }
        });
    }


    /**
     * Remembers the plan so the request-16 success handler knows how many stickers to add. It does
     * nothing at all before billing setup completes.
     */
    private void purchaseSticker(Plans plan) {
        if (iABSetUpComplete) {
            selectedPlan = plan;
            mHelper.launchPurchaseFlow(this, plan.android_product_id, 1, mPurchaseFinishedListener, PURCHASE_KEY);
        }

    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d("PURCHASE", "Purchase finished: " + result + ", purchase: " + purchase);
            if (mHelper == null) return;
            if (result.isSuccess()) {
                CreatedCardSummary.getinstance().setPurchased("Yes");
                mHelper.consumeAsync(purchase, null);
                byte[] data = purchase.getOriginalJson().getBytes();
                String base64 = Base64.encodeToString(data, Base64.DEFAULT);
                try {
                    sendPurchasetoServer(base64, purchase.getSignature());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

    };

    /**
     * Needs planArray with at least three entries. The third button reads Unlimited when its count
     * is 9999, which onSuccess substitutes for -1. Example: a plan with 10 stickers at 0.99 shows
     * +10 Stickers $0.99. All four buttons route to onClick.
     */
    private void showPurchaseDialog() {


        AlertDialog.Builder builder = new AlertDialog.Builder(CreateOwnCardActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dailog_inapppurchase, null);
        builder.setView(dialogView);


        Button ten = (Button) dialogView.findViewById(R.id.tenStickers);
        ten.setText("+" + planArray[0].number_of_stickers + " Stickers $" + planArray[0].price);
        ten.setTag(planArray[0]);

        Button twenty = (Button) dialogView.findViewById(R.id.twentyStickers);
        twenty.setText("+" + planArray[1].number_of_stickers + " Stickers $" +planArray[1].price);
        twenty.setTag(planArray[1]);

        Button unlimit = (Button) dialogView.findViewById(R.id.unlimitedStickers);
        unlimit.setText(((planArray[2].number_of_stickers.equals("9999")) ? "Unlimited" : planArray[2].number_of_stickers) + " Stickers $" +planArray[2].price);
        unlimit.setTag(planArray[2]);

        Button cancle = (Button) dialogView.findViewById(R.id.cancle_Sticker);
        ten.setOnClickListener(this);
        twenty.setOnClickListener(this);
        unlimit.setOnClickListener(this);
        cancle.setOnClickListener(this);
        alert_inapp = builder.create();
        alert_inapp.show();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Uploads one panel snapshot under request id 14. The source tag is SourceImage1 while no
     * reply has arrived yet (both models null) and SourceImage2 after that. The logged copy drops
     * auth_token so the token is not written to the log.
     */
    private void uploadImages(String imageString) throws JSONException {
        // making json object request

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("auth_token", PreferencesManager.getValueForKey("token_verifier"));
        if (imageModel1 == null && imageModel2 == null) {
            jsonObject.put("image_source", SourceImage1);
        } else {
            jsonObject.put("image_source", SourceImage2);
        }
        jsonObject.put("base64", imageString);
        jsonObject.put("device_type", "2");

        JSONObject logObject = new JSONObject(jsonObject.toString());
        logObject.remove("auth_token");
        Log.d("REQUEST", "" + logObject.toString());

        webServiceManager.upLoadImages(14, jsonObject, CreateOwnCardActivity.this);
    }


    /**
     * Creates the card under request id 15. For two videos it sends post_type VIDEOCLASSIC and a
     * media array of {url, audio}, where audio is true for an unmuted side. Otherwise it sends
     * both uploaded image ids, the sticker count, sponsor entries, the moderation flag and, for
     * direct messages, the recipients.
     */
    protected void CreateOwnCard(String vid1Url, String vid2Url) throws JSONException {
        // making json object request
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("auth_token", PreferencesManager.getValueForKey("token_verifier"));
        jsonObject.put("label", editTextQuestion.getText().toString());
        if (isVideo1Set && isVideo2Set) {
            // Picture posts already showed progress in onClick; the video branch shows it here,
            // after the file upload finishes.
            showProgress("Please wait...");
            jsonObject.put("post_type", "VIDEOCLASSIC");
            JSONArray mediaArray = new JSONArray();
            JSONObject vid1 = new JSONObject();
            vid1.put("url", vid1Url);
            vid1.put("audio", !isVideo1Muted);
            JSONObject vid2 = new JSONObject();
            vid2.put("url", vid2Url);
            vid2.put("audio", !isVideo2Muted);
            mediaArray.put(vid1);
            mediaArray.put(vid2);
            jsonObject.put("media", mediaArray);

            // For analytics only: a label for the muted state of the two sides goes out with the
            // upload event.
            String audio = "both";
            if (isVideo1Muted && isVideo2Muted) {
                audio = "both";
            } else if (!isVideo1Muted && !isVideo2Muted) {
                audio = "none";
            } else if (isVideo1Muted && !isVideo2Muted) {
                audio = "left";
            } else if (!isVideo1Muted && isVideo2Muted) {
                audio = "right";
            }

            Map<String, String> flurryMap = new HashMap<>();
            flurryMap.put("audioChannels", audio);
            Utility.sendFlurryEvents("Audio Selection on Upload", flurryMap);

        } else {
            // Needs both imageModel fields, filled from the two request-14 replies.
            jsonObject.put("img1", imageModel1.getImage_id());
            jsonObject.put("img2", imageModel2.getImage_id());
            // stickers_used is the count added on this card, after any deletions.
            jsonObject.put("stickers_used", count_sticker);

            // One entry per slot whose image came from web search with a sponsor id; picking
            // another source for a slot clears its id.
            JSONArray sponserarr = new JSONArray();
            if (!TextUtils.isEmpty(sponsored_image_id1)) {
                JSONObject sponserobj1 = new JSONObject();
                sponserobj1.put("image_id", imageModel1.getImage_id());
                sponserobj1.put("sponsored_image_id", sponsored_image_id1);
                sponserarr.put(sponserobj1);
            }
            if (!TextUtils.isEmpty(sponsored_image_id2)) {
                JSONObject sponserobj2 = new JSONObject();
                sponserobj2.put("image_id", imageModel2.getImage_id());
                sponserobj2.put("sponsored_image_id", sponsored_image_id2);
                sponserarr.put(sponserobj2);
            }
            jsonObject.put("sponsored_image", sponserarr);
            jsonObject.put("device_type", "2");

            // Example: a left image from web search and a right one from the gallery give 1; two
            // web or sticker slots give 0.
            if (SourceImage1.equals(SOURCE_CAMERA) || SourceImage1.equals(SOURCE_GALLERY) ||
                    SourceImage2.equals(SOURCE_CAMERA) || SourceImage2.equals(SOURCE_GALLERY)) {
                jsonObject.put("is_moderation_required", "1");
            } else
                jsonObject.put("is_moderation_required", "0");

            // Direct-message posts list every recipient id from the launching intent.
            if (isDirectMessage) {
                JSONArray recipientarr = new JSONArray();
                for (int i = 0; i < mRecipientUserIds.length; i++) {
                    recipientarr.put(mRecipientUserIds[i]);
                }
                jsonObject.put("recipient_user_id", recipientarr);

            }

            if (count_sticker > 0) {
                Utility.sendFlurryEvents("Stickers used");
            }
            // The stored balance drops by this card's stickers unless it is unlimited or already 0
            // or less. Example: a stored 5 with 2 used becomes 3. No stored value counts as 0, so
            // nothing is written.
            int remaining = 0;
            if (StickerManager.getRemainingStickers() != null) {
                remaining = Integer.parseInt(StickerManager.getRemainingStickers());
            }
            if (remaining != 9999 && remaining > 0) {
                StickerManager.setRemainingStickers("" + (remaining - count_sticker));
            }
        }
        webServiceManager.cretaeOwnCard(15, jsonObject, CreateOwnCardActivity.this);
    }

    /**
     * Opens a new conversation with the recipients, each id prefixed with the global user id
     * string, and then posts the card into it. A failed call closes progress and shows a toast. A
     * conversation with no id ends without posting the card or closing progress.
     */
    private void createConversation(final PostResponse.PostData postData) {

        JSONObject conversationJSOn = new JSONObject();

        JSONArray userarry = new JSONArray();
        List<String> recipientsList = new ArrayList<>();
        for (int i = 0; i < mRecipientUserIds.length; i++) {
            recipientsList.add(getString(R.string.global_user_id) + mRecipientUserIds[i]);
        }
        try {
            conversationJSOn.put("users", userarry);
            conversationJSOn.put("app", getString(R.string.app_name).toLowerCase());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (mRecipientUserIds != null)
            Utility.sendFlurryEvents("Number Of Conversations With " + mRecipientUserIds.length + " Users");

        ScimoMessaging.createConversation(recipientsList, new com.evrerio.scimo.Interfaces.Callback<Conversation>() {
            @Override
            public void done(Conversation conversation, com.evrerio.scimo.Interfaces.Callback.SciMoError error) {
                if (conversation != null) {

                    if (conversation != null && conversation.getConversationId() != null) {
                        final String conversationID = conversation.getConversationId();

                        createMessage(conversationID, postData.getPost_id(), Utility.getUID());
                        Utility.sendFlurryEvents("Number of Conversations");
                        Utility.sendGAEvent(getString(R.string.text_direct_messages),
                                "Number of Conversations");
                    }

                } else {
                    Log.i(TAG, "error ");
                    closeProgress();
                    Utility.showToast(CreateOwnCardActivity.this, "Failed to send card, Please try again.", Toast.LENGTH_LONG);
                }
            }
        });

    }

    /**
     * Posts the card into a conversation, using the card and user ids with their prefixes. On
     * success it returns cardnumber, conversationID, msgid, recipients, username and any details
     * extra to the caller, then finishes. Empty ids or a failure only close progress, leaving the
     * screen open.
     */
    private void createMessage(final String conversationID, final String postID, String userID) {

        if (TextUtils.isEmpty(postID) || TextUtils.isEmpty(userID)) {
            Log.i(TAG, "error");
            closeProgress();
        } else {
            ScimoMessaging.postMessage(getString(R.string.global_card_id) + postID, getString(R.string.global_user_id) + userID, conversationID,
                    new com.evrerio.scimo.Interfaces.Callback<com.evrerio.scimo.Model.Responses.Messaging.Message>() {
                @Override
                public void done(com.evrerio.scimo.Model.Responses.Messaging.Message body,
                                 com.evrerio.scimo.Interfaces.Callback.SciMoError error) {
                    if (body != null) {
                        closeProgress();
                        Intent intent = new Intent();
                        intent.putExtra("cardnumber", postID);
                        intent.putExtra("conversationID", conversationID);
                        intent.putExtra("msgid", body.getId());
                        intent.putExtra("recipients", mRecipientUserIds);
                        intent.putExtra("username", ((TextView) findViewById(R.id.textView_Create)).getText().toString());
                        // A details extra given at launch is passed back unchanged.
                        if (getIntent().getStringExtra("details") != null) {
                            intent.putExtra("details", getIntent().getStringExtra("details"));
                        }
                        setResult(RESULT_OK, intent);
                        finish();

                        Utility.sendFlurryEvents("Number of card messages in DM");
                        Utility.sendFlurryEvents("Number of Private Cards Sent");
                        Utility.sendGAEvent(getString(R.string.text_direct_messages),
                                "Number of Private Cards Sent");
                    } else {
                        closeProgress();
                        if (error != null) {
                            Log.i(TAG, "error  : " + error);
                        }

                    }
                }
            });
        }


    }

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
    }

    /**
     * Only logs each ID3 frame by its type; nothing is stored.
     */
    @Override
    public void onId3Metadata(List<Id3Frame> id3Frames) {
        for (Id3Frame id3Frame : id3Frames) {
            if (id3Frame instanceof TxxxFrame) {
                TxxxFrame txxxFrame = (TxxxFrame) id3Frame;
                Log.i(TAG, String.format("ID3 TimedMetadata %s: description=%s, value=%s", txxxFrame.id,
                        txxxFrame.description, txxxFrame.value));
            } else if (id3Frame instanceof PrivFrame) {
                PrivFrame privFrame = (PrivFrame) id3Frame;
                Log.i(TAG, String.format("ID3 TimedMetadata %s: owner=%s", privFrame.id, privFrame.owner));
            } else if (id3Frame instanceof GeobFrame) {
                GeobFrame geobFrame = (GeobFrame) id3Frame;
                Log.i(TAG, String.format("ID3 TimedMetadata %s: mimeType=%s, filename=%s, description=%s",
                        geobFrame.id, geobFrame.mimeType, geobFrame.filename, geobFrame.description));
            } else {
                Log.i(TAG, String.format("ID3 TimedMetadata %s", id3Frame.id));
            }
        }
    }

    /**
     * Plays only when both slots hold loaded videos. It swaps the picture panels and thumbnails
     * for the two video views and enables the volume icons. Both branches make the same changes.
     */
    private void preparePlayer(boolean playWhenReady) {
        if (mVideo1Uri != null && isVideo1Loaded && isVideo2Loaded) {
            playVideo1(playWhenReady);
            playVideo2(playWhenReady);

            mImageViewVolume1.setVisibility(View.VISIBLE);
            mImageViewVolume2.setVisibility(View.VISIBLE);

            mImageViewVolume1.setEnabled(true);
            mImageViewVolume2.setEnabled(true);

            mImageViewThumbnail1.setVisibility(View.GONE);
            mImageViewThumbnail2.setVisibility(View.GONE);

            pnl1.setVisibility(View.GONE);
            pnl2.setVisibility(View.GONE);

            mVideoView1.setVisibility(View.VISIBLE);
            mVideoView2.setVisibility(View.VISIBLE);
        } else if (mVideo2Uri != null && isVideo1Loaded && isVideo2Loaded) {
            playVideo1(playWhenReady);
            playVideo2(playWhenReady);

            mImageViewThumbnail1.setVisibility(View.GONE);
            mImageViewThumbnail2.setVisibility(View.GONE);

            mImageViewVolume1.setVisibility(View.VISIBLE);
            mImageViewVolume2.setVisibility(View.VISIBLE);

            mImageViewVolume1.setEnabled(true);
            mImageViewVolume2.setEnabled(true);

            pnl1.setVisibility(View.GONE);
            pnl2.setVisibility(View.GONE);

            mVideoView1.setVisibility(View.VISIBLE);
            mVideoView2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds player1 on first use: its listener loops the pair, falls back to thumbnails on error
     * and rotates the view to match the video. It then prepares if needed, attaches any existing
     * surface, and applies the play and mute state.
     */
    private void playVideo1(boolean playWhenReady) {

        if (player1 == null) {
            player1 = new WbVideoPlayer(getRendererBuilder(mVideo1Uri));
            player1.addListener(new WbVideoPlayer.Listener() {
                @Override
                public void onStateChanged(boolean playWhenReady, int playbackState) {

                    // Marks this side as ended; the rewind waits until the other side has ended
                    // too.
                    if (playbackState == ExoPlayer.STATE_ENDED) {
                        isVideo1Completed = true;
                        // restart both videos together once both have ended
                        if (player1 != null && player2 != null && isVideo2Completed) {
                            player1.seekTo(0);
                            player2.seekTo(0);
                            isVideo1Completed = false;
                            isVideo2Completed = false;
                        }
                    }
                    String text = "playWhenReady=" + playWhenReady + ", playbackState=";
                    switch (playbackState) {
                        case ExoPlayer.STATE_BUFFERING:
                            text += "buffering";
                            break;
                        case ExoPlayer.STATE_ENDED:
                            text += "ended";
                            break;
                        case ExoPlayer.STATE_IDLE:
                            text += "idle";
                            break;
                        case ExoPlayer.STATE_PREPARING:
                            text += "preparing";
                            break;
                        case ExoPlayer.STATE_READY:
                            text += "ready";
                            break;
                        default:
                            text += "unknown";
                            break;
                    }
                }

                // Any error shows the thumbnails and releases both players. The flag makes the
                // next playVideo1 prepare again.
                @Override
                public void onError(Exception e) {
                    if (e instanceof UnsupportedDrmException) {
                        UnsupportedDrmException unsupportedDrmException = (UnsupportedDrmException) e;
                    } else if (e instanceof ExoPlaybackException
                            && e.getCause() instanceof MediaCodecTrackRenderer.DecoderInitializationException) {
                        MediaCodecTrackRenderer.DecoderInitializationException decoderInitializationException =
                                (MediaCodecTrackRenderer.DecoderInitializationException) e.getCause();
                        if (decoderInitializationException.decoderName == null
                                && !(decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException)) {
                            boolean secureDecoderRequired = decoderInitializationException.secureDecoderRequired;
                        }
                    }
                    Log.e("PAI", "Error " + "");
                    enableonlyThumbsandRealsePlayer();
                    player1NeedsPrepare = true;
                }

                // Example for a 90-degree video in a 400x800 view: it rotates about (200, 400),
                // and since ratio = 2 it scales x by 0.5 and y by 2, so the rotated frame fills
                // the view's box. 0 and 180 degrees get rotation only.
                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    if (mVideoView1 != null) {
                        // rotate around the view centre; swap the scale for portrait rotations
                        float viewWidth = mVideoView1.getWidth();
                        float viewHeight = mVideoView1.getHeight();
                        float pivotX = viewWidth / 2.0f;
                        float pivotY = viewHeight / 2.0f;
                        Matrix matrix = new Matrix();
                        matrix.postRotate(unappliedRotationDegrees, pivotX, pivotY);
                        if (unappliedRotationDegrees == 90 || unappliedRotationDegrees == 270) {
                            float ratio = viewHeight / viewWidth;
                            matrix.postScale(1.0f / ratio, ratio, pivotX, pivotY);
                        }
                        mVideoView1.setTransform(matrix);
                    }
                }
            });
            player1.setMetadataListener(this);
            player1.seekTo(0);
            player1NeedsPrepare = true;
        }
        if (player1NeedsPrepare) {
            player1.prepare();
            player1NeedsPrepare = false;
        }
        // The surface listener fires only when a texture is created, so a texture that already
        // exists is attached here.
        if (mVideoView1.getSurfaceTexture() != null) {
            Surface surface = new Surface(mVideoView1.getSurfaceTexture());
            player1.setSurface(surface);
        }

        player1.setPlayWhenReady(playWhenReady);
        // Reapplies the saved mute flag and icon, because this can be a newly built player.
        player1.setMute(isVideo1Muted);
        if (isVideo1Muted) {
            mImageViewVolume1.setImageResource(R.drawable.volume_mute);
        } else {
            mImageViewVolume1.setImageResource(R.drawable.volume_unmute);
        }
    }

    /**
     * Error fallback for either player: thumbnails return, both video views are hidden and both
     * players are released.
     */
    private void enableonlyThumbsandRealsePlayer() {
        if (mImageViewThumbnail1 != null && mImageViewThumbnail2 != null) {
            mImageViewThumbnail1.setVisibility(View.VISIBLE);
            mImageViewThumbnail2.setVisibility(View.VISIBLE);
        }
        if (mVideoView1 != null && mVideoView2 != null) {
            mVideoView1.setVisibility(View.GONE);
            mVideoView2.setVisibility(View.GONE);
        }
        releasePlayer();
    }

    /**
     * The same as playVideo1, for the second slot and player2.
     */
    private void playVideo2(boolean playWhenReady) {

        if (player2 == null) {
            player2 = new WbVideoPlayer(getRendererBuilder(mVideo2Uri));
            player2.addListener(new WbVideoPlayer.Listener() {
                @Override
                public void onStateChanged(boolean playWhenReady, int playbackState) {

                    if (playbackState == ExoPlayer.STATE_ENDED) {
                        isVideo2Completed = true;
                        // restart both videos together once both have ended
                        if (player2 != null && player1 != null && isVideo1Completed) {
                            player1.seekTo(0);
                            player2.seekTo(0);
                            isVideo1Completed = false;
                            isVideo2Completed = false;
                        }
                    }
                    String text = "playWhenReady=" + playWhenReady + ", playbackState=";
                    switch (playbackState) {
                        case ExoPlayer.STATE_BUFFERING:
                            text += "buffering";
                            break;
                        case ExoPlayer.STATE_ENDED:
                            text += "ended";
                            break;
                        case ExoPlayer.STATE_IDLE:
                            text += "idle";
                            break;
                        case ExoPlayer.STATE_PREPARING:
                            text += "preparing";
                            break;
                        case ExoPlayer.STATE_READY:
                            text += "ready";
                            break;
                        default:
                            text += "unknown";
                            break;
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (e instanceof UnsupportedDrmException) {
                        UnsupportedDrmException unsupportedDrmException = (UnsupportedDrmException) e;
                    } else if (e instanceof ExoPlaybackException
                            && e.getCause() instanceof MediaCodecTrackRenderer.DecoderInitializationException) {
                        MediaCodecTrackRenderer.DecoderInitializationException decoderInitializationException =
                                (MediaCodecTrackRenderer.DecoderInitializationException) e.getCause();
                        if (decoderInitializationException.decoderName == null
                                && !(decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException)) {
                            boolean secureDecoderRequired = decoderInitializationException.secureDecoderRequired;
                        }
                    }
                    Log.e("PAI", "Error " + "");
                    enableonlyThumbsandRealsePlayer();
                    player2NeedsPrepare = true;
                }

                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    if (mVideoView2 != null) {
                        // rotate around the view centre; swap the scale for portrait rotations
                        float viewWidth = mVideoView2.getWidth();
                        float viewHeight = mVideoView2.getHeight();
                        float pivotX = viewWidth / 2.0f;
                        float pivotY = viewHeight / 2.0f;
                        Matrix matrix = new Matrix();
                        matrix.postRotate(unappliedRotationDegrees, pivotX, pivotY);
                        if (unappliedRotationDegrees == 90 || unappliedRotationDegrees == 270) {
                            float ratio = viewHeight / viewWidth;
                            matrix.postScale(1.0f / ratio, ratio, pivotX, pivotY);
                        }
                        mVideoView2.setTransform(matrix);
                    }
                }
            });
            player2.setMetadataListener(this);
            player2.seekTo(0);
            player2NeedsPrepare = true;
        }
        if (player2NeedsPrepare) {
            player2.prepare();
            player2NeedsPrepare = false;
        }
        if (mVideoView2.getSurfaceTexture() != null) {
            Surface surface = new Surface(mVideoView2.getSurfaceTexture());
            player2.setSurface(surface);
        }
        player2.setPlayWhenReady(playWhenReady);
        player2.setMute(isVideo2Muted);
        if (isVideo2Muted) {
            mImageViewVolume2.setImageResource(R.drawable.volume_mute);
        } else {
            mImageViewVolume2.setImageResource(R.drawable.volume_unmute);
        }
    }

    /**
     * Each player reads its video path, parsed as a Uri, through an extractor-based renderer
     * builder.
     */
    private WbVideoPlayer.RendererBuilder getRendererBuilder(String url) {
        String userAgent = Util.getUserAgent(this, "ExoPlayerDemo");
        return new ExtractorRendererBuilder(this, userAgent, Uri.parse(url), false);
    }

    /**
     * Records each position before release and nulls the fields. Until playVideo rebuilds them,
     * pauseVideo and resumeVideo do nothing.
     */
    private void releasePlayer() {
        if (player1 != null) {
            player1Position = player1.getCurrentPosition();
            player1.release();
            player1 = null;
        }
        if (player2 != null) {
            player2Position = player2.getCurrentPosition();
            player2.release();
            player2 = null;
        }
    }

    /**
     * Stores the reply's url and image_id in the first empty model. A missing key leaves that
     * model created but with null fields, and it still counts as filled.
     */
    private void parseandSaveUploadImageResponce(JSONObject response) {
        String url, id;
        if (imageModel1 == null) {
            imageModel1 = new UploadImageModel();
            try {
                url = response.getString("url");
                id = response.getString("image_id");
                imageModel1.setImage_id(id);
                imageModel1.setImage_url(url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            imageModel2 = new UploadImageModel();
            try {
                url = response.getString("url");
                id = response.getString("image_id");
                imageModel2.setImage_id(id);
                imageModel2.setImage_url(url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every snapshot is stretched to 320x640, whatever the panel's shape, before base64 encoding.
     */
    private String getBase64StringOfScaledBitmap(Bitmap bitmap) {
        bitmap = Bitmap.createScaledBitmap(bitmap, 320, 640, true);
        return Utility.encodeTobase64(bitmap);
    }

    /**
     * The camera app can outlast this activity, so the photo file path and the target slot are
     * saved here and restored to finish the REQUEST_TAKE_PHOTO result.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (photoFile != null)
            outState.putString("photopath", photoFile.getAbsolutePath());
        outState.putBoolean("image", isImage1);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("photopath")) {
                photoFile = new File(savedInstanceState.getString("photopath"));
            }
            if (savedInstanceState.containsKey("image")) {
                isImage1 = savedInstanceState.getBoolean("image");
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Opens the Uri read-only, decodes a bitmap from its descriptor and closes the descriptor. A
     * failed decode returns null.
     */
    private Bitmap getBitmapFromUri(Uri uri) throws IOException {
        ParcelFileDescriptor parcelFileDescriptor =
                getContentResolver().openFileDescriptor(uri, "r");
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
        parcelFileDescriptor.close();
        return image;
    }


    /**
     * Shows the placement hint once; the preference is set as soon as the hint is shown.
     */
    public void showTutorialForPicture() {
        if (!PreferencesManager.getBooleanValueForKey(this, "tutorial_for_create")) {
            showErrorAlert("Zoom and move the image inside box for a perfect fit.", "Nice Picture!");
            PreferencesManager.setValueForKey(this, "tutorial_for_create", true);
        }
    }

    /**
     * The same one-time hint, for stickers.
     */
    public void showTutorialForSticker() {
        if (!PreferencesManager.getBooleanValueForKey(this, "tutorial_for_sticker")) {
            showErrorAlert("Move & Pinch/Zoom to position stickers, Press + to add more & Long press on added sticker to remove it", "Nice Choice!");
            PreferencesManager.setValueForKey(this, "tutorial_for_sticker", true);
        }
    }

    /**
     * Sends the base64 purchase JSON and the signature under request id 16. The reply updates the
     * sticker balance in onSuccess.
     */
    private void sendPurchasetoServer(String data, String signature) throws JSONException {

        showProgress("Please wait...");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("auth_token", PreferencesManager.getValueForKey("token_verifier"));
        jsonObject.put("signature", signature);
        jsonObject.put("purchase_data", data);
        jsonObject.put("device_type", "2");
        webServiceManager.sendPurchasetoServer(16, jsonObject, CreateOwnCardActivity.this);

    }

    private void loadImage(final boolean isImageOne, String imagePath) {
        if (imagePath == null) {
            return;
        }
        String sepPath = imagePath;
        if (!imagePath.startsWith("http")) {
            sepPath = "file://" + imagePath;
        }
        VolleyManager.getInstance()
                .getImageLoader(this)
                .loadImage(sepPath, displayImageOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        if (failReason.getType() == FailReason.FailType.DECODING_ERROR) {
                            showErrorAlert("Larger version of this image could not found. Please use some other image.", "Alert!");
                        }
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // The bitmap is scaled to the panel width before it becomes the slot's
                        // base. The slot's previous set flag is passed in, and the slot stops
                        // counting as a video.
                        if (isImageOne) {
                            image1.addBaseSticker(getWidthScaledBitmap(bitmap), isimage1set);
                            image1.loadBaseImage(CreateOwnCardActivity.this);
                            image1.requestLayout();
                            isimage1set = true;
                            isVideo1Set = false;

                        } else {
                            image2.addBaseSticker(getWidthScaledBitmap(bitmap), isimage2set);
                            image2.loadBaseImage(CreateOwnCardActivity.this);
                            image2.requestLayout();
                            isimage2set = true;
                            isVideo2Set = false;
                        }
                        enablePostButton();
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
    }

    /**
     * Puts the screen back into picture layout: thumbnails and volume icons hidden, both panels
     * shown. Called before any picture or sticker result is applied.
     */
    private void setViews() {
        mImageViewThumbnail1.setVisibility(View.GONE);
        mImageViewThumbnail2.setVisibility(View.GONE);
        mImageViewVolume1.setVisibility(View.GONE);
        mImageViewVolume2.setVisibility(View.GONE);
        pnl1.setVisibility(View.VISIBLE);
        pnl2.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Pass on the activity result to the helper for handling. A result that comes before
        // onResume has made the helper (the screen was rebuilt under a picker) is a pick.
        if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, intent)) {
            // not handled by the billing helper, so handle it here
            super.onActivityResult(requestCode, resultCode, intent);

            // The camera wrote the photo into photoFile through EXTRA_OUTPUT, so that path is
            // loaded; the result intent carries no image.
            if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
                setViews();
                showTutorialForPicture();
                loadImage(isImage1, photoFile.getAbsolutePath());
                if (isImage1) {
                    sponsored_image_id1 = null;
                    SourceImage1 = SOURCE_CAMERA;
                    CreatedCardSummary.getinstance().setImage1methodUsed("Camera");
                    eventmap.put(EVENT_KEY_IMAGE1, EVENT_TOOK_PHOTO);
                } else {
                    sponsored_image_id2 = null;
                    SourceImage2 = SOURCE_CAMERA;
                    CreatedCardSummary.getinstance().setImage2methodUsed("Camera");
                    eventmap.put(EVENT_KEY_IMAGE2, EVENT_TOOK_PHOTO);
                }


            } else if (requestCode == REQUEST_GALLERY_PHOTO) {
                if (null != intent && null != intent.getData()) {
                    Uri imageUri = intent.getData();
                    if (null == imageUri) {
                        showInAppNotification(getString(R.string.text_file_not_supported), Toast.LENGTH_LONG);
                        return;
                    }
                    final String filePath = getPath(this, imageUri);
                    if (Utility.isImageFile(filePath)) {
                        setViews();
                        Bitmap imgBitmap = null;
                        // With no path, the stream is decoded in full here. With a path, loadImage
                        // decodes it with downscaling.
                        if (null == filePath || filePath.isEmpty()) {
                            // no file path, decode directly from the content stream
                            InputStream imageStream = null;
                            try {
                                imageStream = getContentResolver().openInputStream(imageUri);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            imgBitmap = BitmapFactory.decodeStream(imageStream);
                            if (imgBitmap == null) {
                                Utility.showToast(CreateOwnCardActivity.this, "Could not download the selected image.", Toast.LENGTH_LONG);
                                return;
                            }
                        }
                        showTutorialForPicture();
                        if (isImage1) {
                            if (imgBitmap == null) {
                                loadImage(isImage1, filePath);
                            } else {
                                image1.addBaseSticker(imgBitmap, isimage1set);
                                image1.loadBaseImage(CreateOwnCardActivity.this);
                                image1.requestLayout();
                                isimage1set = true;
                                isVideo1Set = false;
                                enablePostButton();
                            }
                        } else {
                            if (imgBitmap == null) {
                                loadImage(isImage1, filePath);
                            } else {
                                image2.addBaseSticker(imgBitmap, isimage2set);
                                image2.loadBaseImage(CreateOwnCardActivity.this);
                                image2.requestLayout();
                                isimage2set = true;
                                isVideo2Set = false;
                                enablePostButton();
                            }
                        }
                        // Gallery images are tagged for moderation and clear any sponsor id left
                        // in the slot.
                        if (isImage1) {
                            SourceImage1 = SOURCE_GALLERY;
                            sponsored_image_id1 = null;
                            CreatedCardSummary.getinstance().setImage1methodUsed("Camera Roll");
                            eventmap.put(EVENT_KEY_IMAGE1, EVENT_GALLERY);
                        } else {
                            sponsored_image_id2 = null;
                            SourceImage2 = SOURCE_GALLERY;
                            CreatedCardSummary.getinstance().setImage2methodUsed("Camera Roll");
                            eventmap.put(EVENT_KEY_IMAGE2, EVENT_GALLERY);
                        }
                    } else if (Utility.isVideoFile(filePath)) {
                        mSource = "Upload";
                        handleVideo(imageUri, filePath);
                    } else {
                        showInAppNotification(getString(R.string.text_file_not_supported), Toast.LENGTH_LONG);
                    }
                }
            } else if (requestCode == REQUEST_WEB_PHOTO && intent != null && intent.getStringExtra("imagePath")!=null) {
                setViews();
                showTutorialForPicture();
                String sponserid;
                String photoPath = intent.getStringExtra("imagePath");
                sponserid = intent.getStringExtra("key_sponsorId");
                loadImage(isImage1, photoPath);
                if (isImage1) {
                    sponsored_image_id1 = sponserid;
                    SourceImage1 = SOURCE_WEB_PHOTO;
                    CreatedCardSummary.getinstance().setImage1methodUsed("Web search");
                    eventmap.put(EVENT_KEY_IMAGE1, EVENT_WEB_SEARCH);
                } else {
                    sponsored_image_id2 = sponserid;
                    SourceImage2 = SOURCE_WEB_PHOTO;
                    CreatedCardSummary.getinstance().setImage2methodUsed("Web search");
                    eventmap.put(EVENT_KEY_IMAGE2, EVENT_WEB_SEARCH);
                }
            } else if (requestCode == REQUEST_STICKER_PHOTO && intent != null && intent.getStringExtra("imagePath")!=null) {
                setViews();
                showTutorialForSticker();
                String photoPath = intent.getStringExtra("imagePath");
                // Scaled against the first panel's size; see getScaledBitmap.
                Bitmap bitmap = getScaledBitmap(photoPath);
                count_sticker++;
                if (isImage1) {
                    isimage1set = true;
                    isVideo1Set = false;
                    sponsored_image_id1 = null;
                    SourceImage1 = SOURCE_STICKER;

                    image1.addSticker(bitmap, isImage1);
                    image1.loadAddedImage(this);
                    isSticekr1Set = true;
                    enablePostButton();
                } else {
                    isimage2set = true;
                    isVideo2Set = false;
                    sponsored_image_id2 = null;
                    SourceImage2 = SOURCE_STICKER;
                    image2.addSticker(bitmap, isImage1);
                    image2.loadAddedImage(this);
                    isSticekr2Set = true;
                    enablePostButton();
                }
                findViewById(R.id.imageTickFirst).bringToFront();
                findViewById(R.id.imageTickSecond).bringToFront();
            } else if (requestCode == REQUEST_VIDEO && resultCode == RESULT_OK) {
                // Uri is selected, go for video
                Uri imageUri = intent.getData();
                if (null == imageUri) {
                    showInAppNotification(getString(R.string.text_file_not_supported), Toast.LENGTH_LONG);
                    return;
                }
                final String filePath = getPath(this, imageUri);
                mSource = "Capture";
                handleVideo(imageUri, filePath);
            }
        }
    }

    /**
     * Shows the video if it is valid, otherwise shows the matching error message.
     */
    private void handleVideo(Uri imageUri, String videoPath) {

        // Only result 1 accepts the video. 5 (too long) also logs an analytics error, 6 and 7 show
        // the orientation and minimum-length messages, and any other value shows the generic
        // unsupported message.
        switch (VideoUtils.isValidVideo(videoPath)) {
            case 1:
                setVideo(videoPath);
                break;
            case 2:
                showInAppNotification(getString(R.string.text_video_not_supported), Toast.LENGTH_LONG);
                break;
            case 3:
                showInAppNotification(getString(R.string.text_video_not_supported), Toast.LENGTH_LONG);
                break;
            case 4:
                showInAppNotification(getString(R.string.text_video_not_supported), Toast.LENGTH_LONG);
                break;
            case 5:
                showInAppNotification(getString(R.string.text_video_duration), Toast.LENGTH_LONG);
                sendVideoErrorFlurryEvent("too long");
                break;
            case 6:
                showInAppNotification(getString(R.string.text_error_orientation), Toast.LENGTH_LONG);
                break;
            case 7:
                showInAppNotification(getString(R.string.text_min_video_duration), Toast.LENGTH_LONG);
                break;
            default:
                showInAppNotification(getString(R.string.text_video_not_supported), Toast.LENGTH_LONG);
                break;
        }
    }

    /**
     * Logs a video-creation error with its type for analytics.
     */
    private void sendVideoErrorFlurryEvent(String errorType) {
        Map<String, String> flurryMap = new HashMap<>();
        flurryMap.put("errorType", errorType);
        Utility.sendFlurryEvents("Video Creation Error", flurryMap);
    }

    /**
     * Lets the user choose image or video from the gallery, refusing a type that would clash with
     * the other slot: an image is refused when a video is required, and a video when an image is
     * required.
     */
    private void showGalleryOptions() {
        pauseVideo();
        if (isDirectMessage) {
            dispatchGalleryIntent();
        } else {
            final CharSequence[] items = {"Select image file", "Select video file"};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        // Image selected
                        if ((isVideo1Set && isVideo2Set) || (isImage1 && !isVideo1Set && isVideo2Set) ||
                                (!isImage1 && isVideo1Set && !isVideo2Set)) {
                            showInAppNotification(getString(R.string.text_error_select_video), Toast.LENGTH_LONG);
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_GALLERY_PHOTO);
                    } else {
                        // video selected
                        if ((isimage1set && isimage2set) || (isImage1 && !isimage1set && isimage2set) ||
                                (!isImage1 && isimage1set && !isimage2set)) {
                            showInAppNotification(getString(R.string.text_error_select_image), Toast.LENGTH_LONG);
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("video/*");
                        startActivityForResult(Intent.createChooser(intent, "Select Video"), REQUEST_GALLERY_PHOTO);
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.show();
        }
    }

    /**
     * When the other slot already fixes the type, the matching capture starts without asking; the
     * dialog only appears when either type is possible. Example: with an image in the second slot,
     * picking the first opens photo capture. The dialog repeats the same checks.
     */
    private void showCameraOptions() {
        pauseVideo();
        if (isDirectMessage) {
            dispatchTakePictureIntent();
            return;
        }
        // Checking the user selected image or not
        if ((isVideo1Set && isVideo2Set) || (isImage1 && !isVideo1Set && isVideo2Set) ||
                (!isImage1 && isVideo1Set && !isVideo2Set)) {
            dispatchCameraVideoIntent();
            return;
        } else if ((isimage1set && isimage2set) || (isImage1 && !isimage1set && isimage2set) ||
                (!isImage1 && isimage1set && !isimage2set)) {
            dispatchTakePictureIntent();
            return;
        }

        final CharSequence[] items = {"Take picture", "Record video"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    if ((isVideo1Set && isVideo2Set) || (isImage1 && !isVideo1Set && isVideo2Set) ||
                            (!isImage1 && isVideo1Set && !isVideo2Set)) {
                        showInAppNotification(getString(R.string.text_error_select_video), Toast.LENGTH_LONG);
                        sendVideoErrorFlurryEvent("selected picture as 2nd media");
                        return;
                    }
                    // Image selected
                    dispatchTakePictureIntent();
                } else {
                    if ((isimage1set && isimage2set) || (isImage1 && !isimage1set && isimage2set) ||
                            (!isImage1 && isimage1set && !isimage2set)) {
                        showInAppNotification(getString(R.string.text_error_select_image), Toast.LENGTH_LONG);
                        return;
                    }
                    dispatchCameraVideoIntent();
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    /**
     * Opens the picker with the type the card requires, or the image/video chooser when either
     * fits. Direct messages only pick images.
     */
    private void dispatchGalleryIntent() {
        pauseVideo();
        Intent intent = new Intent(Intent.ACTION_PICK, Uri.EMPTY);
        if (isDirectMessage) {
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_GALLERY_PHOTO);
            return;
        }
        if ((isVideo1Set && isVideo2Set) || (isImage1 && !isVideo1Set && isVideo2Set) ||
                (!isImage1 && isVideo1Set && !isVideo2Set)) {
            intent.setType("video/*");
            startActivityForResult(Intent.createChooser(intent, "Select Video"), REQUEST_GALLERY_PHOTO);
        } else if ((isimage1set && isimage2set) || (isImage1 && !isimage1set && isimage2set) ||
                (!isImage1 && isimage1set && !isimage2set)) {
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_GALLERY_PHOTO);
        } else {
            showGalleryOptions();
        }
    }

    /**
     * Goes ahead only if a camera app exists and createImageFile succeeds. The FileProvider Uri,
     * sent with read permission, lets the camera write the full-size photo into photoFile.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.evrerio.wishboneapp.provider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    /**
     * Capture is limited to MAX_VIDEO_DURATION seconds. The result arrives under REQUEST_VIDEO.
     */
    private void dispatchCameraVideoIntent() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, MAX_VIDEO_DURATION);
        startActivityForResult(takeVideoIntent, REQUEST_VIDEO);
    }

    /**
     * Accepts a validated video for the selected slot. The slot is unmuted and marked as a video,
     * its picture content is unloaded, and its thumbnail is shown with a disabled volume icon
     * until the players run. Playback starts from preparePlayer once both slots have videos.
     */
    private void setVideo(String filePath) {
        isVideo = true;
        if (isImage1) {
            isVideo1Muted = false;
            isVideo1Set = true;
            isimage1set = false;
            image1.unloadImages();

            mVideo1Uri = filePath;
            isVideo1Loaded = true;
            player1Position = 0;
            pnl1.setVisibility(View.GONE);
            // A null thumbnail leaves the thumbnail and volume views as they were.
            Bitmap bMap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
            if (bMap != null) {
                mImageViewThumbnail1.setImageBitmap(bMap);
                mImageViewThumbnail1.setVisibility(View.VISIBLE);
                mImageViewVolume1.setVisibility(View.VISIBLE);
                mImageViewVolume1.setEnabled(false);

            }
            sendSetVideoFlurryEvent(true);
        } else {
            isVideo2Muted = false;
            isVideo2Set = true;
            isimage2set = false;
            image2.unloadImages();

            mVideo2Uri = filePath;
            isVideo2Loaded = true;
            player2Position = 0;
            pnl2.setVisibility(View.GONE);
            Bitmap bMap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
            if (bMap != null) {
                mImageViewThumbnail2.setImageBitmap(bMap);
                mImageViewThumbnail2.setVisibility(View.VISIBLE);
                mImageViewVolume2.setVisibility(View.VISIBLE);
                mImageViewVolume2.setEnabled(false);
            }
            sendSetVideoFlurryEvent(false);
        }
        enablePostButton();
    }

    /**
     * Stopping means releasing both players, not just pausing them.
     */
    private void stopVideo() {
        releasePlayer();
    }

    /**
     * Reports the source and card format once per side; the left side returns early, so only one
     * event goes out per call.
     */
    private void sendSetVideoFlurryEvent(boolean isLeft) {
        Map<String, String> flurryMap = new HashMap<>();
        flurryMap.put("Source", mSource);
        flurryMap.put("CardFormat", "VideoClassic");
        // each side is reported only once
        if (isLeft && !isLeftVideoEventSent) {
            Utility.sendFlurryEvents("User Adds Video on Left", flurryMap);
            isLeftVideoEventSent = true;
            return;
        }
        if (!isLeft && !isRightVideoEventSent) {
            Utility.sendFlurryEvents("User Adds Video on Right", flurryMap);
            isRightVideoEventSent = true;
        }
    }


    /**
     * Scales a sticker to 60% of the first panel's width when it is wider than tall, and to 40% of
     * the panel's height otherwise. Example: a 1000x800 panel and a 500x300 sticker give 600/500 =
     * 1.2, so 600x360; a 300x500 sticker gives 320/500 = 0.64, so 192x320.
     */
    private Bitmap getScaledBitmap(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int actualWidth = bitmap.getWidth();
        int actualHeight = bitmap.getHeight();
        Rect rekt = new Rect();
        float set;
        float scaleFactor = 1;
        pnl1.getHitRect(rekt);
        // fit the sticker to 60% of the panel width or 40% of its height
        if(actualWidth > actualHeight){
            set = rekt.width();

            set = (float) (set * 0.6);
            scaleFactor = set/actualWidth;

        }else {
            set = rekt.height();
            set = (float) (set * 0.4);
            scaleFactor = set/actualHeight;

        }


        int new_width = (int) (scaleFactor * actualWidth) ;
        int new_height = (int) (scaleFactor * actualHeight);
        sf = scaleFactor;
        bitmap = Bitmap.createScaledBitmap(bitmap, new_width, new_height, true);

        return bitmap;
    }

    /**
     * Scales to the first panel's width, keeping the aspect ratio. Example: a 540-wide panel and a
     * 1080x720 bitmap give 0.5, so 540x360. A zero-sized result, as with a panel not yet laid out,
     * or an out-of-memory error keeps the original.
     */
    private Bitmap getWidthScaledBitmap(Bitmap bitmap) {
        try {

            Bitmap bm = bitmap;
            int actualWidth = bitmap.getWidth();
            int actualHeight = bitmap.getHeight();
            Rect rekt = new Rect();
            Rect rekt2 = new Rect();
            float scaleFactor = 1;
            float set;

            pnl1.getHitRect(rekt);
            findViewById(R.id.imageTickFirst).getHitRect(rekt2);
            set = rekt.width();

            scaleFactor = set/actualWidth;
            int new_width = (int) (scaleFactor * actualWidth) ;
            int new_height = (int) (scaleFactor * actualHeight);

            if (new_width > 0 && new_height > 0) {
                bm = Bitmap.createScaledBitmap(bitmap, new_width, new_height, true);

            }
            return bm;
        } catch (OutOfMemoryError e){
            return bitmap;
        }
    }

    /**
     * Back does nothing during a video upload, closes an open sheet first, and leaves without
     * asking only when nothing has been entered.
     */
    @Override
    public void onBackPressed() {
        if(isVideoUploading)
            return;
        if (dismissSheet())
            return;

        if(TextUtils.isEmpty(editTextQuestion.getText().toString())&&!isimage1set&&!isimage2set&&!isVideo1Set&&!isVideo2Set) {
            super.onBackPressed();
            overridePendingTransition(R.anim.animationactivity_stay, R.anim.animationactivity_slideoutdown);
        }else {
            pauseVideo();
            showAlertToExit();
        }

    }

    /**
     * Asks before deleting the sticker last tapped in the StickerView. Confirming removes it and
     * lowers count_sticker, so the balance charged at posting matches what is left.
     */
    private void showAlertToDelete(final View v) {

        dialogshown = true;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Delete Sticker");
        alertDialogBuilder
                .setMessage("Are you sure you want to delete this?")
                .setCancelable(false)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int arg1) {
                        di.dismiss();
                        ((StickerView) v).deleteTapedSticker();
                        ((StickerView) v).requestLayout();
                        count_sticker--;
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int arg1) {
                        di.dismiss();
                        dialogshown = false;

                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    /**
     * Confirming finishes with the slide-out animation; declining resumes the videos paused before
     * the prompt.
     */
    private void showAlertToExit() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
                .setMessage("Are you sure you want to exit? (Changes made will be lost)")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int arg1) {
                        di.dismiss();
                        finish();
                        overridePendingTransition(R.anim.animationactivity_stay, R.anim.animationactivity_slideoutdown);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int arg1) {
                        di.dismiss();
                        resumeVideo();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    /**
     * A general alert with an optional title; Okay closes it and resumes playback. It replaces the
     * shared alert field without the showing check that the username dialog makes.
     */
    private void showErrorAlert(String message, String title) {

        AlertDialog.Builder builder = new AlertDialog.Builder(CreateOwnCardActivity.this);

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_error_create, null);
        builder.setView(dialogView);

        if (title != null) {
            ((TextView) dialogView.findViewById(R.id.textView_title)).setText(title);

        }
        TextView textViewErrormsg = (TextView) dialogView.findViewById(R.id.textView_error_msg);

        TextView textViewOkay = (TextView) dialogView.findViewById(R.id.textview_Okay);
        textViewOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alert != null)
                    alert.dismiss();
                resumeVideo();
            }
        });

        textViewErrormsg.setText(message);

        alert = builder.create();
        alert.show();
    }

    /**
     * Resumes only when both video paths exist and the players are built, so picture cards are
     * unaffected.
     */
    private void resumeVideo() {
        if (mVideo1Uri != null && mVideo2Uri != null) {
            if (player1 != null) {
                player1.setPlayWhenReady(true);
            }
            if (player2 != null) {
                player2.setPlayWhenReady(true);
            }
        }
    }

    /**
     * Pauses without releasing, so positions and decoders are kept.
     */
    private void pauseVideo() {
        if (player1 != null) {
            player1.setPlayWhenReady(false);
        }
        if (player2 != null) {
            player2.setPlayWhenReady(false);
        }
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editTextQuestion.getWindowToken(), 0);
    }

    @Override
    public void onSuccess(int requestId, JSONArray response) {

    }

    /**
     * Request-id replies: 13 sticker plans, 14 panel upload, 15 card creation, 16 purchase check.
     */
    @Override
    public void onSuccess(int requestId, JSONObject response) {

        // Request 13: plans are parsed with Gson, and -1 counts become 9999 so the rest of the
        // class treats them as unlimited.
        if (requestId == 13 && response.has("plans")) {
            try {


                Gson gson = new Gson();
                planArray = gson.fromJson(response.get("plans").toString(), Plans[].class);
                for (int i = 0; i < planArray.length; i++) {
                    // "-1" means unlimited stickers
                    if(planArray[i].number_of_stickers.equals("-1"))
                        planArray[i].number_of_stickers = "9999";
                }
                closeProgress();
                showPurchaseDialog();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Request 14: after the first panel's reply, panel 2 is snapshotted and uploaded; after
        // the second, both ids exist and the card is created with empty video URLs.
        if (requestId == 14) {
            parseandSaveUploadImageResponce(response);
            Log.d("RESPONSE", "" + response.toString());
            if (imageModel1 != null && imageModel2 != null) {
                try {
                    CreateOwnCard("","");
                } catch (JSONException e) {

                }
            } else {
                //convert relativeLayout to bitmap
                pnl2.setDrawingCacheEnabled(false); // clear drawing cache
                pnl2.setDrawingCacheEnabled(true);
                pnl2.buildDrawingCache(true);
                String imageString2 = getBase64StringOfScaledBitmap(pnl2.getDrawingCache());
                try {
                    uploadImages(imageString2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Request 15 with status 1: events are sent and the card is parsed from details.post_data.
        // A video card finishes with the VIDEOCLASSIC extra. A picture card either opens the share
        // screen through getPostDetails or, for direct messages, posts into the given conversation
        // or a new one. A JSON error resets both upload models.
        try {
            if (requestId == 15 && response.getInt("status") == 1) {
                JSONObject propObject = new JSONObject();
                try {
                    propObject.put("CardType",(isVideo1Set&&isVideo2Set)?"Video":"Classic");
                } catch (JSONException e) {
                }
                EventBus.getDefault().post(new CardCreatedEvent());
                Utility.sendAFevents("Created_New_Card",null);
                Utility.sendGAEvent("Creat Card", "New Card created");
                Log.d("RESPONSE", "" + response.toString());

                if (isVideo1Set && isVideo2Set) {
                    Map<String, String> objectMap = new HashMap<>();
                    objectMap.put("CardType", "VideoClassic");
                    Utility.sendFlurryEvents("Successful wishbone creation", objectMap);
                    JSONObject detailsObj = response.getJSONObject("details");
                    JSONObject postDataObj = detailsObj.getJSONObject("post_data");
                    Gson gson = new Gson();
                    PostResponse.PostData post = gson.fromJson(postDataObj.toString(), PostResponse.PostData.class);
                    post.setCard_type("VIDEOCLASSIC");
                    closeProgress();
                    Intent intent = new Intent();
                    intent.putExtra("VIDEOCLASSIC", true);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {

                    Utility.showToast(CreateOwnCardActivity.this, "Card has been submitted successfully.", Toast.LENGTH_LONG);
                    // Records whether this card used stickers, for the creation event.
                    if (count_sticker > 0) {
                        eventmap.put(EVENT_KEY_STICKER_ADDED, EVENT_STICKER_ADDED_YES);
                    } else {
                        eventmap.put(EVENT_KEY_STICKER_ADDED, EVENT_STICKER_ADDED_NO);
                    }
                    Utility.sendFlurryEvents("Created_New_Card", eventmap);
                    Map<String, String> objectMap = new HashMap<>();
                    objectMap.put("CardType", "classic");
                    objectMap.put("HasCaption", "NA");
                    Utility.sendFlurryEvents("Successful wishbone creation", objectMap);

                    CreatedCardSummary.getinstance().setStickersadded(count_sticker);
                    JSONObject detailsObj = response.getJSONObject("details");
                    JSONObject postDataObj = detailsObj.getJSONObject("post_data");
                    Gson gson = new Gson();
                    PostResponse.PostData post = gson.fromJson(postDataObj.toString(), PostResponse.PostData.class);
                    post.setCard_type("CLASSIC");
                    if (!isDirectMessage) {
                        if (post!= null && !TextUtils.isEmpty(post.getPost_id()))
                            getPostDetails(post.getPost_id());
                    } else {
                        if (conversationID != null && !conversationID.isEmpty()) {
                            createMessage(conversationID, post.getPost_id(), Utility.getUID());
                        } else {
                            createConversation(post);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            imageModel1 = null;
            imageModel2 = null;
        }
        // Request 16 with status 1: the bought count is added to initial_stiker, or it becomes
        // 9999 for unlimited, and is then saved and shown. Example: 2 on hand plus a 10-sticker
        // plan gives 12, and with 1 used the label reads (11 left).
        if (requestId == 16) {
            closeProgress();

            if (response == null) return;

            if (response.has("status")) {
                try {
                    if (response.get("status").equals(1)) {

                        if (selectedPlan.number_of_stickers.equals("9999"))
                            initial_stiker = 9999;
                        else
                            initial_stiker = initial_stiker + Integer.parseInt(selectedPlan.number_of_stickers);

                        StickerManager.setRemainingStickers("" + initial_stiker);
                        if(initial_stiker == 9999) {
                            sticker_left.setText("(" + StickerManager.getRemainingStickers() + " left)");
                        }else if (initial_stiker - count_sticker <= 0) {
                            sticker_left.setText("");
                        } else
                            sticker_left.setText("(" + (initial_stiker - count_sticker) + " left)");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the new card and opens the share screen for the first result. A failure just closes
     * this screen. The feed fragment's isForce flag is set before the request.
     */
    private void getPostDetails(String cardID) {

        MyWishboneActivityFragment.isForce = true;
        webServiceManager.getPostDetails(cardID, 1, new com.evrerio.wishbone.networkhandlers.Callback() {
            @Override
            public void onSuccess(int requestId, Object response) {
                if (response != null && !response.toString().isEmpty()) {
                    try {
                        JSONObject object = new JSONObject(response.toString());
                        Type listType = new TypeToken<List<PostCard>>() {
                        }.getType();
                        Gson gson = new Gson();
                        List<PostCard> postCards = gson.fromJson(object.getJSONArray("results").toString(), listType);
                        if (postCards != null && postCards.size() > 0) {
                            showReadContactsScreen(postCards.get(0));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                closeProgress();
            }

            @Override
            public void onFailure(int requestId, VolleyError error) {
                closeProgress();
                CreateOwnCardActivity.this.finish();
            }
        });
    }

    /**
     * Opens the contact-sharing screen for the new card, then returns RESULT_OK with refresh set
     * and finishes.
     */
    private void showReadContactsScreen(PostCard postCard) {

        Intent intent = new Intent(this, ReadContactsActivity.class);
        intent.putExtra("post_id", postCard.getId());
        intent.putExtra("sharetext", new Gson().toJson(postCard));
        intent.putExtra(ReadContactsActivity.EXTRA_EVENT_LOCATION, "postCreate");
        intent.putExtra("Share Type", "card");
        intent.putExtra("shareCard", true);
        intent.putExtra("cardType", "CLASSIC");
        intent.putExtra("user_id", Utility.getUID());
        startActivity(intent);
        closeProgress();
        Intent broadcastIntent = new Intent();
        broadcastIntent.putExtra("refresh", true);
        setResult(RESULT_OK, broadcastIntent);
        finish();
    }

    /**
     * Undoes what posting a card locks: the question field and the tick buttons, hidden for the
     * panel snapshot, come back so the user can edit and post again.
     */
    private void enableCardEditing() {
        editTextQuestion.setEnabled(true);
        findViewById(R.id.imageTickFirst).setVisibility(View.VISIBLE);
        findViewById(R.id.imageTickSecond).setVisibility(View.VISIBLE);
    }

    /**
     * Failures by request id. 13 shows a toast. 14 and 15 show a toast and unlock editing; 14 also
     * clears both models so the next post re-uploads both panels. 15 also ends the upload state.
     * 16 only closes progress.
     */
    @Override
    public void onFailure(int requestId, VolleyError error) {
        if (requestId == 13) {
            closeProgress();
            Utility.showToast(CreateOwnCardActivity.this,"There was a problem getting the stickers.",Toast.LENGTH_LONG);
        }
        if (requestId == 14) {
            closeProgress();
            Utility.showToast(CreateOwnCardActivity.this, "Failed to upload image, Please try again.", Toast.LENGTH_LONG);
            enableCardEditing();
            imageModel1 = null;
            imageModel2 = null;
        }
        if (requestId == 15) {
            Log.e("HAI", "" + error.networkResponse);
            closeProgress();
            isVideoUploading = false;
            mViewBackground.setVisibility(View.GONE);

            Utility.showToast(CreateOwnCardActivity.this, "Failed to create card, Please try again.", Toast.LENGTH_LONG);
            enableCardEditing();

        }
        if (requestId == 16) {
            closeProgress();

        }
    }

    @Override
    public void onSuccess(int requestId, String response) {

    }

    /**
     * Resumes playback first, then returns true only if a sheet was open and has been closed,
     * which lets onBackPressed stop there.
     */
    private boolean dismissSheet() {
        resumeVideo();
        if (mBottomSheetLayout != null && mBottomSheetLayout.isSheetShowing()) {
            mBottomSheetLayout.dismissSheet();
            return true;
        }
        return false;
    }

    /**
     * Inflates the sheet content once and keeps it for showBottomSheet. All its buttons route to
     * onClick, and hiding the sheet resumes playback.
     */
    private void initBottomSheet() {
        mBottomSheetLayout = (BottomSheetLayout) findViewById(R.id.bottomsheet);
        bottomSheetView = LayoutInflater.from(this).inflate(R.layout.layout_bottomsheet_createcard, mBottomSheetLayout, false);
        mBottomSheetLayout.addOnSheetStateChangeListener(new BottomSheetLayout.OnSheetStateChangeListener() {
            @Override
            public void onSheetStateChanged(BottomSheetLayout.State state) {
                if (state == BottomSheetLayout.State.HIDDEN) {
                    resumeVideo();
                }
            }
        });
        camera = (TextView) bottomSheetView.findViewById(R.id.camera);
        gallery = (TextView) bottomSheetView.findViewById(R.id.gallery);

        google = (TextView) bottomSheetView.findViewById(R.id.Google);
        sticker = (RelativeLayout) bottomSheetView.findViewById(R.id.sticker1);
        sticker_left = (TextView) bottomSheetView.findViewById(R.id.whatleft);
        camera.setOnClickListener(this);
        gallery.setOnClickListener(this);
        google.setOnClickListener(this);
        sticker.setOnClickListener(this);
    }

    /**
     * Sets the capture label and the web and sticker options by card state. Two videos allow only
     * video capture, with no web or sticker options; direct messages, full picture cards and every
     * other state keep them.
     */
    private void showBottomSheet() {
        pauseVideo();
        if (isDirectMessage) {
            camera.setText("Take Photo");
            sticker.setVisibility(View.VISIBLE);
            google.setVisibility(View.VISIBLE);
        } else if (isimageoneSet() && isimagetwoSet()) {
            camera.setText("Take Photo");
            sticker.setVisibility(View.VISIBLE);
            google.setVisibility(View.VISIBLE);
        } else if (isVideo1Set && isVideo2Set) {
            camera.setText("Take Video");
            sticker.setVisibility(View.GONE);
            google.setVisibility(View.GONE);
        } else {
            camera.setText("Take Photo/Video");
            sticker.setVisibility(View.VISIBLE);
            google.setVisibility(View.VISIBLE);
        }
        mBottomSheetLayout.showWithSheetView(bottomSheetView);
    }

    /**
     * Runs after a 100 ms delay on a handler for the calling thread. It blocks the screen, uploads
     * both files together and reports progress as a notification. A null, empty or ERROR URL in
     * the result ends the upload with a toast; two good URLs go on to CreateOwnCard. A timed
     * analytics event spans the upload.
     */
    private void uploadVideos() {
        if (TextUtils.isEmpty(mVideo1Uri) || TextUtils.isEmpty(mVideo2Uri))
            return;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isVideoUploading = true;
                mViewBackground.setVisibility(View.VISIBLE);
                mViewBackground.bringToFront();

                fileUploadManager = new FileUploadManager(new File(mVideo1Uri), new File(mVideo2Uri));

                fileUploadManager.setOnFileUploadListener(new FileUploadManager.OnFileUploadListener() {
                    @Override
                    public void OnFileProgress(final int progress) {
                        Log.i("TAG", "video progress " + progress);
                        showVideoUploadProgress(progress);
                    }

                    @Override
                    public void OnFileUploadComplete(final String[] urls) {

                        // runOnUiThread keeps the view changes on the main thread, whichever
                        // thread delivers the result.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (urls != null && !TextUtils.isEmpty(urls[0]) && !TextUtils.isEmpty(urls[1])) {
                                    if (urls[0].equals("ERROR") || urls[1].equals("ERROR")) {
                                        isVideoUploading = false;
                                        mViewBackground.setVisibility(View.GONE);
                                        Utility.showToast(CreateOwnCardActivity.this, "Upload failed", 1);
                                    } else {
                                        try {
                                            FlurryAgent.endTimedEvent("Average Upload Time");
                                            CreateOwnCard(urls[0], urls[1]);
                                        } catch (JSONException e) {

                                        }
                                    }
                                } else {
                                    isVideoUploading = false;
                                    mViewBackground.setVisibility(View.GONE);
                                    Utility.showToast(CreateOwnCardActivity.this, "Upload failed", 1);
                                }
                            }
                        });
                        // The progress notification is cancelled when the result arrives, whatever
                        // the outcome.
                        dismissVideoUploadProgress();
                    }
                });
                fileUploadManager.uploadFile();
                FlurryAgent.logEvent("Average Upload Time", true);
            }
        }, 100);
    }


    /**
     * The first call builds an ongoing notification at progress 0 and, on Android O and later,
     * creates the channel it needs. Later calls only move the progress; an update of 40 redraws
     * the bar at 40 of 100 under the same id.
     */
    private void showVideoUploadProgress(int progress) {
        if (notificationBuilder == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationBuilder = new Notification.Builder(getApplicationContext());
            notificationBuilder.setOngoing(true)
                    .setContentTitle("Uploading video card")
                    .setContentText("Upload complete")
                    .setSmallIcon(R.drawable.icon_glyp)
                    .setProgress(100, 0, false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("com.evrerio.wishboneapp", "Wishbone", NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(notificationChannel);
                notificationBuilder.setChannelId("com.evrerio.wishboneapp");
            }
        }else {
            notificationBuilder.setProgress(100, progress, false);
        }

        notification = notificationBuilder.build();
        notificationManager.notify(notificationID, notification);
    }

    /**
     * Safe to call before any progress was shown, because the manager is only set by the first
     * progress call.
     */
    private void dismissVideoUploadProgress() {
        if (notificationManager != null)
            notificationManager.cancel(notificationID);


    }



    /**
     * Enables posting only with both slots filled (pictures, stickers or videos) and a question
     * that is not blank after trimming.
     */
    private void enablePostButton() {

        if (((isimageoneSet() && isimagetwoSet()) || (isimage1set && isimage2set) || (isVideo1Set && isVideo2Set)) && !TextUtils.isEmpty(editTextQuestion.getText().toString().trim())) {
            textViewPostCard.setEnabled(true);
        } else {
            textViewPostCard.setEnabled(false);
        }

    }

    /**
     * Reports whether any app is playing music through the audio manager.
     */
    public boolean isMusicActive() {
        AudioManager manager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        if (manager.isMusicActive()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends play to the music service only when nothing is playing now, music was playing at the
     * last mute, and both videos are muted. Otherwise it sends pause; for example, unmuting either
     * side pauses outside music.
     */
    public void resumeMusic() {
        AudioManager audio =
                (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        Intent i = new Intent("com.android.music.musicservicecommand");
        if (!audio.isMusicActive() && isMusicPlaying && isVideo1Muted && isVideo2Muted) {
            i.putExtra("command", "play");
        } else {
            i.putExtra("command", "pause");
        }
        sendBroadcast(i);
    }

}

/*
 * A chat input bar that gathers text and image attachments and turns them into messages handed to
 * a listener. Images from the camera or gallery come back through an activity observer. They are
 * decoded to bitmaps, shown inline in the text field as image spans over "[attachment=N]" markers,
 * and kept in photoMap until send. On send, the text is split at those markers into text parts and
 * JPEG parts. Location goes through a confirm dialog and a permission check before reading the
 * tracker's last known location. The context must be an ObservableActivity, and onFinishInflate
 * must run before the view is attached, since it creates the location tracker.
 */
package com.sydato.android.app.activity.messaging;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.messaging.client.LayerClientManager;
import com.sydato.android.util.ColorUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.KeyboardUtil;
import com.sydato.android.util.LocationTracker;
import com.sydato.android.util.LocationUtil;
import com.sydato.android.util.PermissionsUtil;
import com.calroto.sdk.LayerClient;
import com.calroto.sdk.listeners.LayerTypingIndicatorListener;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.MessagePart;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatMessageComposerView extends LinearLayout implements TextWatcher {

    /**
     * Request codes passed to startActivityForResult and matched again in the observer's
     * onActivityResult.
     */
    public static final int REQUEST_CODE_GALLERY = 111;
    public static final int REQUEST_CODE_CAMERA = 112;

    /**
     * Taken from the constructor's context by a cast, so a context that is not an
     * ObservableActivity fails at construction.
     */
    private final ObservableActivity activity;
    private Listener listener;
    private EditText messageFieldView;
    private View actionAttachment;
    private View actionAttachmentCamera;
    private View actionAttachmentImage;
    private View actionAttachmentLocation;
    private ImageView actionSend;
    private View attachmentButtons;
    private AlertDialog sendLocationDialog;
    /**
     * A reused buffer, cleared and rebuilt from the field's current text on each new attachment.
     */
    private SpannableStringBuilder textStringBuilder = new SpannableStringBuilder();
    /**
     * Keys are the exact marker strings placed in the text, numbered by the map's size when added
     * (0, 1, 2, and so on). The map is emptied after each send.
     */
    private HashMap<String, Bitmap> photoMap = new HashMap<>();
    /**
     * Set by attachFromCamera before the capture intent starts. It is reset after every activity
     * result so a later gallery pick is not mistaken for a camera capture.
     */
    private Uri cameraFileUri = null;

    private LocationTracker locationTracker = null;


    /**
     * Observer for responding to activity results and permission results.
     */
    private final ActivityDelegate activityObserver = new ActivityDelegate.Observer() {

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {

            // Any returning result, success or not, closes the attachment panel.
            attachmentButtons.setVisibility(GONE);

            switch (resultCode) {

                case Activity.RESULT_OK:
                    switch (requestCode) {
                        case REQUEST_CODE_CAMERA:
                        case REQUEST_CODE_GALLERY:
                            Uri selectedImage = null;
                            // Checking that the file exists lets a URI left over from a capture
                            // that never ran fall through to the gallery intent's data.
                            File photoFile = cameraFileUri != null
                                    ? new File(cameraFileUri.getPath()) : null;
                            if (photoFile != null && photoFile.exists()) {
                                // File from attachment from camera
                                selectedImage = cameraFileUri;
                            } else if (imageReturnedIntent != null) {
                                // Image attachment from gallery
                                selectedImage = imageReturnedIntent.getData();
                            }
                            if (selectedImage != null) {
                                addImageMessagePart(selectedImage);
                            }
                            cameraFileUri = null;
                            break;
                        default:
                            cameraFileUri = null;
                            break;
                    }
                    break;
                default:
                    // Cancelled or failed results drop the pending camera URI so it does not
                    // affect the next result.
                    cameraFileUri = null;
                    break;
            }

            // Passes the result on to the base observer after this view has handled it.
            return super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            // Request codes: 20 = location, 10 = camera, 30 = storage
            if (requestCode == 20) {
                // Location permission is only requested from the send-location dialog, so a grant
                // starts tracking and sends at once. If no fix is known yet, sendLocation shows a
                // toast instead.
                if (PermissionsUtil.requestedPermissionGranted(grantResults)) {
                    locationTracker.startLocationTracking();
                    sendLocation();
                } else {
                    // On denial, a dialog explains why the permission is needed and can open the
                    // system permission screen.
                    String appName = getResources().getString(R.string.app_name);
                    new AlertDialog.Builder(getContext())
                            .setTitle(getResources().getString(R.string.LOCATION_PERMISSION_TITLE))
                            .setMessage(getResources().getString(R.string.LOCATION_SHARE_PERMISSION_MESSAGE, appName))
                            .setPositiveButton(R.string.ALLOW_PERMISSION, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PermissionsUtil.displayPermissionScreen(getContext());
                                }
                            })
                            .setNegativeButton(R.string.DENY_PERMISSION, null)
                            .show();
                }
            } else if (requestCode == 10) {
                // For if the user selects "Camera" from the action button
                if (PermissionsUtil.requestedPermissionGranted(grantResults)) {
                    // A grant repeats the action that asked for it, which creates a fresh capture
                    // file URI.
                    attachFromCamera();
                } else {
                    new AlertDialog.Builder(getContext())
                            .setTitle(getResources().getString(R.string.CAMERA_PERMISSION_TITLE))
                            .setMessage(getResources().getString(R.string.CAMERA_PERMISSION_MESSAGE, getResources().getString(R.string.app_name)))
                            .setPositiveButton(R.string.ALLOW_PERMISSION, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PermissionsUtil.displayPermissionScreen(getContext());
                                }
                            })
                            .setNegativeButton(R.string.DENY_PERMISSION, null)
                            .show();
                }
            } else if (requestCode == 30) {
                if (PermissionsUtil.requestedPermissionGranted(grantResults)) {
                    // A grant reopens the image chooser that needed storage access.
                    attachFromFile();
                } else {
                    new AlertDialog.Builder(getContext())
                            .setTitle(getResources().getString(R.string.STORAGE_PERMISSION_TITLE))
                            .setMessage(getResources().getString(R.string.STORAGE_PERMISSION_MESSAGE, getResources().getString(R.string.app_name)))
                            .setPositiveButton(R.string.ALLOW_PERMISSION, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PermissionsUtil.displayPermissionScreen(getContext());
                                }
                            })
                            .setNegativeButton(R.string.DENY_PERMISSION, null)
                            .show();
                }
            }
        }
    };


    public EditText getMessageFieldView() {
        return messageFieldView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The tracker is created in onFinishInflate, which runs before the view is attached, so it
        // is not null here.
        locationTracker.startLocationTracking();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        locationTracker.stopLocationTracking();

        // Undoes the registration made in the constructor so the activity stops calling into a
        // detached view.
        activity.activityObservable.unregister(activityObserver);
    }


    public ChatMessageComposerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (ObservableActivity) context;
        // Registering here, before inflation, is what routes camera, gallery and permission
        // results back into this view.
        activity.activityObservable.register(activityObserver);
        cameraFileUri = null;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        // no handling necessary
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        // no handling necessary
    }

    @Override
    public void afterTextChanged(Editable s) {
        // With no listener set, the send button's state is not updated either. Each change with
        // text present reports STARTED again.
        if (listener != null) {
            if (s.length() > 0) {
                actionSend.setEnabled(true);
                actionSend.setColorFilter(getResources().getColor(R.color.footer_icon_primary));
                listener.onTyping(LayerTypingIndicatorListener.TypingIndicator.STARTED);
            } else {
                actionSend.setEnabled(false);
                actionSend.setColorFilter(getResources().getColor(R.color.footer_icon_secondary));
                // Emptying the field, including the clear after a send, reports FINISHED and
                // disables send.
                listener.onTyping(LayerTypingIndicatorListener.TypingIndicator.FINISHED);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Setup message field
        messageFieldView = (EditText) findViewById(R.id.messageField);
        messageFieldView.addTextChangedListener(this);
        messageFieldView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only a key-down Enter event sends. IME actions arrive with a null event and
                // return false, so the default handling runs.
                if (event != null &&
                        event.getAction() == KeyEvent.ACTION_DOWN &&
                        event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    sendMessage(messageFieldView.getText().toString());
                    // The field is cleared even when the text was empty and sendMessage sent
                    // nothing.
                    clearInput();
                    return true;
                }
                return false;
            }
        });
        messageFieldView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtil.showKeyboard(view.getContext(), messageFieldView);
            }
        });

        // Setup attachment buttons
        actionAttachment = findViewById(R.id.actionAttachment);
        actionAttachment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the attachment panel between shown and gone.
                attachmentButtons.setVisibility(
                        attachmentButtons.getVisibility() == View.VISIBLE ? GONE : VISIBLE);
            }
        });

        actionAttachmentCamera = findViewById(R.id.actionAttachmentCamera);
        actionAttachmentCamera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                attachFromCamera();
            }
        });

        actionAttachmentImage = findViewById(R.id.actionAttachmentImage);
        actionAttachmentImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                attachFromFile();
            }
        });

        // Built once and reused each time the location button is tapped.
        sendLocationDialog = new AlertDialog.Builder(getContext(), R.style.dialog)
                .setMessage(getContext().getResources()
                        .getString(R.string.LOCATION_SEND_ALERT_BODY))
                .setPositiveButton(getContext().getResources()
                                .getString(R.string.LOCATION_SEND_ALERT_BUTTON),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Without permission, a request is shown instead. Its result comes
                                // back to the observer with code 20, which then sends the
                                // location.
                                if (PermissionsUtil.hasLocationPermission(getContext())) {
                                    sendLocation();
                                } else {
                                    PermissionsUtil.showLocationRequest(activity);
                                }
                            }
                        })
                .setNegativeButton(android.R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                .create();
        // Button colours can only be changed once the dialog is shown, because getButton returns
        // the buttons only after that.
        sendLocationDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Alter theme text color of dialog buttons
                sendLocationDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(getContext().getResources()
                                .getColor(R.color.button_flat_text));
                sendLocationDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                        .setTextColor(getContext().getResources()
                                .getColor(R.color.button_flat_text));
            }
        });
        actionAttachmentLocation = findViewById(R.id.actionAttachmentLocation);
        actionAttachmentLocation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendLocationDialog.show();
            }
        });

        // Setup send button
        actionSend = (ImageView) findViewById(R.id.actionSend);
        // Sets the starting state only; afterTextChanged keeps it in step with the text, and
        // applies the colour filter, from then on.
        actionSend.setEnabled(!TextUtils.isEmpty(messageFieldView.getText().toString()));
        actionSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                attachmentButtons.setVisibility(GONE);
                sendMessage(messageFieldView.getText().toString());
                clearInput();
            }
        });

        attachmentButtons = findViewById(R.id.chatAttachmentButtons);
        // The panel background is the footer colour darkened by 0.02.
        findViewById(R.id.chatAttachmentButtonsLinearLayout)
                .setBackgroundColor(ColorUtil
                        .darkenColorByAmount(getContext().getResources()
                                .getColor(R.color.footer_bgd), 0.02f, true));

        // Must exist before onAttachedToWindow starts tracking and before sendLocation reads from
        // it.
        locationTracker = new LocationTracker(getContext());

        // The hint uses the main footer text colour at half opacity.
        messageFieldView.setHintTextColor(
                ColorUtil.adjustAlpha(getResources().getColor(R.color.footer_text_main), 0.5f));

    }


    private void attachFromCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The name has one-second resolution, so two captures in the same second write to the same
        // file name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String photoFileName = "IMG_" + timeStamp + ".jpg";
        File photoFile = new File(
                getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), photoFileName);
        // Stored before the permission check, so a pending URI can exist while permission is still
        // being requested.
        cameraFileUri = Uri.fromFile(photoFile);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraFileUri);
        if (PermissionsUtil.hasCameraPermission(getContext())) {
            activity.startActivityForResult(takePictureIntent, REQUEST_CODE_CAMERA);
        } else {
            PermissionsUtil.showCameraRequest(activity);
        }
    }

    private void attachFromFile() {
        Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getContentIntent.setType("image/*");
        Intent pickIntent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");
        Intent chooserIntent = Intent.createChooser(getContentIntent,
                getContext().getResources().getString(R.string.SELECT_IMAGE));
        // The chooser offers GET_CONTENT targets plus the gallery PICK intent as an extra choice.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});
        // Permission method requires the activity, so we send the intent back from here.
        if (PermissionsUtil.hasReadStoragePermission(getContext())) {
            activity.startActivityForResult(chooserIntent, REQUEST_CODE_GALLERY);
        } else {
            PermissionsUtil.showReadExternalStoragePermission(activity);
        }
    }

    /**
     * Builds a message with the last known location and passes it to the listener.
     */
    private void sendLocation() {
        // The last known location may be null if the tracker has no fix yet.
        Location location = locationTracker.getLastKnownLocation();
        if (location == null) {
            Toast.makeText(getContext(), getContext()
                    .getResources().getString(R.string.LOCATION_UNKNOWN), Toast.LENGTH_SHORT).show();
        } else {

            // Build the "geo" JSON string
            String geo = "{\"lat\":" + location.getLatitude() + ", \"lon\":" + location.getLongitude() + "}";

            // Create a new message message part with MIME type "location/coordinate" and the JSON string as the content
            LayerClient layerClient = LayerClientManager.getInstance(getContext()).getLayerClient();
            // getBytes uses the platform default charset.
            MessagePart messagePart = layerClient.newMessagePart("location/coordinate", geo.getBytes());

            // Compose the message
            Message message = layerClient.newMessage(Arrays.asList(messagePart));

            Map<String, String> map = new HashMap<>();
            // The push alert text names the sender and an address looked up from the coordinates,
            // not the raw numbers.
            map.put(Message.ReservedMetadataKeys.PushNotificationAlertMessageKey.getKey(),
                    MessagingNotificationBuilder.getFormattedNotificationMessage(
                            getAuthenticatedUserName(getContext()),
                            LocationUtil.getAddressFromLocation(getContext(),
                                    location.getLatitude(), location.getLongitude())));
            message.setMetadata(map);
            if (listener != null) {
                listener.onMessageSend(message);
            }
            // The panel is closed only on a successful send; when no location is known, only the
            // toast appears.
            attachmentButtons.setVisibility(GONE);
        }
    }

    /**
     * Builds a message from the text and attachments and passes it to the listener.
     *
     * @param body The text message to send.
     */
    private void sendMessage(String body) {
        // Empty text sends nothing and leaves photoMap as it is.
        if (!TextUtils.isEmpty(body)) {
            LayerClient layerClient = LayerClientManager.getInstance(getContext()).getLayerClient();
            List<MessagePart> messageParts = new ArrayList<>();

            // Parse message for interspersed attachments and plain text blocks
            Pattern p = Pattern.compile("(\\[attachment=[^\\]]*\\])");
            Matcher m;
            Map<String, String> map = new HashMap<>();
            // The notification is built from the raw body, so any marker text appears in the alert
            // as written.
            String notificationMessage = MessagingNotificationBuilder.getFormattedNotificationMessage(
                    getAuthenticatedUserName(getContext()), body);
            map.put(Message.ReservedMetadataKeys.PushNotificationAlertMessageKey.getKey(),
                    notificationMessage);

            // Each pass peels one part off the front of body. For "hi [attachment=0] there": the
            // first pass finds the marker at index 3 and adds the text "hi ". The second pass
            // matches the known marker and adds the image. The third adds " there" and ends the
            // loop.
            while (!TextUtils.isEmpty(body)) {
                m = p.matcher(body);
                // lookingAt anchors the match at the start of body, and the marker must be a
                // stored key. A typed marker with no stored bitmap is sent as text.
                if (m.lookingAt() && photoMap.containsKey(m.group(0))) {
                    ByteArrayOutputStream attachmentBytes = new ByteArrayOutputStream();
                    // Each stored bitmap is re-encoded as JPEG at quality 100.
                    photoMap.get(m.group(0)).compress(Bitmap.CompressFormat.JPEG, 100, attachmentBytes);
                    messageParts.add(layerClient.newMessagePart("image/jpeg", attachmentBytes.toByteArray()));
                    body = body.substring(m.end());
                } else {
                    // Search from index 1 so a leading unknown marker is sent as text
                    int offset = body.indexOf("[attachment=", 1);
                    if (offset != -1) {
                        messageParts.add(layerClient.newMessagePart(body.substring(0, offset)));
                        body = body.substring(offset);
                    } else {
                        messageParts.add(layerClient.newMessagePart(body));
                        body = "";
                    }
                }
            }

            // Converts the list to an array and back into a list for newMessage.
            Message message = layerClient.newMessage(Arrays.asList(messageParts.toArray(new MessagePart[messageParts.size()])));
            message.setMetadata(map);
            if (listener != null) {
                listener.onMessageSend(message);
            }
            // Emptying the map makes marker numbering start again at 0 for the next message.
            photoMap.clear();
            KeyboardUtil.hideKeyboard(getContext(), messageFieldView);
        }

    }

    private String getAuthenticatedUserName(Context context) {
        if (GlobalsUtil.CURRENT_USER != null) {
            return GlobalsUtil.CURRENT_USER.getName(context);
        } else {
            // The fallback name keeps notification text well formed when no user is signed in.
            return context.getString(R.string.UNKNOWN);
        }
    }

    /**
     * clears the message text field
     */
    private void clearInput() {
        // Clearing fires afterTextChanged, which disables send and reports FINISHED.
        messageFieldView.getEditableText().clear();
    }

    /**
     * Add a new attachment for display and to be included in the message when sent.
     *
     * @param imageUri the image to attach
     */
    private void addImageMessagePart(Uri imageUri) {
        Bitmap bitmapImage = null;
        try {
            // A decode failure is only logged. The bitmap stays null and nothing is attached.
            bitmapImage = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), imageUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmapImage != null) {
            Drawable fullImage = new BitmapDrawable(getContext().getResources(), bitmapImage);
            // Wider images are scaled to the field's measured width, keeping the aspect ratio with
            // integer division. A 2000x1500 bitmap in an 800-pixel field gets 800x600 bounds; only
            // the display is scaled, and the stored bitmap keeps its full size.
            if (bitmapImage.getWidth() > messageFieldView.getMeasuredWidth()) {
                int height = (messageFieldView.getMeasuredWidth() * bitmapImage.getHeight()) / bitmapImage.getWidth();
                fullImage.setBounds(0, 0, messageFieldView.getMeasuredWidth(), height);
            } else {
                fullImage.setBounds(0, 0, bitmapImage.getWidth(), bitmapImage.getHeight());
            }
            ImageSpan span = new ImageSpan(fullImage);

            // Append span onto our accumulating spannable string
            textStringBuilder.clear();
            textStringBuilder.append(messageFieldView.getText());
            // The number is the map's size before this put. The first image gives "[attachment=0]"
            // and the second gives "[attachment=1]".
            String spanString = String.format("[attachment=%d]", photoMap.size());
            // A selection made backwards starts after its end, so the smaller end is its start.
            int iSpanStart = Math.min(messageFieldView.getSelectionStart(), messageFieldView.getSelectionEnd());
            // Replaces the selected text with the marker. When nothing is selected, start equals
            // end and the marker is inserted at the cursor.
            textStringBuilder.replace(iSpanStart, Math.max(messageFieldView.getSelectionStart(), messageFieldView
                    .getSelectionEnd()), spanString);
            // The span covers exactly the marker text. The image shows in its place while the
            // underlying text keeps the marker for sendMessage to find.
            textStringBuilder.setSpan(span, iSpanStart, iSpanStart + spanString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // setText fires afterTextChanged, which enables send now that the field has content.
            messageFieldView.setText(textStringBuilder);

            // Now append the attachment buffer
            photoMap.put(spanString, bitmapImage);
        }
    }

    /**
     * Implemented by the host to receive finished messages and typing-state changes. Nothing is
     * reported until setListener is called.
     */
    public interface Listener {
        /**
         * Called when the user presses Send.
         */
        public void onMessageSend(Message messageToSend);

        /**
         * Called when the user starts and finishes typing.
         */
        public void onTyping(LayerTypingIndicatorListener.TypingIndicator status);
    }
}

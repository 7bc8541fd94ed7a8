/*
 * Answers a web page's file input with one picture. A caller stores the page's callback in one of
 * the two public fields and calls showOptions. The dialog starts the camera or the album. The
 * activity then passes its result to onActivityResult, and onReceiveValue hands the picture, or
 * null, to whichever callback is set before clearing both.
 */
package com.elvilio.air.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;

import java.io.File;

/**
 * A page's file input: take a photo or pick one from the album, and hand it back to the page
 */
public class WebCameraHelper {
    /**
     * Request codes for startActivityForResult; onActivityResult ignores every other code, so
     * results meant for other screens pass through untouched.
     */
    private static final int TYPE_CAMERA = 1;
    private static final int TYPE_GALLERY = 2;
    private static WebCameraHelper instance;

    /**
     * Callback for the single-Uri file chooser, used only when mUploadCallbackAboveL is null.
     */
    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Where the camera is told to save. It is kept from showOptions to onActivityResult because
     * the camera's picture is taken from this field, not from the result intent.
     */
    private Uri fileUri;

    public static synchronized WebCameraHelper getInstance() {
        if (instance == null) {
            instance = new WebCameraHelper();
        }
        return instance;
    }

    public void showOptions(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // Each photo gets a file in the app's external cache folder, named
                            // with the current time in milliseconds.
                            fileUri = Uri.fromFile(new File(activity.getExternalCacheDir(), System.currentTimeMillis() + ".jpg"));
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                            activity.startActivityForResult(intent, TYPE_CAMERA);
                        } else {
                            activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), TYPE_GALLERY);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Without this, dismissing the dialog would leave the stored callback
                        // unanswered.
                        onReceiveValue(null);
                    }
                })
                .show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != TYPE_CAMERA && requestCode != TYPE_GALLERY) {
            return;
        }
        Uri uri = null;
        if (resultCode == Activity.RESULT_OK) {
            // A cancelled or failed result leaves uri null; an album result with no intent also
            // gives null instead of throwing.
            uri = requestCode == TYPE_CAMERA ? fileUri : data == null ? null : data.getData();
        }
        onReceiveValue(uri);
    }

    // The page gets the picture, or null so that it can ask again
    private void onReceiveValue(Uri uri) {
        if (mUploadCallbackAboveL != null) {
            // The array callback gets a one-element array for a picture and null for nothing.
            mUploadCallbackAboveL.onReceiveValue(uri == null ? null : new Uri[]{uri});
        } else if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(uri);
        }
        // Both fields are cleared after answering, so a later result cannot call the same callback
        // twice.
        mUploadCallbackAboveL = null;
        mUploadMessage = null;
    }
}

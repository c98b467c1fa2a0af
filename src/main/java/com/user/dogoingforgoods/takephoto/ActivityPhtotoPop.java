/*
 * Base screen for getting one photo: popup opens a bottom dialog offering camera, gallery or
 * cancel. Camera and gallery are started for result under FROM_CAPTURE and FROM_GALLERY, and
 * onActivityResult routes those two codes to the completion hooks and every other code to
 * onSelfResult. The camera's target file is chosen before launch and kept in captureFile until the
 * result comes back. Subclasses must not use the two photo codes for their own requests.
 */
package com.user.dogoingforgoods.takephoto;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.activity.BaseActivity;
import com.user.dogoingforgoods.constant.ConstantUtil;

import java.io.File;

/**
 * A screen that takes a photo with the camera or picks one from the gallery. popup shows the
 * choice; the result reaches onCaptureComplete or onGalleryComplete, and every other activity
 * result reaches onSelfResult.
 */
public abstract class ActivityPhtotoPop extends BaseActivity implements ReqeustCode {

    /** Where the camera writes the photo being taken. */
    private File captureFile;

    /**
     * The context is used only to build the dialog; every option dismisses the dialog before
     * acting, and cancel does nothing more.
     */
    protected void popup(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_take_photo_select);
        Window window = dialog.getWindow();
        // Pinned to the bottom and stretched to full width, with its height taken from the
        // content.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.findViewById(R.id.btn_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                capture();
            }
        });
        dialog.findViewById(R.id.btn_select_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The picked image's Uri comes back in the result's data and is turned into a path
                // in onActivityResult.
                startActivityForResult(new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI), FROM_GALLERY);
            }
        });
        dialog.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void capture() {
        // Falls back to the private files directory when the photo directory is missing and can't
        // be made; if that path is a plain file, isDirectory and mkdirs both fail, so the fallback
        // applies too.
        File dir = ConstantUtil.PHOTO_PATH_DIR;
        if (!dir.isDirectory() && !dir.mkdirs()) {
            dir = getFilesDir();
        }
        // Named after the current time in milliseconds; each capture replaces captureFile, so only
        // the latest request's file is reported.
        captureFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output = Uri.fromFile(captureFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // Given as ClipData too, with write permission, so the camera gets the file Uri as it is
        // (the app targets API 22) instead of one the platform would make through the media store.
        intent.setClipData(ClipData.newRawUri(null, output));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, FROM_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FROM_CAPTURE) {
            if (resultCode == RESULT_OK) {
                // The photo is read from the file rather than from the returned Intent; a missing
                // file is reported as null, and a cancelled camera reaches no hook.
                onCaptureComplete(captureFile != null && captureFile.exists() ? captureFile : null);
            }
        } else if (requestCode == FROM_GALLERY) {
            // A cancel, or a result with no Intent, calls neither hook.
            if (resultCode == RESULT_OK && data != null) {
                onGalleryComplete(toPath(data.getData()));
            }
        } else {
            // Requests outside the two photo codes go here whatever their result code, cancelled
            // ones included.
            onSelfResult(requestCode, resultCode, data);
        }
    }

    /**
     * The file path of a picked image: a file Uri's own path, or the path the media store keeps
     * for a content Uri; null when there is none.
     */
    private String toPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file Uri already holds the path, so no query is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Only the DATA column is requested, so it is column 0 of the cursor.
        Cursor cursor = getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty cursor gives null; the finally block closes the cursor on every path,
            // including a thrown read.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Results of requests other than the photo ones. */
    protected void onSelfResult(int requestCode, int resultCode, Intent data) {
    }

    /** The photo taken, or null when the camera wrote none. */
    protected abstract void onCaptureComplete(File captureFile);

    /** The picked image's file path, or null when it has none. */
    protected abstract void onGalleryComplete(String path);
}

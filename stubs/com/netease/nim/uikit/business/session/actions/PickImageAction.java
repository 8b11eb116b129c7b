// Stand-in for the NetEase IM UI kit (not rebuilt): the action that picks an image from the
// device's content and hands it on as a file.
package com.netease.nim.uikit.business.session.actions;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public abstract class PickImageAction extends BaseAction {
    private static final int PICK_IMAGE_REQUEST = 1;

    /**
     * multiSelect is ignored: a pick always gives one gallery image, where the kit can take
     * several and offers the camera.
     */
    protected PickImageAction(int iconResId, int titleId, boolean multiSelect) {
        super(iconResId, titleId);
    }

    protected abstract void onPicked(File file);

    @Override
    public void onClick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        getActivity().startActivityForResult(intent, makeRequestCode(PICK_IMAGE_REQUEST));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != makeRequestCode(PICK_IMAGE_REQUEST) || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        File file = new File(getActivity().getCacheDir(), "image_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getActivity().getContentResolver().openInputStream(data.getData())) {
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        onPicked(file);
    }
}

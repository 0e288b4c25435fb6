/*
 * Small stand-in for the outside library Matisse (com.zhihu.matisse), written for this project;
 * it is not the library's code. It holds only what the app calls and does the real work by
 * starting the platform's image picker and reading the picked Uris from its result.
 */
package com.zhihu.matisse;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.zhihu.matisse.engine.impl.PicassoEngine;

import java.util.ArrayList;
import java.util.List;

public final class Matisse {

    private final Fragment fragment;
    private String mimeType = MimeType.ofImage();
    private int maxSelectable = 1;

    private Matisse(Fragment fragment) {
        this.fragment = fragment;
    }

    public static Matisse from(Fragment fragment) {
        return new Matisse(fragment);
    }

    public Matisse choose(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    /** The platform picker has its own look, so the theme is not used. */
    public Matisse theme(int themeId) {
        return this;
    }

    /** The platform picker shows no selection numbers, so this is not used. */
    public Matisse countable(boolean countable) {
        return this;
    }

    public Matisse maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    /** The platform picker draws its own thumbnails, so the engine is not used. */
    public Matisse imageEngine(PicassoEngine engine) {
        return this;
    }

    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (maxSelectable > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    /** The picked Uris: every item of the clip data, else the single data Uri, else none. */
    public static List<Uri> obtainResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }
}

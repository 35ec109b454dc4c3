// Stand-in for the Facebook account that signs in here (no part of the SDK: the service's side of a
// sign-in the user agrees to). Its profile is read from stubs/facebook/me.json: id, name, email,
// gender, birthday, and picture, the file its profile picture is answered from. Nothing is fetched
// from Facebook.
package com.facebook.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class SignedInUser {

    private static final File DIR = new File("stubs/facebook");

    private SignedInUser() {
    }

    /** The user's profile as the "me" request answers it. */
    public static JSONObject profile() {
        try {
            return new JSONObject(new String(Files.readAllBytes(new File(DIR, "me.json").toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("stubs/facebook/me.json", e);
        }
    }

    /** The user's profile picture. */
    static Bitmap picture() {
        try {
            byte[] bytes = Files.readAllBytes(new File(DIR, profile().optString("picture")).toPath());
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException e) {
            return null;
        }
    }
}

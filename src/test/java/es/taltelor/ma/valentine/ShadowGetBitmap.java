package es.taltelor.ma.valentine;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

/**
 * Test-side shadow of MediaStore.Images.Media.getBitmap: Robolectric's own hands back a blank
 * bitmap whatever the Uri; this one decodes the Uri's stream, as the platform's does.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowGetBitmap {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
        try (InputStream input = cr.openInputStream(url)) {
            return BitmapFactory.decodeStream(input);
        }
    }
}

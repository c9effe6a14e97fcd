package es.taltelor.ma.valentine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class MenuTest extends EditorBase {

    static final Uri GALERIA = Uri.parse("content://media/external/images/media/7");

    /** The gallery's answer: a picked picture, as a content:// Uri with these bytes behind it. */
    static Intent elegida(byte[] bytes) {
        // A ByteArrayInputStream can be read only once, so each answer to a picker needs its own
        // call to elegida.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(GALERIA, new ByteArrayInputStream(bytes));
        return new Intent().setData(GALERIA);
    }

    @Test
    public void abrirUnaFoto() throws Exception {
        Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
        byte[] bytes = png(cuartos(200, 100));

        menu.findViewById(R.id.boton_abrir).performClick();
        ShadowActivity.IntentForResult elegir = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, elegir.intent.getAction());
        assertEquals("image/*", elegir.intent.getType());
        shadowOf(menu).receiveResult(elegir.intent, Activity.RESULT_OK, elegida(bytes));

        Intent abierta = shadowOf(menu).getNextStartedActivity();
        assertEquals(Editor.class.getName(), abierta.getComponent().getClassName());
        // The copy must be byte for byte the same as the picked file, with no re-encoding, and the
        // "imagen" extra carries its path.
        assertArrayEquals(bytes, Files.readAllBytes(Paths.get(abierta.getStringExtra("imagen"))));

        // Si se cancela no se abre nada: lo último que se abrió sigue siendo la galería
        menu.findViewById(R.id.boton_abrir).performClick();
        shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Only the picker intent is pending, so cancelling started no Editor.
        assertEquals(Intent.ACTION_PICK, shadowOf(menu).peekNextStartedActivity().getAction());
        assertFalse(menu.isFinishing());
    }

    @Test
    public void atras() throws Exception {
        abrir(200, 100);

        editor.onBackPressed();

        // Going back starts a Menu and finishes the Editor.
        assertEquals(Menu.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void fotoDeLaGaleria() throws Exception {
        abrir(200, 100);
        // A 100 by 60 picture, unlike the 200 by 100 photo that was opened, so a match can only
        // come from the newly picked picture.
        Bitmap foto = cuartos(100, 60);

        editor.addGalleryPhoto();
        Intent elegir = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, elegir.getAction());
        shadowOf(editor).receiveResult(elegir, Activity.RESULT_OK, elegida(png(foto)));
        assertTrue(bitmap(editor.contenedor.getBackground()).sameAs(foto));

        // Sin una app para elegir
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        editor.addGalleryPhoto();
        assertEquals("Please install a File Manager.", ShadowToast.getTextOfLatestToast());
    }
}

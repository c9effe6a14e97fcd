package es.taltelor.ma.valentine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Not a test: the start of the app in its host, Robolectric. It does the host's part and no
 * more: launches Menu, presses its button, answers the picker with the picture named by -Dfoto,
 * launches the Editor that Menu asked for and writes both screens to target/.
 * Run: mvn -B test -Dtest=Arranque -Dfoto=photo.jpg
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

    @Test
    public void arrancar() throws IOException {
        Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
        pantalla(menu, "target/menu.png");

        menu.findViewById(R.id.boton_abrir).performClick();
        Intent elegir = shadowOf(menu).getNextStartedActivityForResult().intent;
        Uri foto = Uri.fromFile(new File(System.getProperty("foto")).getAbsoluteFile());
        shadowOf(menu).receiveResult(elegir, Activity.RESULT_OK, new Intent().setData(foto));

        Editor editor = Robolectric.buildActivity(Editor.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        pantalla(editor, "target/editor.png");
    }

    static void pantalla(Activity actividad, String ruta) throws IOException {
        View vista = actividad.getWindow().getDecorView();
        try (FileOutputStream out = new FileOutputStream(ruta)) {
            Editor.getBitmapFromView(vista).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + new File(ruta).getAbsolutePath());
    }
}

/*
 * Runs the Editor activity under Robolectric through its buttons, its slider bar, its activity
 * results and a few direct method calls. Each test first opens the Editor with EditorBase.abrir
 * and a 200 by 100 photo in four coloured quarters, then checks views, files on disk, toasts and
 * started intents. The colour of a pixel tells which quarter of the photo it came from, so flips,
 * rotations and saved pictures can be checked by reading a single pixel. The external "valentine"
 * folder from carpeta() is where the tests expect saved pictures and camera output.
 */
package es.taltelor.ma.valentine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class EditorTest extends EditorBase {

    /**
     * Saved pictures and the camera's output file are both expected here, so guardar and
     * fotoDeLaCamara compare their paths with this folder.
     */
    File carpeta() {
        return new File(Environment.getExternalStorageDirectory(), "valentine");
    }

    @Test
    public void abreConLaFoto() throws Exception {
        abrir(200, 100);

        assertTrue(carpeta().isDirectory());
        // sameAs compares every pixel, so the Editor must show the opened photo at its own 200 by
        // 100 size, not rescaled or re-encoded.
        assertTrue(bitmap(editor.foto.getDrawable()).sameAs(cuartos(200, 100)));
        // Only two children after opening: the photo at the bottom and the event layer last, the
        // order that the sticker and selection tests in ObjetosTest also rely on.
        assertEquals(2, editor.contenedor.getChildCount());
        assertSame(editor.foto, editor.contenedor.getChildAt(0));
        assertSame(editor.contenedorEventos, editor.contenedor.getChildAt(1));
        View barra = editor.findViewById(R.id.barra), boton = editor.findViewById(R.id.boton_barra);
        // The slider button starts centred on its bar: with a bar 300 px wide and a button 40 px
        // wide, X is 150 - 20 = 130.
        assertEquals(barra.getWidth() / 2 - boton.getWidth() / 2, boton.getX(), 0);
    }

    @Test
    public void filtros() throws Exception {
        abrir(200, 100);
        View filtro = editor.findViewById(R.id.filtro), submenu = editor.findViewById(R.id.submenu_filtros);

        // One click shows both the filter overlay and its submenu.
        editor.findViewById(R.id.boton_filtros).performClick();
        assertEquals(View.VISIBLE, filtro.getVisibility());
        assertEquals(View.VISIBLE, submenu.getVisibility());

        // Del 1 hacia atrás se pasa al 15, y del 15 hacia delante al 1
        editor.findViewById(R.id.ant).performClick();
        // Pressing back on the first filter wraps around to the last one, number 15.
        assertTrue(esDibujo(((ImageView) filtro).getDrawable(), R.drawable.filtro15));
        editor.findViewById(R.id.sig).performClick();
        // Two clicks forward from 15 go through 1 to 2, which checks the wrap in the other
        // direction.
        editor.findViewById(R.id.sig).performClick();
        assertTrue(esDibujo(((ImageView) filtro).getDrawable(), R.drawable.filtro2));

        View barra = editor.findViewById(R.id.barra), boton = editor.findViewById(R.id.boton_barra);
        // A touch at x = 100 centres the button on the finger, and the expected alpha is 0.3 × X /
        // 100: a 40 px button gives X = 80 and alpha 0.24.
        tocar(barra, MotionEvent.ACTION_DOWN, 100, 5);
        float x = 100 - boton.getWidth() / 2;
        assertEquals(x, boton.getX(), 0);
        assertEquals(x * 0.3f / 100, filtro.getAlpha(), 0.0001);
        // El botón no sale de la barra
        tocar(barra, MotionEvent.ACTION_MOVE, 5000, 5);
        // The right clamp is the bar's width minus the button's width, so the button stays wholly
        // inside the bar.
        assertEquals(barra.getWidth() - boton.getWidth(), boton.getX(), 0);
        tocar(barra, MotionEvent.ACTION_MOVE, -50, 5);
        // At the left clamp X is 0, and by the same formula the alpha is 0, so the filter is
        // invisible.
        assertEquals(0, boton.getX(), 0);
        assertEquals(0, filtro.getAlpha(), 0);

        // The same button toggles back, to GONE rather than INVISIBLE, for both views.
        editor.findViewById(R.id.boton_filtros).performClick();
        assertEquals(View.GONE, filtro.getVisibility());
        assertEquals(View.GONE, submenu.getVisibility());
    }

    @Test
    public void formaDelMarco() throws Exception {
        abrir(200, 100);
        View fondo = editor.findViewById(R.id.fondo), circulo = editor.findViewById(R.id.circulo);

        // esDibujo compares pixels with the decoded resource, so the background must show exactly
        // that picture.
        editor.findViewById(R.id.boton_circulos).performClick();
        assertTrue(esDibujo(fondo.getBackground(), R.drawable.fondo_circulo));
        assertEquals(View.VISIBLE, circulo.getVisibility());

        // The square shape restores its own background and hides the circle view again.
        editor.findViewById(R.id.boton_cuadrado).performClick();
        assertTrue(esDibujo(fondo.getBackground(), R.drawable.fondo_cuadrado));
        assertEquals(View.GONE, circulo.getVisibility());
    }

    @Test
    public void papelera() throws Exception {
        abrir(200, 100);
        // The photo view from before is kept so the test can check that the trash replaces it with
        // a new view.
        EdImageView fotoAntes = editor.foto;
        // idle lets the layout posted for the new sticker run, so the tap below can hit something
        // and select it.
        editor.addStickerLienzo(R.drawable.fondo_circulo);
        idle();
        tap(50, 50);
        ImageView marco = editor.findViewById(R.id.marco);
        // A frame picture is set by hand so that the reset has something to clear.
        marco.setImageResource(R.drawable.circulo);

        // The trash is expected to undo everything: no selection, one object, a new photo view,
        // the two original children and a transparent frame.
        editor.findViewById(R.id.botonPapelera).performClick();

        assertNull(editor.objetoSeleccionado);
        assertEquals(1, editor.objetos.size());
        assertNotSame(fotoAntes, editor.foto);
        assertEquals(2, editor.contenedor.getChildCount());
        assertSame(editor.foto, editor.contenedor.getChildAt(0));
        assertSame(editor.contenedorEventos, editor.contenedor.getChildAt(1));
        assertTrue(esDibujo(marco.getDrawable(), R.drawable.trasparente));
    }

    @Test
    public void guardar() throws Exception {
        abrir(200, 100);
        editor.findViewById(R.id.botonGuardar).performClick();

        // The name pattern is saved_ plus digits plus .jpg, and exactly one such file may exist
        // after a single save.
        File[] guardadas = carpeta().listFiles((dir, nombre) -> nombre.matches("saved_\\d+\\.jpg"));
        assertEquals(1, guardadas.length);
        assertEquals("Picture saved!", ShadowToast.getTextOfLatestToast());
        // The saved file must also be passed to the media scanner, which the shadow records by
        // path.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(guardadas[0].getPath()));
        View exportar = editor.findViewById(R.id.exportar);
        Bitmap guardada = BitmapFactory.decodeFile(guardadas[0].getPath());
        // The saved picture has the size of the export view, so the whole export view is drawn,
        // not only the canvas.
        assertEquals(exportar.getWidth(), guardada.getWidth());
        assertEquals(exportar.getHeight(), guardada.getHeight());
        // La foto sale en la imagen: su cuarto de arriba a la izquierda es rojo
        int pixel = guardada.getPixel(editor.contenedor.getLeft() + editor.contenedor.getWidth() / 4,
                editor.contenedor.getTop() + editor.contenedor.getHeight() / 2 - 10);
        // JPEG is lossy, so the check uses colour ranges instead of exact equality with RED.
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 50 && Color.blue(pixel) < 50);

        // Sin la carpeta de fotos no se puede escribir
        guardadas[0].delete();
        // File.delete removes only an empty directory, which is why the saved file is deleted
        // first.
        carpeta().delete();
        // On failure guardarContenido returns an empty string instead of a path, and it shows this
        // error toast, whose text must match exactly.
        assertEquals("", editor.guardarContenido());
        assertEquals("Error saving picutre", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void compartir() throws Exception {
        abrir(200, 100);
        // Sharing is expected to save the picture first and then open a chooser that wraps an
        // ACTION_SEND.
        editor.findViewById(R.id.botonCompartir).performClick();

        Intent selector = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        assertEquals("Share", selector.getStringExtra(Intent.EXTRA_TITLE));
        Intent envio = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals("image/jpg", envio.getType());
        Uri imagen = envio.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("file", imagen.getScheme());
        assertTrue(new File(imagen.getPath()).getName().startsWith("saved_"));
        assertTrue(new File(imagen.getPath()).isFile());
        // The text is texto_compartir followed by "' #" and app_name, so changing either string
        // resource changes the shared text.
        assertEquals(editor.getString(R.string.texto_compartir) + "' #" + editor.getString(R.string.app_name),
                envio.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void fotoDeLaCamara() throws Exception {
        abrir(200, 100);
        // These are the display sizes that Robolectric reports, and the expected background sizes
        // are derived from them.
        Display pantalla = editor.getWindowManager().getDefaultDisplay();

        // En vertical se ajusta al ancho de la pantalla; si no, al alto
        int[][] casos = {{100, 200, pantalla.getWidth(), pantalla.getWidth() * 2}, {200, 100, pantalla.getHeight() * 2, pantalla.getHeight()}};
        for (int[] caso : casos) {
            // The test plays the camera's part: it reads EXTRA_OUTPUT from the capture intent and
            // writes the picture to that file itself.
            editor.addCameraPhoto();
            Intent camara = shadowOf(editor).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.getAction());
            File salida = new File(((Uri) camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            assertEquals(carpeta(), salida.getParentFile());
            escribir(cuartos(caso[0], caso[1]), salida);

            // The data intent is null because a camera writes to EXTRA_OUTPUT, so the Editor has
            // to read the picture from that file.
            shadowOf(editor).receiveResult(camara, Activity.RESULT_OK, null);

            Bitmap fondo = bitmap(editor.contenedor.getBackground());
            assertEquals(caso[2], fondo.getWidth());
            assertEquals(caso[3], fondo.getHeight());
        }
    }

    @Test
    public void voltearYGirarElFondo() throws Exception {
        abrir(200, 100);
        // A background taken from a 200 by 100 quartered picture, so that each later step can be
        // checked pixel by pixel.
        editor.addfotobackground(escribir(cuartos(200, 100), new File(editor.getFilesDir(), "fondo.png")).getPath());

        editor.voltearFondo();
        // After a horizontal mirror, the point (50, 25) in the upper-left quarter shows what was
        // in the upper right: green.
        assertEquals(Color.GREEN, bitmap(editor.contenedor.getBackground()).getPixel(50, 25));

        editor.girarFondo();
        // A 90 degree turn swaps the sides: 200 by 100 becomes 100 by 200.
        assertEquals(100, bitmap(editor.contenedor.getBackground()).getWidth());
        editor.girarFondo();
        Bitmap fondo = bitmap(editor.contenedor.getBackground());
        assertEquals(200, fondo.getWidth());
        // Girado 180 grados, arriba a la izquierda queda lo que estaba abajo a la derecha
        assertEquals(Color.BLUE, fondo.getPixel(50, 25));
    }

    @Test
    public void ocultarSubmenus() throws Exception {
        abrir(200, 100);
        // The filter submenu is opened first so that there is something to hide.
        editor.findViewById(R.id.boton_filtros).performClick();

        editor.ocultarSubmenus();

        assertEquals(View.GONE, editor.findViewById(R.id.submenu_filtros).getVisibility());
    }
}

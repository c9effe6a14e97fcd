package es.taltelor.ma.valentine;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** What the Editor tests share: a photo on disk, the Editor opened with it, and fingers. */
@RunWith(RobolectricTestRunner.class)
public abstract class EditorBase {

    static final int[] COLORES = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    Editor editor;

    /** A picture whose four quarters are red, green, blue and yellow, in reading order. */
    static Bitmap cuartos(int ancho, int alto) {
        Bitmap bmp = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        for (int i = 0; i < 4; i++) {
            paint.setColor(COLORES[i]);
            canvas.drawRect(i % 2 * ancho / 2f, i / 2 * alto / 2f, (i % 2 + 1) * ancho / 2f, (i / 2 + 1) * alto / 2f, paint);
        }
        return bmp;
    }

    static byte[] png(Bitmap bmp) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    static File escribir(Bitmap bmp, File fichero) throws IOException {
        Files.write(fichero.toPath(), png(bmp));
        return fichero;
    }

    /** Editor as Menu opens it, with a photo of that size, after its first layout. */
    Editor abrir(int ancho, int alto) throws IOException {
        File foto = escribir(cuartos(ancho, alto), new File(RuntimeEnvironment.getApplication().getFilesDir(), "foto.png"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Editor.class).putExtra("imagen", foto.getPath());
        editor = Robolectric.buildActivity(Editor.class, intent).setup().get();
        idle();
        return editor;
    }

    /** Whether the drawable shows that resource's picture. */
    static boolean esDibujo(Drawable dibujo, int id) {
        Bitmap esperado = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), id);
        return bitmap(dibujo).sameAs(esperado);
    }

    static Bitmap bitmap(Drawable dibujo) {
        return ((BitmapDrawable) dibujo).getBitmap();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One event of fingers at x0, y0, x1, y1 ..., sent to the view as the screen would. */
    static void tocar(View vista, int accion, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(t, t, accion, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        vista.dispatchTouchEvent(ev);
        ev.recycle();
    }

    /** A tap on the canvas, and the layout that follows it. */
    void tap(float x, float y) {
        tocar(editor.contenedor, MotionEvent.ACTION_DOWN, x, y);
        tocar(editor.contenedor, MotionEvent.ACTION_UP, x, y);
        idle();
    }
}

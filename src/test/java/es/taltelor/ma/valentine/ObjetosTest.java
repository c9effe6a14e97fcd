/*
 * Tests how objects on the canvas answer to touch: selecting, dragging, pinching to scale and
 * rotate, a half-resolution picture while moving, flipping, adding stickers and deleting. Every
 * test starts from antes with a 200 by 100 photo, and gestures go to the canvas container through
 * EditorBase.tocar, as the screen would send them. DEDO_2 puts pointer index 1 into the action of
 * a second-finger event. tap ends with idle so the layout posted after a selection runs before the
 * asserts.
 */
package es.taltelor.ma.valentine;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;

public class ObjetosTest extends EditorBase {

    // El segundo dedo es el de índice 1
    static final int DEDO_2 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

    @Before
    public void antes() throws Exception {
        abrir(200, 100);
    }

    @Test
    public void seleccionarConUnToque() {
        // The photo is rotated before it is selected, so the selection box has to copy that angle.
        editor.foto.rotar(30);
        tap(100, 100);

        assertSame(editor.foto, editor.objetoSeleccionado);
        // The box is added as the last child, above the event layer, so its delete button gets
        // touches first.
        assertSame(editor.cuadroSeleccion, editor.contenedor.getChildAt(editor.contenedor.getChildCount() - 1));
        assertEquals(30, editor.cuadroSeleccion.getRotation(), 0);

        // Un toque que empieza fuera del objeto y se mueve quita la selección
        editor.foto.setX(150);
        tocar(editor.contenedor, ACTION_DOWN, 50, 50);
        tocar(editor.contenedor, ACTION_MOVE, 60, 60);
        assertNull(editor.objetoSeleccionado);
        assertNull(editor.cuadroSeleccion.getParent());
    }

    @Test
    public void arrastrar() {
        tap(100, 100);
        // The drag threshold is a fifteenth of the container's width: a container 600 px wide
        // gives 40 px.
        int umbral = editor.contenedor.getWidth() / 15;

        tocar(editor.contenedor, ACTION_DOWN, 100, 100);
        // A move of exactly the threshold leaves the object in place, so the object moves only
        // once the finger goes farther than that.
        tocar(editor.contenedor, ACTION_MOVE, 100 + umbral, 100);
        assertEquals(0, editor.foto.getX(), 0);
        // Past the threshold the object moves by the whole finger offset from the down point, (60,
        // 30), with the threshold not taken off.
        tocar(editor.contenedor, ACTION_MOVE, 160, 130);
        assertEquals(60, editor.foto.getX(), 0);
        assertEquals(30, editor.foto.getY(), 0);
        tocar(editor.contenedor, ACTION_UP, 160, 130);

        // No pasa del tamaño de la capa de eventos
        tocar(editor.contenedor, ACTION_DOWN, 100, 100);
        tocar(editor.contenedor, ACTION_MOVE, 2000, 100);
        // X may reach the width of the event layer but not pass it, so the object's left edge can
        // sit on the right border.
        assertEquals(editor.contenedorEventos.getWidth(), editor.foto.getX(), 0);
        tocar(editor.contenedor, ACTION_UP, 2000, 100);
    }

    @Test
    public void pellizcar() {
        tap(100, 100);
        // The width and the aspect ratio from before the pinch are kept to work out the expected
        // size.
        int ancho = editor.foto.getWidth();
        float proporcion = ancho / (float) editor.foto.getHeight();

        tocar(editor.contenedor, ACTION_DOWN, 50, 50);
        tocar(editor.contenedor, ACTION_POINTER_DOWN | DEDO_2, 50, 50, 150, 50);
        tocar(editor.contenedor, ACTION_MOVE, 50, 50, 150, 50);
        // Los dedos pasan de 100 a 160 px y giran de -90 a -143,13 grados
        tocar(editor.contenedor, ACTION_MOVE, 50, 50, 146, 178);
        // idle lets the posted layout apply the new size, and then the same positions are sent
        // again.
        idle();
        tocar(editor.contenedor, ACTION_MOVE, 50, 50, 146, 178);

        // The width grows by the change in finger distance, 160 - 100 = 60, and the height comes
        // from the old ratio, cut to an int.
        assertEquals(ancho + 60, editor.foto.getWidth());
        assertEquals((int) ((ancho + 60) / proporcion), editor.foto.getHeight());
        // The angle is the difference taken the other way: -90 - (-143.13) = 53.13 degrees.
        assertEquals(53.13, editor.foto.getAngulo(), 0.01);
        // En el punto medio de los dedos
        assertEquals(98, editor.foto.getX() + editor.foto.getWidth() / 2, 1);
        assertEquals(114, editor.foto.getY() + editor.foto.getHeight() / 2, 1);
        tocar(editor.contenedor, ACTION_POINTER_UP | DEDO_2, 50, 50, 146, 178);
        tocar(editor.contenedor, ACTION_UP, 50, 50);

        // Dedos más separados que el ancho del objeto, que se juntan: el ancho no baja de cero
        tocar(editor.contenedor, ACTION_DOWN, 0, 50);
        tocar(editor.contenedor, ACTION_POINTER_DOWN | DEDO_2, 0, 50, 500, 50);
        tocar(editor.contenedor, ACTION_MOVE, 0, 50, 500, 50);
        // The distance drops by 490 px, more than the object's width, yet the width must stay
        // above zero.
        tocar(editor.contenedor, ACTION_MOVE, 0, 50, 10, 50);
        assertTrue(editor.foto.getLayoutParams().width > 0);
        // The height can reach 0 because it is cut to an int from the width and the ratio.
        assertTrue(editor.foto.getLayoutParams().height >= 0);
    }

    @Test
    public void imagenBajaMientrasSeMueve() {
        tap(100, 100);
        Bitmap original = bitmap(editor.foto.getDrawable());

        tocar(editor.contenedor, ACTION_DOWN, 100, 100);
        // Touching a selected object swaps in a copy at half resolution, so a bitmap 200 px wide
        // becomes 100 px.
        assertEquals(original.getWidth() / 2, bitmap(editor.foto.getDrawable()).getWidth());
        tocar(editor.contenedor, ACTION_UP, 100, 100);
        // assertSame, not sameAs: lifting the finger must put back the very same bitmap object.
        assertSame(original, bitmap(editor.foto.getDrawable()));
    }

    @Test
    public void voltear() {
        // With nothing selected, the flip button leaves the photo as it is.
        editor.findViewById(R.id.botonVoltear).performClick();
        assertEquals(1, editor.foto.getScaleX(), 0);

        tap(100, 100);
        editor.findViewById(R.id.botonVoltear).performClick();
        // Each click negates scaleX, so two clicks bring it back to 1.
        assertEquals(-1, editor.foto.getScaleX(), 0);
        editor.findViewById(R.id.botonVoltear).performClick();
        assertEquals(1, editor.foto.getScaleX(), 0);
    }

    @Test
    public void sticker() {
        editor.addStickerLienzo(R.drawable.fondo_circulo);
        idle();

        // The sticker goes in at index 1, between the photo and the event layer, and it is also
        // added to objetos.
        EdImageView sticker = (EdImageView) editor.contenedor.getChildAt(1);
        assertSame(sticker, editor.objetos.get(1));
        assertTrue(esDibujo(sticker.getDrawable(), R.drawable.fondo_circulo));
        assertSame(editor.contenedorEventos, editor.contenedor.getChildAt(2));
        // Encima de la foto: un toque donde están los dos coge el sticker
        tap(100, 100);
        assertSame(sticker, editor.objetoSeleccionado);
    }

    @Test
    public void borrar() {
        editor.addStickerLienzo(R.drawable.fondo_circulo);
        idle();
        EdImageView sticker = (EdImageView) editor.objetos.get(1);
        tap(100, 100);
        // 5 px in from the box's right edge and 5 px from its top, inside the delete button, whose
        // side is 32dp or half the box, whichever is smaller.
        float esquinaX = editor.cuadroSeleccion.getWidth() - 5;

        // The selection box takes this ACTION_DOWN in its delete corner and calls
        // borrarSeleccionado.
        tocar(editor.contenedor, ACTION_DOWN, esquinaX, 5);
        tocar(editor.contenedor, ACTION_UP, esquinaX, 5);
        assertNull(sticker.getParent());
        assertFalse(editor.objetos.contains(sticker));
        assertNull(editor.objetoSeleccionado);

        // El cuadro de la foto no tiene botón de borrar
        tap(100, 100);
        assertSame(editor.foto, editor.objetoSeleccionado);
        // The photo's box has no delete button, so the same touch goes on to the event layer and
        // removes nothing.
        tocar(editor.contenedor, ACTION_DOWN, esquinaX, 5);
        tocar(editor.contenedor, ACTION_UP, esquinaX, 5);
        assertSame(editor.contenedor, editor.foto.getParent());
        assertTrue(editor.objetos.contains(editor.foto));
    }
}

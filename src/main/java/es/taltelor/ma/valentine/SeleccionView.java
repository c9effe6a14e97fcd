package es.taltelor.ma.valentine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Cuadro de selección: el borde del objeto seleccionado, girado como él, y si se puede borrar, el
 * botón de borrar en la esquina de arriba a la derecha.
 */
public class SeleccionView extends View {

    Editor editor;
    Boolean borrar;
    Paint pincel = new Paint();

    public SeleccionView(Context context, double angulo, Editor editor, Boolean borrar) {
        super(context);
        this.editor = editor;
        this.borrar = borrar;
        // Girando la vista se giran también el dibujo y los toques
        setRotation((float) angulo);
        pincel.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /** El lado del botón de borrar: 32dp, o la mitad del cuadro si es más pequeño. */
    int ladoBorrar() {
        return (int) Math.min(32 * getResources().getDisplayMetrics().density, Math.min(getWidth(), getHeight()) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        pincel.setStyle(Paint.Style.STROKE);
        pincel.setColor(Color.CYAN);
        canvas.drawRect(0, 0, getWidth(), getHeight(), pincel);

        if (borrar) {
            int lado = ladoBorrar();
            int x = getWidth() - lado;
            pincel.setStyle(Paint.Style.FILL);
            pincel.setColor(Color.RED);
            canvas.drawRect(x, 0, getWidth(), lado, pincel);
            // La X del botón
            pincel.setColor(Color.WHITE);
            canvas.drawLine(x + lado / 4, lado / 4, getWidth() - lado / 4, lado * 3 / 4, pincel);
            canvas.drawLine(x + lado / 4, lado * 3 / 4, getWidth() - lado / 4, lado / 4, pincel);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Solo se coge el toque en el botón de borrar; el resto llega a la capa de eventos de debajo
        if (borrar && event.getAction() == MotionEvent.ACTION_DOWN
                && event.getX() >= getWidth() - ladoBorrar() && event.getY() <= ladoBorrar()) {
            editor.borrarSeleccionado();
            return true;
        }
        return false;
    }
}

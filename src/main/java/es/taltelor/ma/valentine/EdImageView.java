package es.taltelor.ma.valentine;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Imagen del lienzo: la foto de base o un sticker. Su identificador lo da Editor.getNextId().
 */
public class EdImageView extends ImageView implements ObjetoEditorAcciones {

    // La imagen que tenía antes de setLow(), o null si no está en baja
    private Drawable original = null;

    public EdImageView(Editor editor) {
        super(editor);
        setId(editor.getNextId());
    }

    @Override
    public void voltear() {
        setScaleX(-getScaleX());
    }

    @Override
    public void rotar(double angulo) {
        setRotation((float) angulo);
    }

    @Override
    public double getAngulo() {
        return getRotation();
    }

    @Override
    public int getIdentificador() {
        return getId();
    }

    /**
     * Muestra una copia a la mitad de resolución mientras se mueve. La vista se queda con su tamaño.
     */
    public void setLow() {
        if (original != null || !(getDrawable() instanceof BitmapDrawable) || getWidth() == 0) return;

        Bitmap bmp = ((BitmapDrawable) getDrawable()).getBitmap();
        original = getDrawable();

        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = getWidth();
        lp.height = getHeight();
        setImageBitmap(Bitmap.createScaledBitmap(bmp, Math.max(1, bmp.getWidth() / 2), Math.max(1, bmp.getHeight() / 2), true));
    }

    /** Vuelve a la imagen de antes de setLow(). */
    public void setOriginal() {
        if (original == null) return;
        setImageDrawable(original);
        original = null;
    }
}

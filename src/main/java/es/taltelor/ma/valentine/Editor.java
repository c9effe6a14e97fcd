/*
 * An Android activity that edits a photo: it loads an image path from its launch intent into a
 * frame as a movable view and stacks stickers, a filter overlay and a background on top. A
 * full-size overlay view receives every touch, and transformarImagen turns those touches into
 * select, drag, pinch-to-scale and rotate actions on the selected object. The fields
 * objetoSeleccionado, accion_iniciada and cuadroSeleccion are shared across touch events and kept
 * in step by seleccionarObjeto, finalizarAccion and herramientaSeleccionar. Saving draws the
 * export view into a JPEG under a folder on external storage, and sharing sends that saved file.
 */
package es.taltelor.ma.valentine;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Editor extends Activity {

    /**
     * Objects placed on the canvas, in the order they were added. The tap hit-test walks this list
     * from the end, so the object added last wins when objects overlap.
     */
    ArrayList<ObjetoEditorAcciones>	objetos;
    EdImageView foto;
    FrameLayout contenedor;
    View contenedorEventos;
    /**
     * Frame drawn over the selected object. At most one exists at a time, because every selection
     * removes the previous frame before adding a new one.
     */
    SeleccionView cuadroSeleccion = null;
    ObjetoEditorAcciones objetoSeleccionado;
    ImageView boton_add_photo;
    ImageView boton_add_galeria;

    ImageView boton_compartir;
    ImageView boton_voltear;

    ImageView boton_atras;
    ImageView boton_guardar;
    ImageView boton_papelera;
    HorizontalScrollView scrollsubmenu;
    /**
     * getNextId increments before returning, so the first id handed out is 126.
     */
    int contador_identificadores = 125;
    /**
     * Finger distance and finger angle recorded when a two-finger gesture starts. Later move
     * events are measured against them.
     */
    double separacion_dedos = 0;
    double angulo_dedos = 0;
    /**
     * Touch position and object position at ACTION_DOWN. A one-finger drag adds the finger's
     * offset to the object's starting position.
     */
    float mover_xini;
    float mover_yini;
    float mover_objeto_xini;
    float mover_objeto_yini;
    /**
     * Gesture state: 0 means nothing has started yet (a tap), 1 a one-finger drag, 2 a two-finger
     * scale and rotate. finalizarAccion resets it to 0.
     */
    int accion_iniciada = 0;
    private static final int CAMERA_REQUEST = 1344;
    private Common c;
    String img;
    private Context ctx;
    /**
     * Set on ACTION_DOWN when the touch lands outside the selected object's bounds. The following
     * moves then clear the selection instead of moving the object.
     */
    private boolean ignorarEvento;

    private String RUTA_FOTOS;
    /**
     * The global layout listener fires on every layout pass, so this flag makes the first photo
     * load run only once.
     */
    public boolean fondoCargado = false;

    final int NUM_STICKERS = 20;
    int herramienta_seleccionada = 0;
    /**
     * Width, width/height ratio and rotation of the selected view, captured when a pinch begins.
     */
    float widthOriginal;
    float proporcionOriginal;
    double rotacionOriginal;
    /**
     * Static path the camera app is told to write into. redimensionarFoto reads it once the camera
     * result comes back.
     */
    static String fullFilename;

    /**
     * Bitmap of the current background. voltearFondo and girarFondo replace it with a transformed
     * copy.
     */
    Bitmap background;

    static String ruta_redim;

    /**
     * Rotation applied so far to the background, in degrees, growing by 90 on each girarFondo
     * call.
     */
    float angulo = 0;

    protected void onCreate (Bundle savedInstanceState) {
        // The title feature has to be requested before setContentView installs the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView (R.layout.layout_editor);

        // Creamos la ruta de las fotos
        RUTA_FOTOS = Environment.getExternalStorageDirectory().getPath() + "/" + getString(R.string.slug);
        final File carpeta = new File(RUTA_FOTOS);
        // mkdir creates only the last folder in the path, not any missing parents.
        if (!carpeta.exists()) carpeta.mkdir();

        // Common
        c = new Common();
        Common.analytics(this);
        c.cargarBannerOp(this);

        ctx = getApplicationContext();
        objetos = new ArrayList<ObjetoEditorAcciones>();
        contenedor = (FrameLayout) findViewById (R.id.contenedor);
        contenedorEventos = findViewById(R.id.eventos);

        boton_voltear = (ImageView) findViewById (R.id.botonVoltear);
        boton_voltear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flipping only applies when something is selected. The overlay click follows the
                // flip.
                if(objetoSeleccionado!=null){
                    objetoSeleccionado.voltear();
                    contenedorEventos.performClick();
                }
            }
        });

        boton_compartir = (ImageView) findViewById (R.id.botonCompartir);
        boton_compartir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String imgCompartir = guardarContenido();
                // guardarContenido returns an empty string when writing fails, and sharing is
                // skipped in that case.
                if (!imgCompartir.isEmpty()) compartir (imgCompartir);
                c.cargarInterstitialOp(Editor.this);
            }
        });

        ImageView boton_guardar = (ImageView) findViewById (R.id.botonGuardar);
        boton_guardar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                guardarContenido();
                c.cargarInterstitialOp(Editor.this);
            }
        });


        findViewById(R.id.sig).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Filter drawables are looked up by name as filtro1 to filtro15, and the index
                // wraps, so stepping past 15 shows filtro1.
                num_filtro ++;
                if(num_filtro > 15){
                    num_filtro = 1;
                }
                ((ImageView) findViewById(R.id.filtro)).setImageResource(getResources().getIdentifier("filtro"+num_filtro, "drawable", getPackageName()));

            }
        });
        findViewById(R.id.ant).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Steps backwards through the same 1 to 15 range, so going below 1 wraps to
                // filtro15.
                num_filtro --;
                if(num_filtro < 1){
                    num_filtro = 15;
                }
                ((ImageView) findViewById(R.id.filtro)).setImageResource(getResources().getIdentifier("filtro"+num_filtro, "drawable", getPackageName()));
            }
        });

        /*** Botón de borrar ***/
        boton_papelera = (ImageView) findViewById (R.id.botonPapelera);
        boton_papelera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The selection is cleared first so no frame or stale selected object remains
                // after the views are removed.
                herramientaSeleccionar();

                objetos.clear();

                // removeAllViews also takes out the touch overlay. The photo is reloaded and the
                // overlay is then re-added last so it sits on top and keeps receiving touches.
                contenedor.removeAllViews();

                addFotoLienzo(img);
                // addView throws if the view still has a parent, so the overlay is detached first.
                // Any exception here is ignored.
                try{
                    contenedor.removeView(contenedorEventos);
                    contenedor.addView(contenedorEventos);
                }catch (Exception e){}

                ((ImageView) findViewById(R.id.marco)).setImageResource(R.drawable.trasparente);
                contenedor.invalidate();
            }
        });

        if (getIntent().hasExtra("imagen")) {
            img = getIntent().getExtras().getString("imagen");
        }

        // The frame and the slider only have real sizes after layout, so the first photo load and
        // the knob placement wait for this callback.
        contenedor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!fondoCargado) {
                    fondoCargado = true;
                    img = getIntent().getExtras().getString("imagen");
                    addFotoLienzo(img);

                    final int barraW = findViewById(R.id.barra).getWidth();
                    // Centres the knob on the bar. Example: a 600 px bar and a 40 px knob give x =
                    // 300 - 20 = 280.
                    findViewById(R.id.boton_barra).setX(barraW / 2 - findViewById(R.id.boton_barra).getWidth() / 2);
                }
            }
        });

        // The overlay passes every touch on the canvas to transformarImagen.
        contenedorEventos.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return transformarImagen(v, event);
            }
        });
        findViewById(R.id.boton_cuadrado).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.fondo).setBackgroundResource(R.drawable.fondo_cuadrado);
                findViewById(R.id.circulo).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.boton_circulos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.fondo).setBackgroundResource(R.drawable.fondo_circulo);
                findViewById(R.id.circulo).setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.boton_filtros).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The filter image and its submenu are always shown or hidden together.
                if(findViewById(R.id.filtro).getVisibility()==View.VISIBLE){
                    findViewById(R.id.filtro).setVisibility(View.GONE);
                    findViewById(R.id.submenu_filtros).setVisibility(View.GONE);
                }else{
                    findViewById(R.id.filtro).setVisibility(View.VISIBLE);
                    findViewById(R.id.submenu_filtros).setVisibility(View.VISIBLE);
                }
            }
        });

        findViewById(R.id.barra).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Centres the knob under the finger, then clamps it between 0 and the bar width
                // minus the knob width.
                float pointX = event.getX(0) - findViewById(R.id.boton_barra).getWidth()/2;

                pointX = Math.max(0, pointX);
                pointX = Math.min(findViewById(R.id.barra).getWidth() - findViewById(R.id.boton_barra).getWidth(), pointX);

                findViewById(R.id.boton_barra).setX(pointX);
                findViewById(R.id.boton_barra).setY(0);

                float widthBarra = findViewById(R.id.barra).getWidth();
                float wtemp = pointX / widthBarra;
                // The division and the multiplication by the bar width cancel out, so the value is
                // pointX * 0.3. Example: pointX 200 gives 60, which setAlphaFiltro turns into an
                // alpha of 0.6.
                float tamFinal = ((widthBarra * wtemp) * 0.3f);

                setAlphaFiltro(tamFinal);

                return true;
            }
        });
    }

    public void setAlphaFiltro(float tam){
        findViewById(R.id.filtro).setAlpha(tam/100);
    }

    int num_filtro = 1;

    /**
     * Touch handler for the overlay, called once per event. It keeps its state between calls in
     * accion_iniciada, the starting positions and the pinch baseline, and a tap or a finished
     * gesture ends in finalizarAccion.
     */
    public boolean transformarImagen (View v, MotionEvent event) {

        boolean handled = false;

        float pointX = event.getX(0);
        float pointY = event.getY (0);


        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // ACTION_DOWN is consumed even with nothing selected, because a view that declines
                // the down event gets none of the later events, and the later ACTION_UP is needed
                // to select by tapping.
                if(objetoSeleccionado == null){
                    handled = true;
                    break;
                }

                mover_xini = pointX;
                mover_yini = pointY;
                handled = true;

                View comprobaciones = (View) objetoSeleccionado;
                // Hit test against the view's x, y, width and height, which ignore any rotation
                // applied to the view.
                if(pointX < comprobaciones.getX() || (pointY < comprobaciones.getY()) || (pointX > comprobaciones.getX() + comprobaciones.getWidth()) || (pointY > comprobaciones.getY() + comprobaciones.getHeight())){
                    ignorarEvento = true;
                    break;
                }else{
                    ignorarEvento = false;
                }

                // Image views are switched to their low state while a gesture runs.
                // finalizarAccion restores them.
                if(objetoSeleccionado instanceof EdImageView){
                    imgsToLow();
                }

                View objeto = (View) objetoSeleccionado;
                mover_objeto_xini = objeto.getX();
                mover_objeto_yini = objeto.getY();

                // The frame is hidden during the gesture. finalizarAccion rebuilds it at the
                // object's new size and position.
                contenedor.removeView(cuadroSeleccion);

                break;
            case MotionEvent.ACTION_UP:

                // Runs only when no drag or pinch started, so the event counts as a tap. It
                // selects the topmost object whose bounds strictly contain the finger, so a touch
                // exactly on an edge does not count.
                if (accion_iniciada == 0) {
                    for (int i = objetos.size() - 1; i >= 0; i--) {
                        ObjetoEditorAcciones otemp = objetos.get(i);

                        float tx = ((View) otemp).getX();
                        float ty = ((View) otemp).getY();
                        int tw = ((View) otemp).getWidth();
                        int th = ((View) otemp).getHeight();


                        if (tx < pointX && ty < pointY && tw + tx > pointX && th + ty > pointY) {
                            seleccionarObjeto(otemp);
                            handled = false;
                            finalizarAccion();
                            return handled;
                        }
                    }
                }

                // No object was tapped, or a gesture just ended: the current selection is
                // re-selected so its frame is redrawn.
                finalizarAccion();
                handled = false;
                break;
            case MotionEvent.ACTION_MOVE:

                // Moving with nothing selected, or after a touch that started outside the object,
                // drops the selection.
                if (objetoSeleccionado == null || ignorarEvento) {
                    herramientaSeleccionar();
                    handled = true;
                    break;
                } else {

                    Log.d ("", "aaa: Acci\u00f3n en curso: " + accion_iniciada);

                    // Once a pinch has started, moves with fewer than two fingers are ignored
                    // until the finger lifts.
                    if (accion_iniciada == 2 && event.getPointerCount() < 2) {
                        handled = false;
                        break;
                    }

                    if (accion_iniciada == 0) {



                        // A second finger starts a pinch. The distance between the fingers, the
                        // angle atan2(dx, dy), and the object's rotation and size at this moment
                        // become the baseline.
                        if (event.getPointerCount() == 2) {
                            accion_iniciada = 2;

                            float x1 = event.getX (0) - event.getX(1);
                            float y1 = event.getY (0) - event.getY(1);

                            separacion_dedos = Math.sqrt (x1 * x1 + y1 * y1);

                            double inRads = Math.atan2 (x1, y1);
                            angulo_dedos = Math.toDegrees (inRads);
                            rotacionOriginal = objetoSeleccionado.getAngulo();

                            View viewSeleccionado = (View) objetoSeleccionado;

                            widthOriginal = viewSeleccionado.getWidth();
                            proporcionOriginal = widthOriginal / (float) viewSeleccionado.getHeight();

                        } else {
                            // A drag starts only after the finger travels more than 1/15 of the
                            // frame width (integer division), so small jitters stay taps. Example:
                            // a 1080 px wide frame needs more than 72 px.
                            float despx = pointX - mover_xini;
                            float despy = pointY - mover_yini;
                            double result_move = Math.sqrt((despx * despx) + (despy * despy));
                            if (result_move > (contenedor.getWidth() / 15)) {
                                accion_iniciada = 1;
                            }
                        }

                    }

                    if (accion_iniciada == 1 || accion_iniciada == 2) {

                        View objeto2 = (View) objetoSeleccionado;

                        // With two fingers, the object's centre follows the midpoint between them.
                        if (event.getPointerCount() == 2) {
                            float pointX2 = event.getX (1);
                            float pointY2 = event.getY (1);

                            // Punto medio entre los dos dedos
                            float puntoX = pointX + (pointX2 - pointX) / 2;
                            float puntoY = pointY + (pointY2 - pointY) / 2;

                            puntoX -= objeto2.getWidth() / 2;
                            puntoY -= objeto2.getHeight() / 2;

                            objeto2.setX (puntoX);
                            objeto2.setY (puntoY);
                        } else {
                            float despx = pointX - mover_xini;
                            float despy = pointY - mover_yini;

                            // One-finger drag, clamped so the object can go up to its full width
                            // or height off the left or top edge, and its corner no further than
                            // the overlay's width or height. Example: width 200, start x 50 and a
                            // 400 px drag left give -350, clamped to -200.
                            int posFinalx = Math.max (-objeto2.getWidth(), (int) (mover_objeto_xini + despx));
                            int posFinaly = Math.max (-objeto2.getHeight(), (int) (mover_objeto_yini + despy));

                            posFinalx = Math.min (v.getWidth(), posFinalx);
                            posFinaly = Math.min (v.getHeight(), posFinaly);


                            objeto2.setX (posFinalx);
                            objeto2.setY (posFinaly);
                        }
                    }

                    if (accion_iniciada == 2) {

                        if (event.getPointerCount() == 1) {
                            handled = false;
                            break;
                        }

                        float tmpx = event.getX (0) - event.getX(1);
                        float tmpy = event.getY (0) - event.getY(1);

                        double tmp_separacion = Math.sqrt (tmpx * tmpx + tmpy * tmpy);

                        double dif_separacion = tmp_separacion - separacion_dedos;

                        View viewSeleccionado = (View) objetoSeleccionado;

                        // The width grows or shrinks by the change in finger distance, and the
                        // height keeps the starting ratio. Example: a 300x200 view (ratio 1.5)
                        // with fingers moving from 100 to 160 px apart becomes 360x240. The width
                        // never drops below 1 px, as negative sizes read as MATCH_PARENT or WRAP_CONTENT.
                        double nuevoWidth = Math.max (1, widthOriginal + dif_separacion);

                        // The height comes from the starting ratio, so scaling never distorts the
                        // object.
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) nuevoWidth, (int) (nuevoWidth / proporcionOriginal));
                        viewSeleccionado.setLayoutParams (layoutParams);

                        float x1 = event.getX(0) - event.getX(1);
                        float y1 = event.getY(0) - event.getY(1);

                        double inRads = Math.atan2 (x1, y1);

                        double tempAnguloActual = Math.toDegrees (inRads);
                        // Rotation is the starting rotation plus how far the finger angle turned.
                        // Example: a start angle of 90 and a current angle of 60 add 30 degrees to
                        // rotacionOriginal.
                        double anguloActual = rotacionOriginal + (angulo_dedos - tempAnguloActual);

                        double diferencia = angulo_dedos + tempAnguloActual;

                        Log.d ("", "aaa: diferencia angulo: " + diferencia);

                        objetoSeleccionado.rotar (anguloActual);
                        Log.d ("", "aaa: redimensionando la imagen");
                    }

                    handled = true;
                }
                break;
        }

        return handled;
    }

    /**
     * Ends any gesture: resets the state, restores the image views and re-selects the object so
     * its frame matches the new geometry.
     */
    public void finalizarAccion() {

        accion_iniciada = 0;
        separacion_dedos = 0;

        if(objetoSeleccionado instanceof EdImageView){
            restaurarImgs();
        }

        seleccionarObjeto(objetoSeleccionado);
    }

    /**
     * Clears the selection and removes the frame. The objects themselves are left untouched.
     */
    public void herramientaSeleccionar() {
        objetoSeleccionado = null;
        if (cuadroSeleccion != null) {
            contenedor.removeView(cuadroSeleccion);
        }
    }


    @Override
    public void onBackPressed() {
        // Back always returns to the Menu activity and finishes the editor instead of just popping
        // it.
        Intent i = new Intent(this, Menu.class);
        startActivity(i);

        finish();
    }

    /************** Acciones sobre los objetos del contenedor ******************/

    public void seleccionarObjeto(ObjetoEditorAcciones oea) {

        // The old frame is removed even when oea is null, so passing null only hides the frame.
        if (cuadroSeleccion != null) {
            contenedor.removeView(cuadroSeleccion);
        }

        if (oea != null) {
            objetoSeleccionado = oea;

            View v = (View) objetoSeleccionado;

            // The frame copies the object's size and places its left and top margins at the
            // object's x and y, so it covers the object exactly.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(v.getWidth(), v.getHeight());
            lp.leftMargin = (int) v.getX();
            lp.topMargin = (int) v.getY();

            Boolean aux_borrar;
            // The base photo gets false for this flag and every other object gets true. The flag
            // is passed to SeleccionView.
            if (objetoSeleccionado == foto) {
                aux_borrar = false;
            } else {
                aux_borrar = true;
            }

            cuadroSeleccion = new SeleccionView(this, objetoSeleccionado.getAngulo(), this, aux_borrar);
            cuadroSeleccion.setLayoutParams(lp);

            contenedor.addView(cuadroSeleccion);
            cuadroSeleccion.bringToFront();
            contenedor.invalidate();
        }
    }

    /**
     * Needs a selected object. The view is found through the object's identifier, then removed
     * from both the list and the frame.
     */
    public void borrarSeleccionado() {
        int idObjetoBorrar = objetoSeleccionado.getIdentificador();
        View objetoAborrar = contenedor.findViewById(idObjetoBorrar);
        objetos.remove(objetoSeleccionado);
        contenedor.removeView(objetoAborrar);

        herramientaSeleccionar();
    }


    public int getNextId() {
        contador_identificadores = contador_identificadores + 1;
        return contador_identificadores;
    }

    /**
     * The camera writes the full-size photo to fullFilename. The result arrives in
     * onActivityResult under CAMERA_REQUEST.
     */
    public void addCameraPhoto() {
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        String filename = System.currentTimeMillis() + ".jpg";

        fullFilename = RUTA_FOTOS + "/" + filename;
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fullFilename)));

        startActivityForResult(cameraIntent, CAMERA_REQUEST);
    }

    public void addGalleryPhoto() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");

        try {
            // Request code 0 marks the gallery pick in onActivityResult. The toast covers devices
            // with no app that handles ACTION_PICK.
            startActivityForResult(photoPickerIntent, 0);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {

            Log.d("", "aaa: onActivityResult()");

            // A camera photo is first scaled to the screen and saved as a new file, and that file
            // becomes the background.
            ruta_redim = redimensionarFoto();

            addfotobackground (ruta_redim);
        }

        if (requestCode == 0 && resultCode == RESULT_OK) {
            // For a gallery pick, the path returned by Menu.copiarFoto for the chosen URI is
            // loaded as the background.
            addfotobackground (Menu.copiarFoto(this, data.getData()));

        }

    }

    //foto
    public void addFotoLienzo (String img) {

        Log.d("", "aaa: addFotoLienzo()");

        // Each call makes a new view and replaces foto. If decoding fails, the error is logged and
        // the empty view is still added.
        foto = new EdImageView(this);

        Uri uriFoto = Uri.fromFile(new File(img));
        Bitmap bmpFoto;

        try {
            bmpFoto = MediaStore.Images.Media.getBitmap(getContentResolver(), uriFoto);
            foto.setImageBitmap(bmpFoto);
        } catch (IOException e) {
            Log.e ("", "aaa: Error al cargar la foto en el editor desde la uri \"" + img + " \". " + e.toString());
        }

        contenedor.addView(foto);
        objetos.add(foto);
        // New views are added above the overlay, so it is brought back to the front to keep
        // catching touches.
        contenedorEventos.bringToFront();
        contenedor.postInvalidate();
        contenedor.refreshDrawableState();
    }

    public void addfotobackground (String img) {

        Log.d("", "aaa: addFotoLienzo()");

        Bitmap bmpFoto;

        Uri uriFoto = Uri.fromFile(new File(img));

        try {
            bmpFoto = MediaStore.Images.Media.getBitmap(getContentResolver(), uriFoto);

            // background is replaced only by a decoded bitmap, but the drawable is set whatever
            // the result.
            if (bmpFoto != null)background = bmpFoto;

            Drawable ob = new BitmapDrawable(getResources(), bmpFoto);
            contenedor.setBackgroundDrawable(ob);
            contenedor.invalidate();
        } catch (IOException e) {
            Log.e ("", "aaa: Error al cargar la foto en el editor desde la uri \"" + img + " \". " + e.toString());
        }
    }

    //stickers
    public void addStickerLienzo(int drawable) {
        EdImageView sticker = new EdImageView (this);
        // Stickers come from drawable resources and are added to both the frame and the objects
        // list, like the photo.
        sticker.setImageResource(drawable);

        contenedor.addView(sticker);
        objetos.add(sticker);
        contenedorEventos.bringToFront();
    }

    public String redimensionarFoto() {
        Log.d ("", "aaa: redimensionarFoto()");

        final Uri imageUri = Uri.fromFile(new File (fullFilename));
        Display display = getWindowManager().getDefaultDisplay();

        int widthScreen = display.getWidth();
        int heightScreen = display.getHeight();

        String nueva_ruta = RUTA_FOTOS + "/" + System.currentTimeMillis() + "_redim.jpg";

        try {
            Bitmap foto = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);

            int ancho, alto;

            // Portrait images (ratio below 1) are fitted to the screen width, others to the screen
            // height. Example: 3000x4000 on a 1080 px wide screen becomes 1080x1440, and 4000x3000
            // on a 1920 px tall screen becomes 2560x1920.
            float proporcion = foto.getWidth() / (float) foto.getHeight();

            if (proporcion < 1) {
                ancho = widthScreen;
                alto = (int) (ancho / proporcion);
            } else {
                alto = heightScreen;
                ancho = (int) (alto * proporcion);
            }

            Bitmap redimensionada = getResizedBitmap(foto, ancho, alto);

            FileOutputStream out = null;

            try {
                out = new FileOutputStream(nueva_ruta);
                redimensionada.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            Log.e ("", "aaa: Error obteniendo imagen desde URI");
        }

        // The new path is returned even if decoding or writing failed.
        return nueva_ruta;
    }

    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {

        Log.d ("", "aaa: getResizedBitmap()");

        int width = bm.getWidth();
        int height = bm.getHeight();
        // Separate scale factors per axis. Example: 3000 to 1080 gives 0.36.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(scaleWidth, scaleHeight);
        // recreate the new Bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
                matrix, false);
        return resizedBitmap;
    }


    /**
     * Clears the selection first so the frame is not captured. It then renders the export view to
     * JPEG at quality 95 and returns the saved path, or an empty string if writing fails.
     */
    public String guardarContenido() {

        herramientaSeleccionar();

        Bitmap bm = getBitmapFromView(findViewById(R.id.exportar));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        bm.compress(Bitmap.CompressFormat.JPEG, 95, bytes);
        String rutaFoto = RUTA_FOTOS + File.separator + "saved_" + System.currentTimeMillis() + ".jpg";
        String res = "";

        File f = new File(rutaFoto);
        try {
            f.createNewFile();
            try (FileOutputStream fo = new FileOutputStream(f)) {
                fo.write(bytes.toByteArray());
            }
            res = rutaFoto;
            Toast.makeText(this, "Picture saved!", Toast.LENGTH_LONG).show();

            // The media scan lets the saved file show up in galleries. The completion callback
            // does nothing.
            MediaScannerConnection.scanFile(this, new String[]{res}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });

        } catch (IOException e) {
            Toast.makeText(this, "Error saving picutre", Toast.LENGTH_LONG).show();
        }

        return res;
    }


    /**
     * The bitmap matches the view's current size, so this must run after layout, because
     * createBitmap rejects a width or height of zero.
     */
    public static Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable =view.getBackground();
        if (bgDrawable!=null) {
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        }else{
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        }
        // draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }


    public void ocultarSubmenus() {
        findViewById(R.id.submenu_filtros).setVisibility(View.GONE);
    }

    /*** Acciones en fotos para aumentar mejorar el rendimiento ***/

    public void imgsToLow(){
        // Only children that are EdImageView are switched to the low state. Other children are
        // skipped.
        int numChilds = contenedor.getChildCount();
        for(int i=0;i<numChilds;i++){
            if(contenedor.getChildAt(i) instanceof EdImageView){
                ((EdImageView) contenedor.getChildAt(i)).setLow();
            }
        }
    }

    public void restaurarImgs(){
        int numChilds = contenedor.getChildCount();
        for(int i=0;i<numChilds;i++){
            if(contenedor.getChildAt(i) instanceof EdImageView){
                ((EdImageView) contenedor.getChildAt(i)).setOriginal();
            }
        }
    }

    public void compartir(String nImg) {

        // The share text is the configured message followed by "' #" and the app name.
        Uri imagen = Uri.parse("file://" + nImg);

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("image/jpg");
        intent.putExtra(Intent.EXTRA_STREAM, imagen);
        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.texto_compartir)+"' #"+ getResources().getString(R.string.app_name));

        startActivity(Intent.createChooser(intent, "Share"));
    }

    /**
     * Mirrors the background horizontally. background must already be set by addfotobackground.
     */
    public void voltearFondo(){
        Matrix matrix = new Matrix();

        matrix.preScale(-1.0f, 1.0f);

        background = Bitmap.createBitmap(background, 0, 0, background.getWidth(), background.getHeight(), matrix, true);

        Drawable ob = new BitmapDrawable(getResources(), background);
        contenedor.setBackgroundDrawable(ob);
    }

    public void girarFondo(){
        Matrix matrix = new Matrix();
        // setup rotation degree

        matrix.postRotate(90);
        // Each call rotates the background a further 90 degrees and swaps its sides, so 1080x1440
        // becomes 1440x1080.
        angulo = angulo + 90;

        background = Bitmap.createBitmap(background, 0, 0, background.getWidth(), background.getHeight(), matrix, true);

        Drawable ob = new BitmapDrawable(getResources(), background);
        contenedor.setBackgroundDrawable(ob);
    }
}

package es.taltelor.ma.valentine;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Menu extends Activity {

    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_menu);

        findViewById(R.id.boton_abrir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), 0);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(Menu.this, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Si se cancela no se abre nada y el menú se queda como estaba
        if (requestCode == 0 && resultCode == RESULT_OK) {
            Intent i = new Intent(this, Editor.class);
            i.putExtra("imagen", copiarFoto(this, data.getData()));
            startActivity(i);
        }
    }

    /**
     * Copia la foto elegida (content:// de una galería o file:// de un gestor de archivos) a un
     * fichero de la app. Como redimensionarFoto, devuelve la ruta aunque la copia haya fallado.
     */
    public static String copiarFoto(Context ctx, Uri uri) {
        File destino = new File(ctx.getFilesDir(), System.currentTimeMillis() + "_elegida.jpg");

        try (InputStream in = ctx.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(destino)) {
            byte[] buffer = new byte[8192];
            int leidos;
            while ((leidos = in.read(buffer)) > 0) {
                out.write(buffer, 0, leidos);
            }
        } catch (IOException e) {
            Log.e("", "aaa: Error copiando la foto desde la uri \"" + uri + "\". " + e.toString());
        }
        return destino.getPath();
    }
}

package es.taltelor.ma.valentine;

/**
 * Lo que el editor puede hacer con cada objeto del lienzo.
 */
public interface ObjetoEditorAcciones {

    /** Espejo horizontal; una segunda llamada deshace la primera. */
    void voltear();

    /** Gira el objeto sobre su centro hasta ese ángulo, en grados. */
    void rotar(double angulo);

    double getAngulo();

    /** También es el id de su vista en el contenedor. */
    int getIdentificador();
}

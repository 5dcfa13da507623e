package ec.gob.senescyt.sniese.commons.tests.helpers;

import java.lang.reflect.Field;

/**
 * Asigna por reflexión un campo declarado en la clase del objeto.
 */
public final class InicializadorPropiedades {

    private InicializadorPropiedades() {
    }

    public static void asignar(Object objeto, String campo, Object valor) throws NoSuchFieldException, IllegalAccessException {
        Field field = objeto.getClass().getDeclaredField(campo);
        field.setAccessible(true);
        field.set(objeto, valor);
    }
}

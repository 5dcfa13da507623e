/*
 * Test entity with a single name column; its id and the id generation come from EntidadBase.
 */
package ec.gob.senescyt.sniese.commons.ejemplo;

import ec.gob.senescyt.sniese.commons.core.EntidadBase;

import javax.persistence.Entity;

@Entity
public class Ejemplo extends EntidadBase {

    private String nombre;

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
}

/*
 * Mapped superclass that gives every subclass entity a Long primary key generated by the
 * persistence provider; the id stays null until the entity is saved.
 */
package ec.gob.senescyt.sniese.commons.core;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * Superclase de las entidades de los microservicios.
 */
@MappedSuperclass
public abstract class EntidadBase {

    @Id
    @GeneratedValue
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}

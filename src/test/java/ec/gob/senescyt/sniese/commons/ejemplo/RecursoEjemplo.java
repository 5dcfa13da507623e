/*
 * JSON resource at "ejemplos" for the example entity. It supports create, list with an optional
 * exact-name filter, update of one row by id, saving a list, and delete. Each method runs inside a
 * Dropwizard unit of work, so sesion() returns the session opened for that call. Delete
 * additionally requires the ADMIN role.
 */
package ec.gob.senescyt.sniese.commons.ejemplo;

import ec.gob.senescyt.sniese.commons.security.PrincipalProvider;

import io.dropwizard.hibernate.UnitOfWork;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Restrictions;

@Path("ejemplos")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class RecursoEjemplo {

    private final SessionFactory sessionFactory;
    private PrincipalProvider proveedorSeguridad = new PrincipalProvider();

    public RecursoEjemplo(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    @POST
    @UnitOfWork
    public Ejemplo crear(Ejemplo ejemplo) {
        // save assigns the generated id to this same object, so the returned entity carries the
        // new id that the tests read.
        sesion().save(ejemplo);
        return ejemplo;
    }

    @GET
    @UnitOfWork
    @SuppressWarnings("unchecked")
    public List<Ejemplo> listar(@QueryParam("nombre") String nombre) {
        Criteria criteria = sesion().createCriteria(Ejemplo.class);
        // Without the parameter every row is listed. With "nombre=uno" an equality restriction is
        // added, so of the rows "uno" and "dos" only one matches.
        if (nombre != null) {
            criteria.add(Restrictions.eq("nombre", nombre));
        }
        return criteria.list();
    }

    @PUT
    @Path("{id}")
    @UnitOfWork
    public Ejemplo actualizar(@PathParam("id") Long id, Ejemplo ejemplo) {
        // The id from the path overrides any id in the body. merge returns the persistent instance
        // with that id, not the argument.
        ejemplo.setId(id);
        return (Ejemplo) sesion().merge(ejemplo);
    }

    @PUT
    @UnitOfWork
    public List<Ejemplo> guardar(List<Ejemplo> ejemplos) {
        // saveOrUpdate inserts entities that have no id and updates those that have one; the same
        // list objects are returned.
        ejemplos.forEach(sesion()::saveOrUpdate);
        return ejemplos;
    }

    @DELETE
    @Path("{id}")
    @UnitOfWork
    public void eliminar(@PathParam("id") Long id) {
        // A role check inside the method, beyond the Shiro filters: a user without ADMIN gets 403
        // and nothing is deleted.
        if (!proveedorSeguridad.obtenerUsuarioAutenticado().hasRole("ADMIN")) {
            throw new WebApplicationException(Response.Status.FORBIDDEN);
        }
        sesion().delete(sesion().get(Ejemplo.class, id));
    }

    private Session sesion() {
        return sessionFactory.getCurrentSession();
    }
}

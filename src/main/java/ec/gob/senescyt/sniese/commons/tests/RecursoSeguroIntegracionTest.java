package ec.gob.senescyt.sniese.commons.tests;

import com.fasterxml.jackson.databind.ObjectMapper;

import ec.gob.senescyt.sniese.commons.filters.SeguridadDispatcherAdapter;
import ec.gob.senescyt.sniese.commons.filters.comandos.AutenticacionCommand;
import ec.gob.senescyt.sniese.commons.filters.comandos.AutenticacionCommandFactory;
import ec.gob.senescyt.sniese.commons.security.PrincipalProvider;
import ec.gob.senescyt.sniese.commons.security.shiro.AutenticacionTokenFilter;
import ec.gob.senescyt.sniese.commons.security.shiro.FiltroPermisos;
import ec.gob.senescyt.sniese.commons.tests.helpers.InicializadorPropiedades;

import io.dropwizard.jackson.Jackson;
import io.dropwizard.setup.Environment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Optional;
import java.util.Set;

import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.env.IniWebEnvironment;
import org.apache.shiro.web.util.WebUtils;
import org.junit.Before;
import org.mockito.Matchers;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.MockitoAnnotations;

public class RecursoSeguroIntegracionTest extends AbstractIntegrationTest {

  private static final ObjectMapper MAPPER = Jackson.newObjectMapper();
  @Mock
  protected PrincipalProvider principalProvider;
  /**
   * JUnit 4 creates a new instance per test method, so this is false at the start of every setUp.
   */
  private boolean estaConfigurada = false;

  public RecursoSeguroIntegracionTest(Class appClass) {
    super(appClass);
  }

  @Override
  @Before
  public void setUp() throws NoSuchFieldException, IllegalAccessException {
    // The parent's setUp must run first, because it provides the session. initMocks must run
    // before principalProvider is handed to any filter or resource.
    super.setUp();
    MockitoAnnotations.initMocks(this);
    Environment environment = getRule().getEnvironment();
    eliminarFiltroSeguridad(environment);
    sustituirProveedorDeUsuarioPorMock(environment);
    arreglandoPermisos(environment);
  }

  private void arreglandoPermisos(Environment environment) throws NoSuchFieldException, IllegalAccessException {
    // Throws if no Shiro web environment is registered. The cast assumes an INI-based one.
    IniWebEnvironment env = (IniWebEnvironment) WebUtils.getRequiredWebEnvironment(environment.getApplicationContext().getServletContext());
    mockFiltroPermisos(env);
    mockAutenticacionTokenFilter(env);
  }

  /**
   * Mocks the AutenticacionTokenFilter objects.
   *
   * @param env
   * @throws NoSuchFieldException
   * @throws IllegalAccessException
   */
  private void mockAutenticacionTokenFilter(IniWebEnvironment env) throws NoSuchFieldException, IllegalAccessException {
    // Looks up the filter named "auth" in the INI configuration. Its factory is replaced so that
    // any token yields a command whose ejecutar does nothing.
    AutenticacionTokenFilter filter = env.getObject("auth", AutenticacionTokenFilter.class);
    AutenticacionCommandFactory fabrica = Mockito.mock(AutenticacionCommandFactory.class);
    InicializadorPropiedades.asignar(filter, "fabrica", fabrica);
    AutenticacionCommand command = Mockito.mock(AutenticacionCommand.class);
    Mockito.when(fabrica.crearComando(Matchers.anyString())).thenReturn(command);
    Mockito.doNothing().when(command).ejecutar();
  }

  /**
   * Mocks the FiltroPermisos objects.
   *
   * @param env
   * @throws NoSuchFieldException
   * @throws IllegalAccessException
   */
  private void mockFiltroPermisos(IniWebEnvironment env) throws NoSuchFieldException, IllegalAccessException {
    // The "permisos" filter now reads the user from the mock, so roles come only from
    // configurarUsuarioConPermisos.
    FiltroPermisos permisosFilter = env.getObject("permisos", FiltroPermisos.class);
    InicializadorPropiedades.asignar(permisosFilter, "principalProvider", principalProvider);
  }

  /**
   * configura el objeto usuario con los permisos dados como argumentos.
   *
   * @param permisos permisos a configurar.
   */
  protected void configurarUsuarioConPermisos(String... permisos) throws IOException {
    // Unstubbed hasRole on a mock returns false, so only the listed roles are granted. With no
    // arguments the user has no roles. A later call replaces the returned user.
    Subject usuario = Mockito.mock(Subject.class);
    Mockito.when(principalProvider.obtenerUsuarioAutenticado()).thenReturn(usuario);
    for (String permiso : permisos) {
      Mockito.when(usuario.hasRole(permiso)).thenReturn(true);
    }
  }


  /**
   * A lo largo del test los recursos deberan utilizar el mock de proveedorseguridad.
   *
   * @param environment.
   */
  private void sustituirProveedorDeUsuarioPorMock(Environment environment) {
    try {
      verificarSustitucionDeProveedorDeSeguridad(environment);
    } catch (NoSuchFieldException e) {
      // Reflection failures stop setUp, so no test runs with the real provider.
      throw new IllegalStateException(e);
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Verifica si los recursos utilizaran el mock de proveedorseguridad, si no es asi lo sustituye, dejando su bandera en
   * estaConfigurada en true.
   *
   * @param environment.
   */
  private void verificarSustitucionDeProveedorDeSeguridad(Environment environment) throws NoSuchFieldException, IllegalAccessException {
    if (!estaConfigurada) {
      sustituirClasesConProveedorDeUsuario(environment);
      estaConfigurada = true;
    }
  }

  /**
   * Sustituye el proveedor de usuario en los singletons de Jersey que lo contengan.
   *
   * @param environment.
   */
  private void sustituirClasesConProveedorDeUsuario(Environment environment) throws NoSuchFieldException, IllegalAccessException {
    Set<Object> filtros = environment.jersey().getResourceConfig().getSingletons();
    for (Object filtro : filtros) {
      sustituirAtributoDeProveedorDeUsuario(filtro);
    }
  }

  /**
   * Sustituye a un atributo por el proveedor de usuario si es encontrado.
   *
   * @param filtro.
   */
  private void sustituirAtributoDeProveedorDeUsuario(Object filtro) throws NoSuchFieldException, IllegalAccessException {
    Field[] declaredFields = filtro.getClass().getDeclaredFields();
    for (Field field : declaredFields) {
      // Only fields declared on the concrete class count, and their type must be exactly
      // PrincipalProvider. The value is assigned to the matched field, whatever its name.
      if (field.getType() == PrincipalProvider.class) {
        InicializadorPropiedades.asignar(filtro, field.getName(), principalProvider);
      }
    }
  }

  private void eliminarFiltroSeguridad(Environment environment) {
    Set<Object> filtros = environment.jersey().getResourceConfig().getSingletons();
    Optional<Object> filtroDeSeguridad = obtenerFiltroPorTipo(filtros, SeguridadDispatcherAdapter.class);
    if (filtroDeSeguridad.isPresent()) {
      // Only the first matching filter is removed. The container is reloaded so Jersey rebuilds
      // without it.
      filtros.remove(filtroDeSeguridad.get());
      getRule().getEnvironment().getJerseyServletContainer().load();
    }
  }

  private Optional<Object> obtenerFiltroPorTipo(Set<Object> filtros, Class<?> tClass) {
    // isInstance also matches subclasses.
    return filtros.stream().filter(s -> tClass.isInstance(s)).findFirst();
  }
}

/*
 * Checks that a second copy of the screen, started while the first one is running and connected,
 * exits with status 1 and leaves the first one alive.
 */
package monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ArranqueTest {

    @Test
    void unaSegundaCopiaTerminaConEstado1() throws Exception {
        try (Entorno.Servidor servidor = new Entorno.Servidor()) {
            Entorno.preparar("IpPort=" + servidor.puerto());
            Process primera = Entorno.lanzar("ejecutarSinDescargar", "desarrollo");
            try {
                // Waiting for the first copy's greeting makes sure it is fully running before the
                // second copy is launched, so the two never race to start.
                servidor.aceptar();
                assertEquals("201Pantalla1", servidor.leer());
                Process segunda = Entorno.lanzar("ejecutarSinDescargar", "desarrollo");
                assertTrue(segunda.waitFor(30, TimeUnit.SECONDS));
                assertEquals(1, segunda.exitValue());
                assertTrue(primera.isAlive());
            } finally {
                // The first copy is killed in finally so it never outlives the test, even when an
                // assertion fails.
                primera.destroyForcibly().waitFor();
            }
        }
    }
}

/*
 * Runs the program with the argument desarrollo, with IpPort set to Entorno.puertoLibre() and the
 * secondary address set to a local test server. That server must take two connections: the first
 * sends no line and the second sends 201Pantalla1.
 */
package monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class SecundarioTest {

    @Test
    void sinPrincipalElCargadorYLaPantallaVanAlSecundario() throws Exception {
        try (Entorno.Servidor secundario = new Entorno.Servidor()) {
            Entorno.preparar("IpPort=" + Entorno.puertoLibre(), "IpServidorSec=127.0.0.1",
                    "IpPortSec=" + secundario.puerto());
            Main.main(new String[] {"desarrollo"});
            secundario.aceptar();
            assertNull(secundario.leer());
            secundario.aceptar();
            assertEquals("201Pantalla1", secundario.leer());
        }
    }
}

/*
 * Checks the screen's handshake with a fake queue server and that a 202 call appears as visible
 * text.
 */
package monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class ConexionTest {

    @Test
    void seAnunciaContestaYMuestraLaLlamada() throws Exception {
        try (Entorno.Servidor servidor = new Entorno.Servidor()) {
            Entorno.preparar("IpPort=" + servidor.puerto());
            Entorno.arrancar();
            servidor.aceptar();
            assertEquals("201Pantalla1", servidor.leer());
            servidor.enviar("204");
            // esperar skips the 299 lines that repeat every cycle, so the reply to 204 is found
            // wherever it falls.
            assertEquals("210Pantalla1", servidor.esperar("210"));
            assertEquals("299Pantalla1", servidor.esperar("299"));
            servidor.enviar("202Ana|A-12|3|SALA1|10:30|Consulta 2");
            // Only some fields of the 202 line are expected on screen: the ticket, the desk, the
            // appointment time and the last field, the middle two with their labels.
            Entorno.esperar(() -> Entorno.textos().containsAll(
                    List.of("A-12", "Mesa: 3", "Cita: 10:30", "Consulta 2")));
        }
    }
}

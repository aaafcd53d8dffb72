/*
 * Starts the screen with a traduccion.txt that holds only mesa = "Puesto", sends a 202 message and
 * waits for the texts "Puesto: 5" and "Cita: 11:00". Afterwards the file must also hold horaCita =
 * "Cita: ", the key it lacked, and logs\monitor.log.0, deleted at the start, must exist again.
 */
package monitor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

class TraduccionTest {

    @Test
    void laTraduccionLocalSeCompletaConLaDelJarYSeUsa() throws Exception {
        File log = new File("logs\\monitor.log.0");
        log.delete();
        Path traduccion = Paths.get("traduccion.txt");
        Files.write(traduccion, List.of("mesa = \"Puesto\""));
        try (Entorno.Servidor servidor = new Entorno.Servidor()) {
            Entorno.preparar("IpPort=" + servidor.puerto());
            Entorno.arrancar();
            servidor.aceptar();
            servidor.enviar("202Ana|A-3|5|SALA1|11:00|Consulta 1");
            Entorno.esperar(() -> Entorno.textos().containsAll(List.of("Puesto: 5", "Cita: 11:00")));
        } finally {
            // The file is read and deleted before the assertion, so a failing assertion still
            // leaves no file behind.
            List<String> lineas = Files.readAllLines(traduccion);
            Files.delete(traduccion);
            assertTrue(lineas.containsAll(List.of("mesa = \"Puesto\"", "horaCita = \"Cita: \"")));
        }
        assertTrue(log.exists());
    }
}

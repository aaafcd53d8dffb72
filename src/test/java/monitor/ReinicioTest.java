/*
 * Sends the urgent-shutdown command to a screen running as its own process and checks that it
 * exits with status 0. It also checks that the screen wrote arrancar.vbs and passed it to CSCRIPT,
 * whose stub logs the call in cscript.log.
 */
package monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ReinicioTest {

    @Test
    void cierreUrgenteEscribeYLanzaArrancarVbs() throws Exception {
        File script = new File("arrancar.vbs");
        File cscript = new File("cscript.log");
        // The old script and log are deleted so that the checks below only see files written in
        // this run.
        script.delete();
        cscript.delete();
        try (Entorno.Servidor servidor = new Entorno.Servidor()) {
            Entorno.preparar("IpPort=" + servidor.puerto());
            Process pantalla = Entorno.lanzar("ejecutarSinDescargar", "desarrollo");
            try {
                servidor.aceptar();
                assertEquals("201Pantalla1", servidor.leer());
                servidor.enviar("080ENCENDIDO_INMEDIATO");
                assertTrue(pantalla.waitFor(30, TimeUnit.SECONDS));
                assertEquals(0, pantalla.exitValue());
            } finally {
                pantalla.destroyForcibly().waitFor();
            }
        }
        // The script is expected to open with a pause of 3000 ms.
        assertEquals("WScript.sleep 3000", Files.readAllLines(script.toPath()).get(0));
        assertEquals("arrancar.vbs", Files.readAllLines(cscript.toPath()).get(0));
    }
}

package monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class ReinicioTest {

    @Test
    void cierreUrgenteCierraLaConexionYEscribeArrancarVbs() throws Exception {
        File script = new File("arrancar.vbs");
        script.delete();
        try (Entorno.Servidor servidor = new Entorno.Servidor()) {
            Entorno.preparar("IpPort=" + servidor.puerto());
            Process pantalla = Entorno.lanzar("ejecutarSinDescargar", "desarrollo");
            try {
                servidor.aceptar();
                assertEquals("201Pantalla1", servidor.leer());
                servidor.enviar("080ENCENDIDO_INMEDIATO");
                while (servidor.leer() != null) { }
                Entorno.esperar(() -> script.length() > 0);
                assertEquals("WScript.sleep 3000", Files.readAllLines(script.toPath()).get(0));
            } finally {
                pantalla.destroyForcibly().waitFor();
            }
        }
    }
}

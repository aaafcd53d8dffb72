/*
 * Starts the screen in this JVM with a two-line banner file and a banner share of 20 percent, then
 * drives the banner's message list through a fake queue server. 218 adds a message and 219 removes
 * the one named. 219TODOS empties the list and hides the banner until its height drops to zero.
 */
package monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

class BannerTest {

    @Test
    void elBannerTomaSuPorcentajeYSeOcultaVacio() throws Exception {
        // The empty second line is expected not to count, so the banner starts with one message.
        Files.write(Paths.get("MensajesBanner.txt"), List.of("Bienvenidos", ""));
        try (Entorno.Servidor servidor = new Entorno.Servidor()) {
            Entorno.preparar("IpPort=" + servidor.puerto(), "PorcentajePantallaBanner=20");
            Ventana ventana = Entorno.arrancar();
            Container contenido = ventana.getContentPane();
            Component banner = contenido.getComponent(1);
            Entorno.esperar(() -> !ventana.bannerOculto && banner.getHeight() > 0);
            // Twenty percent is a fifth of the content height; the tolerance of 1 absorbs integer
            // rounding, for example 583 / 5 = 116 against a banner of 117.
            assertEquals(contenido.getHeight() / 5, banner.getHeight(), 1);
            assertEquals(1, ventana.bg.numeroMensajes());

            servidor.aceptar();
            servidor.enviar("218Cerrado el viernes");
            Entorno.esperar(() -> ventana.bg.numeroMensajes() == 2);
            servidor.enviar("219Bienvenidos");
            Entorno.esperar(() -> ventana.bg.numeroMensajes() == 1);
            servidor.enviar("219TODOS");
            Entorno.esperar(() -> ventana.bannerOculto);
            Entorno.esperar(() -> banner.getHeight() == 0);
        } finally {
            // The banner file sits in the shared working folder, so it is deleted even when the
            // test fails.
            Files.delete(Paths.get("MensajesBanner.txt"));
        }
    }
}

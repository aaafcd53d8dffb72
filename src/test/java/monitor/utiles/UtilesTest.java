/*
 * Checks helpers one at a time: Global.split and file reading, the banner's bitmap width after a
 * resize, the short location of a datosMensaje and the five-minute expiry in colaRecuerdo.
 */
package monitor.utiles;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class UtilesTest {

    @Test
    void splitConservaCamposVaciosMenosElUltimo() {
        // Inner empty fields are kept, a trailing separator adds no field, and an empty string
        // gives no fields at all.
        assertArrayEquals(new String[] {"a", "", "b"}, Global.split("a||b", '|'));
        assertArrayEquals(new String[] {"a", "b"}, Global.split("a|b|", '|'));
        assertArrayEquals(new String[0], Global.split("", '|'));
    }

    @Test
    void ficheros() throws Exception {
        File texto = new File("texto.txt");
        Files.writeString(texto.toPath(), "Cerrado el sábado\n");
        // Files.writeString writes UTF-8, so FileReadAllText must read UTF-8 for the á to come
        // back unchanged.
        assertEquals("Cerrado el sábado\n", Global.FileReadAllText(texto));
        texto.delete();
        // When the folder does not exist, the bare file name comes back.
        assertEquals("Notify.wav", Global.buscarFichero("carpetaQueNoExiste", "Notify.wav"));
    }

    @Test
    void alCambiarDeTamanoElBannerDibujaConLaFuenteNueva() throws Exception {
        BannerGrafico banner = new BannerGrafico(null);
        JFrame marco = new JFrame();
        marco.setLayout(null);
        marco.add(banner);
        SwingUtilities.invokeAndWait(() -> {
            marco.setSize(800, 400);
            marco.setVisible(true);
            banner.setSize(300, 40);
            // onResized runs once before any text exists, and again at the larger size after start
            // and stop.
            banner.onResized();
            banner.addText("Bienvenidos");
            banner.start();
            banner.stop();
            banner.setSize(600, 120);
            banner.onResized();
        });
        // The width after the second resize must equal the width from a fresh regenerarBitmaps, so
        // the resize already rebuilt the bitmap as a full rebuild would.
        int ancho = banner.mensajeActual.anchoImagen;
        banner.regenerarBitmaps();
        assertEquals(banner.mensajeActual.anchoImagen, ancho);
        marco.dispose();
    }

    @Test
    void localizacionCorta() {
        // Consulta keeps its first six letters, Planta 12 becomes Pl.12, and an empty location
        // becomes " " in both fields.
        assertEquals("Consul", mensaje("Consulta").localizacionCorta);
        assertEquals("Pl.12", mensaje("Planta 12").localizacionCorta);
        datosMensaje vacio = mensaje("");
        assertEquals(" ", vacio.localizacion);
        assertEquals(" ", vacio.localizacionCorta);
    }

    @Test
    void losRecordatoriosCaducanALosCincoMinutos() {
        colaRecuerdo recuerdo = new colaRecuerdo();
        datosMensaje viejo = mensaje("Consulta");
        // 301000 ms is 5 min 1 s, just past the limit, so only the newer message is left.
        viejo.fecha = new Date(System.currentTimeMillis() - 301000);
        recuerdo.encola(viejo);
        recuerdo.encola(mensaje("Planta 2"));
        recuerdo.borrarMensajesCaducados();
        assertEquals(1, recuerdo.size());
        assertEquals("Planta 2", recuerdo.get(0).localizacion);
    }

    static datosMensaje mensaje(String localizacion) {
        return new datosMensaje("3", "Ana", "A-12", "SALA1", "10:30", localizacion);
    }
}

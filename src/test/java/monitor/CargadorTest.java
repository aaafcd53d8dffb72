/*
 * Runs the loader as a separate process against the stub queue server, which serves the files in
 * servido and prints each request it receives. Before each test servido is emptied and given a
 * copy of Monitor.jar with the same modification time, so by default the loader finds itself up to
 * date. cargar launches the loader and waits for the server to print the given lines in order. The
 * other tests change the served files to force either a jar update or a package extraction.
 */
package monitor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** El cargador contra el servidor de colas de stubs/, que sirve los ficheros de servido/ */
class CargadorTest {
    final File servido = new File("servido");
    final File jarServido = new File(servido, "Monitor.jar");

    @BeforeEach
    void servirElMismoJar() throws Exception {
        Entorno.preparar();
        servido.mkdirs();
        for (File f : servido.listFiles())
            f.delete();
        Files.copy(new File("Monitor.jar").toPath(), jarServido.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Files.copy without COPY_ATTRIBUTES gives the copy a fresh modification time; restoring
        // the original time makes the served jar look identical to the local one.
        jarServido.setLastModified(new File("Monitor.jar").lastModified());
    }

    /** Arranca el cargador y espera a que el servidor muestre estas lineas, en orden */
    void cargar(String... lineas) throws Exception {
        try (Entorno.ServidorColas servidor = new Entorno.ServidorColas(servido)) {
            Entorno.preparar("IpPort=" + servidor.puerto);
            Process cargador = Entorno.lanzar("desarrollo");
            try {
                for (String linea : lineas)
                    servidor.esperar(linea);
            } finally {
                // The loader keeps running once the screen starts, so it is killed after the
                // expected lines appear or the wait fails.
                cargador.destroyForcibly().waitFor();
            }
        }
    }

    @Test
    void alDiaArrancaLaPantalla() throws Exception {
        cargar("889monitor", "8803", "201Pantalla1");
    }

    @Test
    void otraVersionDescargaElJarYLoInstala() throws Exception {
        File temporal = new File("FicheroTemporal.jar");
        File cscript = new File("cscript.log");
        temporal.delete();
        cscript.delete();
        // A different modification time makes the served jar look like another version.
        jarServido.setLastModified(1600000000000L);
        try (Entorno.ServidorColas servidor = new Entorno.ServidorColas(servido)) {
            Entorno.preparar("IpPort=" + servidor.puerto);
            Process cargador = Entorno.lanzar("desarrollo");
            // In this case the loader is expected to end on its own with status 0 after handing
            // the install over to InstalaJAR.vbs.
            assertTrue(cargador.waitFor(30, TimeUnit.SECONDS));
            assertEquals(0, cargador.exitValue());
        }
        assertArrayEquals(Files.readAllBytes(jarServido.toPath()), Files.readAllBytes(temporal.toPath()));
        // The downloaded jar must carry the served file's modification time, not the time it was
        // written.
        assertEquals(1600000000000L, temporal.lastModified());
        assertTrue(Files.readString(new File("InstalaJAR.vbs").toPath()).contains("FicheroTemporal.jar"));
        // cscript.log comes from the CSCRIPT stub, which lanzar puts first on the PATH; its first
        // line is the script the stub was asked to run.
        assertEquals("InstalaJAR.vbs", Files.readAllLines(cscript.toPath()).get(0));
    }

    @Test
    void losPaquetesSeExtraenSinSalirDeSuCarpeta() throws Exception {
        File leeme = new File("leeme.txt");
        File autorun = new File("autorun.hecho");
        File fuera = new File("../fuera.txt");
        for (File f : new File[] {leeme, autorun, fuera, new File("paquete.zip")})
            f.delete();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(servido, "paquete.zip")))) {
            // The manifest sets the current folder as the extraction root and gives a command to
            // run once the files are out.
            entrada(zip, "Manifiesto", "raiz=.\\\r\nautorun=touch autorun.hecho\r\n");
            entrada(zip, "leeme.txt", "Nuevos carteles");
            // An entry named with ../ points outside the working folder and must not be written
            // there.
            entrada(zip, "../fuera.txt", "No debe salir");
        }
        cargar("883paquete.zip", "885paquete.zip", "201Pantalla1");
        assertEquals("Nuevos carteles", Files.readString(leeme.toPath()));
        assertTrue(autorun.exists());
        assertFalse(fuera.exists());
        // The extracted package keeps the modification time of the file in servido.
        assertEquals(new File(servido, "paquete.zip").lastModified(), new File("paquete.zip").lastModified());
    }

    static void entrada(ZipOutputStream zip, String nombre, String texto) throws Exception {
        zip.putNextEntry(new ZipEntry(nombre));
        zip.write(texto.getBytes());
        zip.closeEntry();
    }
}

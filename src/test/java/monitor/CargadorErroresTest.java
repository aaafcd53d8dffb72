/*
 * Runs the loader inside this JVM and checks two failure paths: no server answering on the port,
 * and a download whose checksum does not match. In both cases the loader window must show a
 * message, and closing the window must request exit status -1. cerrar captures that status through
 * Entorno's exit trap. soltar removes the trap after each test so that System.exit behaves
 * normally again.
 */
package monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import cargador.CargadorCliente;

/** Cuando el cargador no puede seguir, lo dice en su ventana y al cerrarla termina con -1 */
class CargadorErroresTest {

    @AfterEach
    void soltar() {
        Entorno.soltarSalida();
    }

    @Test
    void sinServidorAvisaYAlCerrarTerminaConMenosUno() throws Exception {
        // puertoLibre returns a port with no listener, so the loader's connection is refused.
        Entorno.preparar("IpPort=" + Entorno.puertoLibre());
        Main.main(new String[] {"desarrollo"});
        CargadorCliente cargador = Entorno.ventana(CargadorCliente.class);
        JTextArea memo = Entorno.componente(cargador.getContentPane(), JTextArea.class);
        Entorno.esperar(() -> memo.getText().contains("no contesta"));
        cerrar(cargador);
    }

    @Test
    void unaSumaMalBorraElFicheroYPideCerrar() throws Exception {
        // Here preparar only lays down Monitor.jar and the base ini; the loader takes its settings
        // from conf.
        Entorno.preparar();
        try (Entorno.Servidor servidor = new Entorno.Servidor()) {
            cargador.Configuracion conf = new cargador.Configuracion();
            conf.fichero = "Monitor.jar";
            conf.tipoCliente = "3";
            conf.ipServidor = "127.0.0.1";
            conf.ipPort = servidor.puerto();
            CargadorCliente cargador = new CargadorCliente(conf, () -> { });
            SwingUtilities.invokeLater(() -> cargador.lanzar(""));
            servidor.aceptar();
            assertEquals("889monitor", servidor.leer());
            servidor.enviar("883");
            assertEquals("8803", servidor.leer());
            servidor.enviar("8801");
            assertEquals("8813", servidor.leer());
            // The 5 matches the five bytes of hola!, which are then written raw and without a
            // newline; the test expects them not to match the checksum 12345.
            servidor.enviar("8815|12345");
            assertEquals("8823", servidor.leer());
            servidor.salida.print("hola!");
            servidor.salida.flush();

            JTextArea memo = Entorno.componente(cargador.getContentPane(), JTextArea.class);
            Entorno.esperar(() -> memo.getText().contains("Cierre esta ventana"));
            assertFalse(memo.getText().contains("CRC OK"));
            // The temporary jar received before the mismatch must be gone afterwards.
            assertFalse(new File("FicheroTemporal.jar").exists());
            cerrar(cargador);
        }
    }

    static void cerrar(CargadorCliente cargador) throws Exception {
        // The trap is set just before closing, so the status it records is the one the close
        // triggers.
        Entorno.atraparSalida();
        SwingUtilities.invokeAndWait(() ->
                cargador.dispatchEvent(new WindowEvent(cargador, WindowEvent.WINDOW_CLOSING)));
        // estadoSalida keeps only the first status requested, so a later exit call cannot hide the
        // -1.
        Entorno.esperar(() -> Integer.valueOf(-1).equals(Entorno.estadoSalida));
    }
}

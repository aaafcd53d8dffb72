/*
 * Drops the server connection under a running screen and checks that a reconnect dialog appears.
 * The dialog must close by itself when a server comes back on the same port. Pressing the first
 * button of a later dialog must bring up a notice naming the server and end the program with
 * status -1.
 */
package monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JButton;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

class ReconexionTest {

    @Test
    void reconectaCuandoVuelveElServidorYCancelarTermina() throws Exception {
        int puerto;
        try (Entorno.Servidor servidor = new Entorno.Servidor()) {
            puerto = servidor.puerto();
            Entorno.preparar("IpPort=" + puerto);
            Entorno.arrancar();
            servidor.aceptar();
            assertEquals("201Pantalla1", servidor.leer());
        }
        // Leaving the try closes the server and the connection, which should bring up the
        // reconnect dialog.
        FormReconectar dialogo = Entorno.ventana(FormReconectar.class);
        // The new server listens on the same port, which is the port the screen has in its ini.
        try (Entorno.Servidor servidor = new Entorno.Servidor(puerto)) {
            servidor.aceptar();
            assertEquals("201Pantalla1", servidor.leer());
            Entorno.esperar(() -> !dialogo.isShowing());
        }

        try {
            // Closing the second server drops the connection again, so a fresh dialog is expected.
            FormReconectar otro = Entorno.ventana(FormReconectar.class);
            Entorno.atraparSalida();
            Entorno.componente(otro.getContentPane(), JButton.class).doClick();
            JOptionPane aviso = Entorno.componente(
                    Entorno.ventana(javax.swing.JDialog.class).getContentPane(), JOptionPane.class);
            assertEquals("No se puede conectar con el servidor 127.0.0.1", aviso.getMessage());
            // The exit status is awaited only after the notice has been dismissed.
            javax.swing.SwingUtilities.getWindowAncestor(aviso).dispose();
            Entorno.esperar(() -> Integer.valueOf(-1).equals(Entorno.estadoSalida));
        } finally {
            Entorno.soltarSalida();
        }
    }
}

/*
 * Presses real keys with java.awt.Robot on the running screen, so the test needs a display. Q must
 * end the program with exit status 0, read from Entorno.estadoSalida, once
 * ConfiguracionMonitor.ini holds altoTipo=110.0. Then two + presses and one − press on the numeric
 * keypad must bring the window's conf.altoTipo to 111.0 and save it.
 */
package monitor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/** Teclas pulsadas de verdad (java.awt.Robot) sobre la pantalla en marcha */
class TeclasTest {
    final Path ini = Paths.get("ConfiguracionMonitor.ini");

    @Test
    void qCierraGuardandoYMasMenosCambianElTipo() throws Exception {
        try (Entorno.Servidor servidor = new Entorno.Servidor()) {
            Entorno.preparar("IpPort=" + servidor.puerto());
            Entorno.arrancar();
            Robot robot = new Robot();
            Entorno.atraparSalida();
            pulsar(robot, KeyEvent.VK_Q);
            Entorno.esperar(() -> Integer.valueOf(0).equals(Entorno.estadoSalida));
            assertTrue(Files.readAllLines(ini).contains("altoTipo=110.0"));

            pulsar(robot, KeyEvent.VK_ADD);
            pulsar(robot, KeyEvent.VK_ADD);
            // The three presses make one net step up, from 110.0 to 111.0, so each press moves the
            // value by 1.
            pulsar(robot, KeyEvent.VK_SUBTRACT);
            Entorno.esperar(() -> Entorno.ventana(Ventana.class).conf.altoTipo == 111.0f);
            assertTrue(Files.readAllLines(ini).contains("altoTipo=111.0"));
        } finally {
            Entorno.soltarSalida();
        }
    }

    static void pulsar(Robot robot, int tecla) {
        robot.keyPress(tecla);
        robot.keyRelease(tecla);
        // Waits until the AWT event queue is empty, so each press is handled before the next one
        // starts.
        robot.waitForIdle();
    }
}

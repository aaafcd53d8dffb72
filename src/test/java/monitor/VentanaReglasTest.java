/*
 * Builds one Ventana on the configuration from Main.dobleMonitor(), with SALA1 as the only valid
 * room, and checks its rules directly. It covers how the grid of earlier tickets is filled and
 * paged, which rooms Alta accepts, and how Baja removes a reminder.
 */
package monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsConfiguration;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import monitor.utiles.datosMensaje;

/** Reglas de la ventana, sin conectar ni arrancar su bucle */
class VentanaReglasTest {
    static Ventana ventana;

    @BeforeAll
    static void crear() throws Exception {
        Entorno.preparar("salasValidas=SALA1");
        Configuracion.instanciaUnica().cargar();
        GraphicsConfiguration gc = Main.dobleMonitor();
        ventana = new Ventana(gc);
        ventana.ajustar(gc);
    }

    @Test
    void ultimosTicketsAlternanDesdeElPrimeroYLosQuinceUltimos() {
        StringBuilder tickets = new StringBuilder();
        for (char cola = 'A'; cola <= 'T'; cola++) {
            // Builds A-1=B-2=…=T-20=, twenty tickets with one per queue.
            tickets.append(cola).append('-').append(cola - 'A' + 1).append('=');
            ventana.colasConPendientes.add(String.valueOf(cola));
        }
        ventana.listaTickets.actualizarListaPendientes(tickets.toString());
        assertTrue(ventana.actualizarGridAnteriores());
        assertEquals("A-1", ventana.gridAnt.getValueAt(0, 0));
        // The grid has 15 cells, 5 rows by 3, filled row by row: cell (4,2) is index 4*3+2 = 14,
        // the 15th ticket, O-15.
        assertEquals("O-15", ventana.gridAnt.getValueAt(4, 2));
        assertTrue(ventana.actualizarGridAnteriores());
        // The second call pages on to the last 15 tickets, F-6 to T-20.
        assertEquals("F-6", ventana.gridAnt.getValueAt(0, 0));
        assertEquals("T-20", ventana.gridAnt.getValueAt(4, 2));

        ventana.colasConPendientes.retainAll(List.of("A", "B"));
        assertTrue(ventana.actualizarGridAnteriores());
        // With only queues A and B left, B-2 sits in (0,1) and the next cell is a blank " ".
        assertEquals("B-2", ventana.gridAnt.getValueAt(0, 1));
        assertEquals(" ", ventana.gridAnt.getValueAt(0, 2));
        ventana.colasConPendientes.clear();
        assertFalse(ventana.actualizarGridAnteriores());
    }

    @Test
    void soloSalasValidasYUnRecordatorioPorMesa() {
        // sala1 is accepted for SALA1, so the room check ignores case; SALA2 is not a valid room,
        // so that message is dropped.
        ventana.Alta("Ana|A-1|3|sala1|10:00|Consulta 1");
        ventana.Alta("Eva|B-2|4|SALA2|10:05|Consulta 2");
        assertEquals(1, ventana.inmediata.size());
        ventana.nuevoRecuerdo("Luis|C-3|3|SALA1|10:10|Consulta 1");
        assertEquals(1, ventana.recuerdo.size());
        assertEquals("C-3", ((datosMensaje) ventana.recuerdo.siguiente()).tiket);
        ventana.Baja("3|Luis");
        assertEquals(0, ventana.recuerdo.size());
    }
}

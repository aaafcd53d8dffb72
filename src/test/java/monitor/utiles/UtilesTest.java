package monitor.utiles;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;

import org.junit.jupiter.api.Test;

class UtilesTest {

    @Test
    void splitConservaCamposVaciosMenosElUltimo() {
        assertArrayEquals(new String[] {"a", "", "b"}, Global.split("a||b", '|'));
        assertArrayEquals(new String[] {"a", "b"}, Global.split("a|b|", '|'));
        assertArrayEquals(new String[0], Global.split("", '|'));
    }

    @Test
    void localizacionCorta() {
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

/*
 * Loads a hand-written ConfiguracionMonitor.ini and checks how its values are read, replaced by
 * defaults or held within limits. It then saves the file and checks that the leading comment and
 * FicheroEjecucion are kept and that a value absent from the file is written out.
 */
package monitor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

class ConfiguracionTest {

    @Test
    void valoresPorDefectoLimitesYGuardado() throws Exception {
        Path ini = Paths.get("ConfiguracionMonitor.ini");
        // Several lines are malformed or out of range on purpose: segundosPanel=2 comes back as
        // 4000 ms, the two-part colorBanda2 falls back to 220,220,220, numFilas=seis yields 6, and
        // reproducirVoz=true is not taken as on while reproducirSonido=SI is.
        Files.write(ini, List.of("# Pantalla de prueba", "IpServidor=colas.local", "IpPort=6000",
                "segundosPanel=2", "colorBanda1=10, 20, 30", "colorBanda2=1,2", "salasValidas=sala1, Sala2",
                "reproducirVoz=true", "reproducirSonido=SI", "numFilas=seis",
                "FicheroEjecucion=javaw -Dmodo=rapido -jar monitor.jar"));
        Configuracion conf = Configuracion.instanciaUnica();
        conf.cargar();

        assertEquals("colas.local", conf.ipServidorSec);
        assertEquals(6000, conf.ipPortSec);
        assertFalse(conf.usandoUDP);
        assertEquals(4000, conf.milisegPanel);
        assertEquals(new Color(220, 220, 220), conf.colorBanda2);
        assertEquals(conf.colorBanda2, conf.colorBanda3);
        assertEquals(new Color(10, 20, 30), conf.colorBanda4);
        // Room names are upper-cased and split on commas without trimming, so the space before
        // Sala2 remains.
        assertArrayEquals(new String[] {"SALA1", " SALA2"}, conf.salasValidas);
        assertFalse(conf.vozActivada);
        assertTrue(conf.sonidoActivado);
        assertEquals(6, conf.numFilas);
        // The file has no name line, so the default name is expected.
        assertEquals("Sin especificar", conf.nombreMonitor);
        // ficheroEjecucion is static and is read on the class, not on the instance.
        assertEquals("javaw -Dmodo=rapido -jar monitor.jar", Configuracion.ficheroEjecucion);

        conf.guardar();
        List<String> guardado = Files.readAllLines(ini);
        assertEquals("# Pantalla de prueba", guardado.get(0));
        // altoTipo does not appear in the written file, yet the save writes it out with the value
        // 110.0.
        assertTrue(guardado.contains("altoTipo=110.0"));
        assertTrue(guardado.contains("FicheroEjecucion=javaw -Dmodo=rapido -jar monitor.jar"));
    }
}

package monitor.datos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TablaColasTest {

    @Test
    void laSalaDeEsperaSaleDelCampo13() {
        TablaColas tabla = TablaColas.getTablaColas();
        // Un registro que no se puede leer no se guarda: sin nombre romperia las busquedas siguientes
        assertNull(tabla.nuevoRegistro("x|C|Caja"));
        assertEquals(" ", tabla.nuevoRegistro("1|A|Caja|0|5|1|x|0|0|x|x|SALA1|x|null|0").salaEspera);
        assertEquals("SALA2", tabla.nuevoRegistro("2|B|Caja|0|5|1|x|1|0|x|x|null|x|SALA2|0").salaEspera);
        assertTrue(tabla.esCitaPrevia("b"));
    }
}

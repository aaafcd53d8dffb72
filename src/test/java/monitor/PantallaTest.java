/*
 * Starts a single screen in this JVM for every test, with two generated posters, a 4-second panel
 * and tickets alternating with posters, all driven through one fake queue server. Each test sends
 * protocol lines and then waits on the visible texts or on the window's fields. The tests cover
 * reminders (205, removed by 203), last tickets of queues with pending work (206 and 207), poster
 * rotation in name order, and queue records (404). The server and the screen stay up across tests,
 * so window and queue state carries over from one test to the next.
 */
package monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import monitor.datos.TablaColas;

/** Tarjetas de la pantalla en marcha: recordatorios, ultimos tickets, carteles y registros de colas */
class PantallaTest {
    static Entorno.Servidor servidor;
    static Ventana ventana;

    @BeforeAll
    static void arrancar() throws Exception {
        File recursos = new File("Recursos");
        recursos.mkdirs();
        // Old jpg files from earlier runs are deleted so that only the two posters written below
        // are found.
        for (File f : recursos.listFiles((d, n) -> n.endsWith(".jpg")))
            f.delete();
        // 2.jpg is written before 1.jpg, so the expected order can only come from the names and
        // not from creation order.
        cartel(new File(recursos, "2.jpg"), Color.BLUE);
        cartel(new File(recursos, "1.jpg"), Color.RED);
        servidor = new Entorno.Servidor();
        Entorno.preparar("IpPort=" + servidor.puerto(), "segundosPanel=4", "AlternarTiquesYCarteles=si");
        ventana = Entorno.arrancar();
        // The screen's connection is taken from the backlog; its greeting is left unread.
        servidor.aceptar();
    }

    @AfterAll
    static void parar() throws Exception {
        servidor.close();
    }

    @Test
    void recordatoriosAlternanConCartelesYSeQuitanPorMesa() {
        servidor.enviar("205Luis|B-7|4|SALA1|10:45|Planta 2");
        // The reminder shows the desk as Mesa 4 and shortens Planta 2 to Pl.2.
        Entorno.esperar(() -> Entorno.textos().containsAll(List.of("B-7", "Mesa 4", "Pl.2")));
        // The poster panel must show and then the reminder must return, since reminders and
        // posters take turns.
        Entorno.esperar(() -> anuncio().isShowing());
        Entorno.esperar(() -> Entorno.textos().contains("B-7"));
        // 203 with desk 4 and the name removes the reminder for that desk.
        servidor.enviar("2034|Luis");
        Entorno.esperar(() -> ventana.recuerdo.size() == 0);
    }

    @Test
    void ultimosTicketsSoloDeColasConPendientes() {
        // Queue A has 3 pending and C has none, so of the last tickets A-12 and C-5 only A-12
        // qualifies.
        servidor.enviar("206A=3|C=0");
        servidor.enviar("207A-12=C-5");
        Entorno.esperar(() -> ventana.listaTickets.generarDatosParaMostrar(ventana.colasConPendientes).length == 1);
        // The last-tickets card is not shown before the first reminder time.
        assertFalse(Entorno.textos().contains("ULTIMOS TICKETS"));
        ventana.tiempoProximoRecuerdo = 0;   // como si hubiera pasado el primer minuto
        Entorno.esperar(() -> Entorno.textos().containsAll(List.of("ULTIMOS TICKETS", "A-12")));
        assertFalse(Entorno.textos().contains("C-5"));
    }

    @Test
    void cartelesEnOrdenDeNombreUnoPorCiclo() throws Exception {
        PanelAnuncio panel = anuncio();
        // The list holds paths, so only the file names are compared.
        assertEquals(List.of("1.jpg", "2.jpg"), panel.tablaFicherosImagen.stream()
                .map(r -> new File(r).getName()).collect(Collectors.toList()));
        // The background must turn red and then stop being red, which shows the posters changing
        // one per cycle.
        Entorno.esperar(() -> rojo(panel.fondo));
        Entorno.esperar(() -> !rojo(panel.fondo));

        // Sin carteles en RutaRecursos se usa el cartel en blanco de Monitor.jar
        new File("Recursos/1.jpg").delete();
        new File("Recursos/2.jpg").delete();
        PanelAnuncio vacio = new PanelAnuncio();
        assertEquals(1, vacio.tablaFicherosImagen.size());
        // With no posters, the blank cartelCERO.jpg is found in Recursos; its pixel at 5,5 is
        // white once the alpha bits are masked off.
        assertEquals(0xFFFFFF, ImageIO.read(new File("Recursos/cartelCERO.jpg")).getRGB(5, 5) & 0xFFFFFF);
    }

    @Test
    void registrosDeColasYFinDeRegistros() {
        // A 404 record for queue Q that names SALA3 as its waiting room.
        servidor.enviar("4041|Q|Caja|0|5|1|x|0|0|x|x|x|x|SALA3|0");
        Entorno.esperar(() -> TablaColas.getTablaColas().buscar("Q"));
        assertEquals("SALA3", TablaColas.getTablaColas().getSalaEspera());
        servidor.enviar("206Q=2");
        Entorno.esperar(() -> ventana.colasConPendientes.contains("Q"));
        servidor.enviar("404FIN_REGISTROS");
        // FIN_REGISTROS empties the pending set but keeps the queue record.
        Entorno.esperar(() -> ventana.colasConPendientes.isEmpty());
        assertTrue(TablaColas.getTablaColas().buscar("Q"));
    }

    static PanelAnuncio anuncio() {
        return Entorno.componente(ventana.getContentPane(), PanelAnuncio.class);
    }

    static boolean rojo(BufferedImage imagen) {
        Color c = new Color(imagen.getRGB(5, 5));
        // JPEG compression shifts colours slightly, so red is tested against thresholds rather
        // than an exact value.
        return c.getRed() > 200 && c.getBlue() < 60;
    }

    static void cartel(File fichero, Color color) throws Exception {
        BufferedImage imagen = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = imagen.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 40, 30);
        g.dispose();
        ImageIO.write(imagen, "jpg", fichero);
    }
}

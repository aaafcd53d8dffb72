/*
 * Gives the loader and the screen an unreachable server address and checks that both find the real
 * server through UDP broadcast answered on loopback. contestar plays the queue server named
 * Central and answers each search datagram with the server mark, the name and 127.0.0.1. The
 * loader then checks versions over TCP. Because it is sent its own jar's time, it starts the
 * screen, which connects again.
 */
package monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.jupiter.api.Test;

import sockets.SocketUDP;

class DescubrimientoTest {

    @Test
    void cargadorYPantallaEncuentranAlServidorPorUdp() throws Exception {
        // Broadcasts are sent to loopback, so the reply thread bound to the same port receives
        // them.
        System.setProperty("direccionDifusion", "127.0.0.1");
        try (Entorno.Servidor servidor = new Entorno.Servidor();
                DatagramSocket udp = new DatagramSocket(servidor.puerto(), InetAddress.getLoopbackAddress())) {
            Entorno.preparar("IpServidor=192.0.2.1", "IpPort=" + servidor.puerto(), "nombreServidor=Central");
            Thread respuesta = new Thread(() -> contestar(udp));
            respuesta.setDaemon(true);
            respuesta.start();

            Main.main(new String[] {"desarrollo"});
            servidor.aceptar();
            assertEquals("889monitor", servidor.leer());
            servidor.enviar("883");
            assertEquals("8803", servidor.leer());
            // Sending the local jar's own modification time makes the loader treat itself as
            // current and start the screen without downloading.
            servidor.enviar("880" + new File("Monitor.jar").lastModified());

            // The screen opens a connection of its own, so a second accept is needed.
            servidor.aceptar();
            assertEquals("201Pantalla1", servidor.leer());
        }
    }

    /** Contesta a cada "buscaServidor" como el servidor de colas llamado Central */
    static void contestar(DatagramSocket udp) {
        byte[] bufer = new byte[200];
        try {
            while (true) {
                DatagramPacket paquete = new DatagramPacket(bufer, bufer.length);
                udp.receive(paquete);
                if ("buscaServidor".equals(new String(paquete.getData(), 0, paquete.getLength()))) {
                    byte[] r = (SocketUDP.MARCA_SERVIDOR + " Central 127.0.0.1").getBytes();
                    udp.send(new DatagramPacket(r, r.length, paquete.getSocketAddress()));
                }
            }
        } catch (IOException cerrado) {
        }
    }
}
